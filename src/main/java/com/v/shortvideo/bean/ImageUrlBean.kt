/*
 * Pairs a head URL with another URL; both are required non-null strings.
 */
package com.v.shortvideo.bean

data class ImageUrlBean(
        var headUrl: String,
        var url: String
)
