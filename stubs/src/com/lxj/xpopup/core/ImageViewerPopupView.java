// Stand-in for XPopup's ImageViewerPopupView: shows the chosen image, loaded by the caller's loader, full screen; a tap closes it.
package com.lxj.xpopup.core;

import android.content.Context;
import android.widget.ImageView;

import com.lxj.xpopup.interfaces.OnSrcViewUpdateListener;
import com.lxj.xpopup.interfaces.XPopupImageLoader;

import java.util.List;

public class ImageViewerPopupView extends BasePopupView {
    private final List<?> urls;
    private final int position;
    private final XPopupImageLoader loader;
    private ImageView srcView;

    public ImageViewerPopupView(Context context, ImageView srcView, int position, List<?> urls,
                                OnSrcViewUpdateListener listener, XPopupImageLoader loader) {
        super(context);
        this.srcView = srcView;
        this.position = position;
        this.urls = urls;
        this.loader = loader;
    }

    /**
     * Only the image at position is shown. XPopup's viewer pages through urls and calls the
     * listener, which this stub drops.
     */
    @Override
    protected void onCreate() {
        ImageView imageView = new ImageView(getContext());
        imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        addView(imageView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        imageView.setOnClickListener(v -> dismiss());
        loader.loadImage(position, urls.get(position), imageView);
    }

    public void updateSrcView(ImageView srcView) {
        this.srcView = srcView;
    }
}
