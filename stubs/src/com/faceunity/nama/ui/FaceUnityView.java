// Stand-in for FaceUnity's beauty control panel view: an empty panel bound to a renderer.
package com.faceunity.nama.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.faceunity.nama.FURenderer;

public class FaceUnityView extends FrameLayout {
    private FURenderer renderer;

    public FaceUnityView(Context context) {
        super(context);
    }

    public FaceUnityView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setModuleManager(FURenderer renderer) {
        this.renderer = renderer;
    }
}
