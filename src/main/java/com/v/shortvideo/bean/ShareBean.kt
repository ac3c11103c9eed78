/*
 * Carries one share URL, which is required at construction and is never null.
 */
package com.v.shortvideo.bean

data class ShareBean(var shareUrl:String)
