/*
 * Shows gift banners in the given LinearLayout, using max GiftFrameLayouts as slots. loadGift
 * first merges a gift into a showing banner or a queued gift with the same key, and otherwise
 * queues it. Each frame calls showNext when it finishes, which moves the next queued gift into a
 * free slot. Every setter reapplies the animation and hide mode to all frames, so they can be
 * called in any order.
 */
package com.tencent.live.weight.gift;

import android.content.Context;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

/**
 * 送礼横幅队列：最多同时显示 max 条；同一人送同一礼物合并为连击，其余排队等空闲横幅
 */
public class GiftControl {
    private final Context mContext;
    private final List<GiftFrameLayout> mFrames = new ArrayList<>();
    private final LinkedList<GiftModel> mQueue = new LinkedList<>();
    private boolean mHideMode = true;
    private ICustormAnim mCustormAnim;

    public GiftControl(Context context) {
        mContext = context;
    }

    public GiftControl setGiftLayout(LinearLayout giftLayout, int max) {
        // A null layout leaves no frames, so gifts only pile up in the queue and none are shown.
        mFrames.clear();
        if (giftLayout == null) {
            return this;
        }
        // Removes every child of the layout, not only banners added earlier.
        giftLayout.removeAllViews();
        for (int i = 0; i < max; i++) {
            GiftFrameLayout frame = new GiftFrameLayout(mContext);
            giftLayout.addView(frame);
            mFrames.add(frame);
        }
        setupFrames();
        return this;
    }

    /**
     * true: 空闲横幅不占位(GONE)；false: 保留位置(INVISIBLE)
     */
    public GiftControl setHideMode(boolean hideMode) {
        mHideMode = hideMode;
        setupFrames();
        return this;
    }

    public GiftControl setCustormAnim(ICustormAnim custormAnim) {
        mCustormAnim = custormAnim;
        setupFrames();
        return this;
    }

    private void setupFrames() {
        for (GiftFrameLayout frame : mFrames) {
            // showNext becomes each frame's finish callback, so a freed slot pulls the next queued
            // gift.
            frame.setup(mCustormAnim, mHideMode, this::showNext);
        }
    }

    public void loadGift(GiftModel gift) {
        for (GiftFrameLayout frame : mFrames) {
            // Frames that are exiting are skipped, so a gift that arrives during the exit
            // animation starts a new banner.
            if (frame.isShowing() && !frame.isEnding() && frame.getGift().getKey().equals(gift.getKey())) {
                frame.addCombo(gift);
                return;
            }
        }
        for (GiftModel queued : mQueue) {
            if (queued.getKey().equals(gift.getKey())) {
                // Queued gifts add their counts, so a queued 2 plus an incoming 3 gives 5. The
                // first model's other fields are kept.
                queued.setGiftCount(queued.getGiftCount() + gift.getGiftCount());
                return;
            }
        }
        mQueue.add(gift);
        // Shows nothing if every frame is busy; the gift then waits for a finish callback.
        showNext();
    }

    private void showNext() {
        if (mQueue.isEmpty()) {
            return;
        }
        for (GiftFrameLayout frame : mFrames) {
            if (!frame.isShowing()) {
                // Takes the oldest queued gift and puts it in the first free frame in layout
                // order, one gift per call.
                frame.show(mQueue.poll());
                return;
            }
        }
    }
}
