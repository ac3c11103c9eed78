/*
 * Data class wrapping a single, mutable UserState value.
 */
package com.v.common.data.event

data class  UserStateChangedEvent(var state: UserState)
