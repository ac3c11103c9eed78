/*
 * Lazily built singleton that wraps the context held by AppContextProvider. It uses double-checked
 * locking on a volatile field, so concurrent first calls still create only one instance.
 */
package com.v.common.provider

import android.app.Application
import android.content.Context

class ContextProvider private constructor(context: Context?) {

    private val mContext:Context? = context

    /**
     * 获取Context
     * */
    fun getContext(): Context?{
        return mContext
    }


    /**
     * 获取Application
     * */
    fun getApplication():Application{
        // Throws if the stored context is null, because null cannot be cast to the non-null
        // Application type.
        return mContext?.applicationContext as Application
    }


    companion object{

        @Volatile
        private var instance: ContextProvider? = null

        fun get():ContextProvider{

            return if (instance == null){

                synchronized(ContextProvider::class.java){

                    if (instance==null){
                        // Throws IllegalStateException if AppContextProvider has no context yet,
                        // so that context must be set before the first get().
                        instance = ContextProvider(AppContextProvider.mContext?: throw IllegalStateException("context == null"))
                    }
                    instance!!
                }
            }else{
                instance!!
            }

        }
    }

}
