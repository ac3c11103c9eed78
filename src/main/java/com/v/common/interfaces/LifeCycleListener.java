/*
 * Seven no-argument callbacks, one per lifecycle stage, for components that need lifecycle
 * notifications.
 */
package com.v.common.interfaces;

public interface LifeCycleListener {
    void onCreate();

    void onReStart();

    void onStart();

    void onResume();

    void onPause();

    void onStop();

    void onDestroy();
}
