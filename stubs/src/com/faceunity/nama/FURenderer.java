// Stand-in for FaceUnity's FURenderer (native beauty renderer): frames pass through unchanged.
package com.faceunity.nama;

import android.content.Context;

public class FURenderer {
    public interface OnTrackStatusChangedListener {
        void onTrackStatusChanged(int type, int status);
    }

    private int deviceOrientation;

    private FURenderer() {
    }

    public void onSurfaceCreated() {
    }

    /**
     * Returns the input texture as it is; FaceUnity's renderer returns a texture with its effects
     * drawn.
     */
    public int onDrawFrameSingleInput(int texture, int width, int height) {
        return texture;
    }

    public void onSurfaceDestroyed() {
    }

    public void onDeviceOrientationChanged(int orientation) {
        deviceOrientation = orientation;
    }

    public static class Builder {
        public Builder(Context context) {
        }

        public Builder setInputTextureType(int type) {
            return this;
        }

        public Builder setOnTrackStatusChangedListener(OnTrackStatusChangedListener listener) {
            return this;
        }

        public Builder setCreateMakeup(boolean create) {
            return this;
        }

        public Builder setCreateBodySlim(boolean create) {
            return this;
        }

        public Builder setCreateSticker(boolean create) {
            return this;
        }

        public FURenderer build() {
            return new FURenderer();
        }
    }
}
