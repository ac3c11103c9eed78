/*
 * Uploads a video and its cover image to Aliyun OSS using temporary credentials fetched from the
 * server before each upload. uploadVideoCover requests a token, extracts a local thumbnail and
 * passes both to uploadAliyunVideoCover. When that upload succeeds, it calls uploadVideo, which
 * requests a fresh token and hands off to uploadAliyunVideo. That last step reports progress and
 * finally gives the caller the video object key and the cover object key. Each OSS upload
 * overwrites the shared task field.
 */
package com.v.shortvideo.common

import android.content.Context

import com.alibaba.sdk.android.oss.ClientException
import com.alibaba.sdk.android.oss.OSSClient
import com.alibaba.sdk.android.oss.ServiceException
import com.alibaba.sdk.android.oss.callback.OSSCompletedCallback
import com.alibaba.sdk.android.oss.callback.OSSProgressCallback
import com.alibaba.sdk.android.oss.common.auth.OSSFederationCredentialProvider
import com.alibaba.sdk.android.oss.common.auth.OSSFederationToken
import com.alibaba.sdk.android.oss.common.utils.BinaryUtil
import com.alibaba.sdk.android.oss.internal.OSSAsyncTask
import com.alibaba.sdk.android.oss.model.ObjectMetadata
import com.alibaba.sdk.android.oss.model.PutObjectRequest
import com.alibaba.sdk.android.oss.model.PutObjectResult
import com.blankj.utilcode.util.FileUtils
import com.v.common.data.UserProfileData
import com.v.common.net.BaseResponse
import com.v.common.net.CommonSubscriber
import com.v.common.net.RetrofitClient
import com.v.common.util.LogUtils
import com.v.common.util.NumberUtil
import com.v.common.util.Util
import com.v.shortvideo.BaseApplication

import java.io.IOException

object UploadUtil {
    /**
     * Holds the most recent asyncPutObject task from either upload, so a cover upload and the
     * video upload that follows it replace each other here.
     */
    var task: OSSAsyncTask<PutObjectResult>? = null
    /**
     * First step of the chain: the callback receives failures from the token request or from
     * either upload, and success only after the video itself is uploaded.
     */
    fun uploadVideoCover(context: Context, filePath: String, callback: AliyunUploadCallback){
        RetrofitClient.getInstance().invokePost(context,"api/oss/ossSecurityToken")
                .subscribe(object : CommonSubscriber<BaseResponse<OssBean>>(context, false, false) {

                    override fun onSuccess(t: BaseResponse<OssBean>?) {
                        // The thumbnail path is computed before the response is checked, so it is
                        // extracted even when the response carries no data.
                        val localCoverPath = Util.getVideoFirstThumbPath(filePath, context)
                        // The chain continues only when both the response and its data are
                        // non-null; otherwise neither callback method is invoked.
                        t?.let {
                            it.data?.let {
                                UploadUtil.uploadAliyunVideoCover(context, filePath, localCoverPath, callback, it)
                            }
                        }
                    }

                    // A null message becomes an empty string so the callback always gets a
                    // non-null text.
                    override fun onError(msg: String?, code: String?) {
                        callback.onFailure(msg ?: "")
                    }

                })
    }

    /**
     * Here coverUrl is the OSS object key produced by the cover upload, not a local path; it is
     * passed through untouched to the final onSuccess.
     */
    fun uploadVideo(context: Context, filePath: String, coverUrl: String, callback: AliyunUploadCallback){
        RetrofitClient.getInstance().invokePost(context,"api/oss/ossSecurityToken")
                .subscribe(object : CommonSubscriber<BaseResponse<OssBean>>(context, false, false) {

                    override fun onSuccess(t: BaseResponse<OssBean>?) {
                        t?.let {
                            it.data?.let {
                                UploadUtil.uploadAliyunVideo(filePath, coverUrl, callback, it)
                            }
                        }
                    }

                    override fun onError(msg: String?, code: String?) {
                        callback.onFailure(msg ?: "")
                    }

                })
    }

