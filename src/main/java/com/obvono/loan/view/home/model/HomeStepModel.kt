package com.obvono.loan.view.home.model

/**
 * 首页步骤的Model
 */
class HomeStepModel
