/*
 * Subclasses the JPush common service and adds no behavior of its own.
 */
package com.obvono.loan.mechanism.jpush;

import cn.jpush.android.service.JCommonService;

public class ZaloanJPushService extends JCommonService {
}
