/*
 * Pairs a required image string with an optional id and implements Serializable.
 */
package com.v.shortvideo.bean

import java.io.Serializable

data class ImageBean(var image: String,var id:String?=null) : Serializable
