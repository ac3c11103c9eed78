/*
 * Carries one token string, which is non-null and must be given at construction.
 */
package com.v.shortvideo.bean

data class TokenBean (
        var token: String
)
