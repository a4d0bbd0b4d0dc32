/*
 * Runs JPush's JCommonService unchanged under this app's own class.
 */
package com.lj.fjw.jpush;

import cn.jpush.android.service.JCommonService;

public class PushService extends JCommonService {
}
