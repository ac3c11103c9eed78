/*
 * Single-method callback for reacting to a cancelled progress indicator.
 */
package com.v.common.net.progress

interface ProgressCancelListener {
    fun onCancelProgress()
}
