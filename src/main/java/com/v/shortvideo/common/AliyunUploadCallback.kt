package com.v.shortvideo.common

/**
 * 对外统一上传回调
 */
interface AliyunUploadCallback {
    /** 进度更新 [progress] */
    fun onProgress(progress: Int)
    /** 上传成功，返回视频 URL 和封面 URL */
    fun onSuccess(videoUrl: String, coverUrl: String)
    /** 上传失败 */
    fun onFailure(msg: String)
}
