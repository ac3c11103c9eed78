/*
 * Generic reply holder whose fields start as code 0 with null msg and data.
 */
package com.v.common.net

/**
 * 接口返回的外层结构；code 为 ResultCode.CODE_SUCCESS 时成功
 */
class BaseResponse<T>(
    var code: Int = 0,
    var msg: String? = null,
    var data: T? = null
) {
    fun isOk() = code == ResultCode.CODE_SUCCESS
}
