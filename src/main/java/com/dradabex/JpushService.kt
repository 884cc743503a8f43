/*
 * Subclasses JCommonService with no added behaviour, giving the JPush SDK a service class in this
 * package.
 */
package com.dradabex

import cn.jpush.android.service.JCommonService

class JpushService: JCommonService()
