/*
 * Lists the four user states that a UserStateChangedEvent can carry.
 */
package com.v.common.data.event

enum class UserState {
    /**
     * 登陆/初始化
     */
    Online,

    /**
     * 用户信息变更
     */
    ProfileChanged,

    /**
     * 下线
     */
    Offline,

    /**
     * 刷新数据
     */
    refreshData;
}
