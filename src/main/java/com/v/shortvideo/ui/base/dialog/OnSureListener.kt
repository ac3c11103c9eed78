/*
 * Callback contract with a single no-argument hook that is run when the user confirms.
 */
package com.v.shortvideo.ui.base.dialog

interface OnSureListener{

    fun sure()

}
