package com.obvono.loan.view.home.model

/**
 * 占位的Model
 */
class EmptyPlaceHolderModel