    /**
     * filePath is the local thumbnail and videoPath the video to upload next; uploadInfo supplies
     * the temporary credentials for this one upload.
     */
    fun uploadAliyunVideoCover(context: Context, videoPath: String, filePath: String, callback: AliyunUploadCallback, uploadInfo: OssBean) {
        // The SDK asks this provider for a token, and each token is rebuilt from uploadInfo; if
        // credentials is null, every token field is null.
        val credentialProvider = object : OSSFederationCredentialProvider() {
            override fun getFederationToken(): OSSFederationToken {
                return OSSFederationToken(uploadInfo.credentials?.accessKeyId, uploadInfo.credentials?.accessKeySecret, uploadInfo.credentials?.securityToken, uploadInfo.credentials?.expiration)
            }
        }
        var oss: OSSClient? = null
        // Client creation, key generation and MD5 hashing of the whole file run on a new thread,
        // off the caller's thread.
        Thread(Runnable {
            oss = OSSClient(BaseApplication.getInstance(), System.getProperty("app.uploadUrl", "https://oss-cn-chengdu.aliyuncs.com"), credentialProvider)
            // Key format is folder, user id, current millis and a NumberUtil.rand(1000, 9999)
            // value, for example offline_store_video/42_<millis>_5731.jpg; a missing user gives
            // the text null in place of the id.
            val cover = "offline_store_video/" + UserProfileData.userInfo?.id + "_" + System.currentTimeMillis() + "_" + NumberUtil.rand(1000, 9999) + "." + FileUtils.getFileExtension(filePath)
            // 构造上传请求。
            val put = PutObjectRequest("v-prod-obj", cover, filePath)
            val metadata = ObjectMetadata()
            metadata.contentType = "application/octet-stream"
            try {
                filePath?.run {
                    // The Base64 MD5 lets OSS check the body; if reading the file throws
                    // IOException, the request is still sent, only without this header.
                    metadata.contentMD5 = BinaryUtil.calculateBase64Md5(filePath)
                }
            } catch (e: IOException) {
                e.printStackTrace()
            }
            put.metadata = metadata
            // 异步上传时可以设置进度回调。
            put.progressCallback = object : OSSProgressCallback<PutObjectRequest> {
                var progress = 0
                override fun onProgress(putObjectRequest: PutObjectRequest, currentSize: Long, totalSize: Long) {
                }
            }
            // oss is always assigned on the line above, so the safe call here always reaches
            // asyncPutObject.
            task = oss?.asyncPutObject(put, object : OSSCompletedCallback<PutObjectRequest, PutObjectResult> {
                override fun onSuccess(request: PutObjectRequest, result: PutObjectResult) {
                    LogUtils.e("aliyun onSuccess")
                    if(callback != null){
                        // The cover's object key, not a URL, is passed on and comes back as the
                        // second argument of the final onSuccess.
                        UploadUtil.uploadVideo(context, videoPath, cover, callback)
                    }

                }

                // When both exceptions are present, the service message is taken because it is
                // assigned second; with neither, the callback gets an empty string.
                override fun onFailure(request: PutObjectRequest, clientException: ClientException?, serviceException: ServiceException?) {
                    var msg: String? = null
                    // 请求异常。
                    clientException?.run {
                        clientException.printStackTrace()
                        msg = clientException.message
                    }
                    serviceException?.run {
                        LogUtils.e("ErrorCode:" + serviceException.errorCode)
                        LogUtils.e("RequestId:" + serviceException.requestId)
                        LogUtils.e("HostId:" + serviceException.hostId)
                        LogUtils.e("RawMessage:" + serviceException.rawMessage)
                        msg = serviceException.message
                    }
                    callback?.onFailure(msg ?: "")
                }
            })
        }).start()
    }

    /**
     * callback is nullable here, so progress, success and failure are all skipped silently when it
     * is null.
     */
    fun uploadAliyunVideo(videoPath: String, coverUrl: String,callback: AliyunUploadCallback?, uploadInfo: OssBean) {
        val credentialProvider = object : OSSFederationCredentialProvider() {
            override fun getFederationToken(): OSSFederationToken {
                return OSSFederationToken(uploadInfo.credentials?.accessKeyId, uploadInfo.credentials?.accessKeySecret, uploadInfo.credentials?.securityToken, uploadInfo.credentials?.expiration)
            }
        }
        var oss: OSSClient? = null
        Thread(Runnable {
            oss = OSSClient(BaseApplication.getInstance(), System.getProperty("app.uploadUrl", "https://oss-cn-chengdu.aliyuncs.com"), credentialProvider)
            val videoName = "offline_store_video/" + UserProfileData.userInfo?.id + "_" + System.currentTimeMillis() + "_" + NumberUtil.rand(1000, 9999) + "." + FileUtils.getFileExtension(videoPath)
            // 构造上传请求。
            val put = PutObjectRequest("v-prod-obj", videoName, videoPath)
            val metadata = ObjectMetadata()
            metadata.contentType = "application/octet-stream"
            try {
                videoPath?.run {
                    metadata.contentMD5 = BinaryUtil.calculateBase64Md5(videoPath)
                }
            } catch (e: IOException) {
                e.printStackTrace()
            }
            put.metadata = metadata
            // 异步上传时可以设置进度回调。
            put.progressCallback = object : OSSProgressCallback<PutObjectRequest> {
                var progress = 0
                override fun onProgress(putObjectRequest: PutObjectRequest, currentSize: Long, totalSize: Long) {
                    // Whole percent, truncated: 512 of 2048 bytes gives 25. A report is sent only
                    // when this value exceeds the last one sent, so each percentage goes out at
                    // most once and never decreases.
                    val i = (currentSize * 100 / totalSize).toInt()
                    if (progress < i) {
                        progress = i
                        callback?.onProgress(progress)
                    }
                }
            }
            task = oss?.asyncPutObject(put, object : OSSCompletedCallback<PutObjectRequest, PutObjectResult> {
                override fun onSuccess(request: PutObjectRequest, result: PutObjectResult) {
                    LogUtils.e("aliyun onSuccess")
                    // videoName is the OSS object key for the video, paired with the cover key
                    // from the first upload.
                    callback?.onSuccess(videoName, coverUrl)
                }

                override fun onFailure(request: PutObjectRequest, clientException: ClientException?, serviceException: ServiceException?) {
                    var msg: String? = null
                    // 请求异常。
                    clientException?.run {
                        clientException.printStackTrace()
                        msg = clientException.message
                    }
                    serviceException?.run {
                        LogUtils.e("ErrorCode:" + serviceException.errorCode)
                        LogUtils.e("RequestId:" + serviceException.requestId)
                        LogUtils.e("HostId:" + serviceException.hostId)
                        LogUtils.e("RawMessage:" + serviceException.rawMessage)
                        msg = serviceException.message
                    }
                    // Same message rule as the cover upload: the service message wins over the
                    // client message, and an empty string is used when neither exists.
                    callback?.onFailure(msg ?: "")
                }
            })
        }).start()
    }
}
