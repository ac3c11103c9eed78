/*
 * The system creates this provider when the app process starts, before Application.onCreate, and
 * onCreate stores its Context in a static field for ContextProvider. Every data method returns
 * null or 0.
 */
package com.v.common.provider

import android.annotation.SuppressLint
import android.content.ContentProvider
import android.content.ContentValues
import android.content.Context
import android.database.Cursor
import android.net.Uri

/**
 * 启动时由系统创建，保存应用的Context供ContextProvider使用；不提供数据
 */
class AppContextProvider : ContentProvider() {

    companion object {
        @SuppressLint("StaticFieldLeak")
        var mContext: Context? = null
    }

    override fun onCreate(): Boolean {
        // The Context comes from the provider's attachment to the app.
        mContext = context
        // Returning true tells the system the provider loaded.
        return true
    }

    /**
     * No data is exposed, so queries always return null.
     */
    override fun query(uri: Uri, projection: Array<out String>?, selection: String?, selectionArgs: Array<out String>?, sortOrder: String?): Cursor? = null

    override fun getType(uri: Uri): String? = null

    override fun insert(uri: Uri, values: ContentValues?): Uri? = null

    override fun delete(uri: Uri, selection: String?, selectionArgs: Array<out String>?): Int = 0

    override fun update(uri: Uri, values: ContentValues?, selection: String?, selectionArgs: Array<out String>?): Int = 0
}
