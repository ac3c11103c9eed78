package com.v.shortvideo.widget.video.cache

import android.content.Context

/**
 * Keeps the list of videos queued around the current page. Videos play straight from their URL,
 * so nothing is fetched ahead and pausing or resuming has nothing to do.
 */
class PreloadManager private constructor() {

    companion object {
        private var instance: PreloadManager? = null

        fun getInstance(context: Context?): PreloadManager = instance ?: PreloadManager().also { instance = it }
    }

    private val tasks = LinkedHashMap<String, Int>()

    fun addPreloadTask(url: String?, position: Int) {
        if (!url.isNullOrEmpty()) tasks[url] = position
    }

    fun removePreloadTask(url: String?) {
        tasks.remove(url)
    }

    fun removeAllPreloadTask() {
        tasks.clear()
    }

    fun pausePreload(position: Int, isReverseScroll: Boolean) {
    }

    fun resumePreload(position: Int, isReverseScroll: Boolean) {
    }

    fun getPlayUrl(url: String?): String? = url
}
