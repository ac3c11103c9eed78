/*
 * Subclasses JCommonService without overrides and inherits all of its behaviour.
 */
package com.v.shortvideo.service

import cn.jpush.android.service.JCommonService

class JPushService : JCommonService() {

}
