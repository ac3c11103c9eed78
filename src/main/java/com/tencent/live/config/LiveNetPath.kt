/*
 * Holds relative request paths for searching and downloading music.
 */
package com.tencent.live.config

object LiveNetPath {


    const val SEARCH_MUSIC = "api/music/searchMusic" //搜索音乐

    const val DOWN_MUSIC = "api/music/downMusic" //下载音乐


}
