/*
 * Declares Retrofit POST endpoints whose relative path is given at call time. Because the path is
 * marked encoded, the path string is inserted as given, so slashes and query text are not escaped.
 * Each call returns a cold RxJava Observable of the raw OkHttp ResponseBody: the request runs only
 * on subscribe, and callers parse the body themselves. The overloads differ only in how the body
 * is built: a prebuilt RequestBody, form fields, or multipart parts.
 */
package com.v.common.net

import io.reactivex.Observable
import okhttp3.MultipartBody
import okhttp3.RequestBody
import okhttp3.ResponseBody
import retrofit2.http.Body
import retrofit2.http.FieldMap
import retrofit2.http.FormUrlEncoded
import retrofit2.http.HeaderMap
import retrofit2.http.Multipart
import retrofit2.http.POST
import retrofit2.http.Part
import retrofit2.http.PartMap
import retrofit2.http.Path

interface NetApiService {

    @POST("{path}")
    fun invokePost(@Path(value = "path", encoded = true) path: String, @Body requestBody: RequestBody): Observable<ResponseBody>

    /**
     * Same as the overload above, but each map entry is also sent as a request header.
     */
    @POST("{path}")
    fun invokePost(@Path(value = "path", encoded = true) path: String, @HeaderMap headers: Map<String, String>, @Body requestBody: RequestBody): Observable<ResponseBody>

    /**
     * Each map entry is sent as one URL-encoded key=value form field.
     */
    @FormUrlEncoded
    @POST("{path}")
    fun invokePost(@Path(value = "path", encoded = true) path: String, @HeaderMap headers: Map<String, String>, @FieldMap param: Map<String, String>): Observable<ResponseBody>

    @Multipart
    @POST ("{url}")
    fun uploadUserInfo(@Path(value = "url", encoded = true) path: String, @PartMap partMap: Map<String, RequestBody>,
                       @Part file: MultipartBody.Part): Observable<ResponseBody>

    @Multipart
    @POST ("{url}")
    fun uploadFile(@Path(value = "url", encoded = true) path: String, @PartMap files: Map<String, String>,
                   @Part file: MultipartBody.Part): Observable<ResponseBody>

    @Multipart
    @POST ("{url}")
    /**
     * Every element of photos is added as its own part in a single request.
     */
    fun uploadPic(@Path(value = "url", encoded = true) url: String,@PartMap files: Map<String, String>, @Part photos: List<MultipartBody.Part>): Observable<ResponseBody>
}
