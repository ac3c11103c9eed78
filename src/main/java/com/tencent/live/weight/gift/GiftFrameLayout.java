/*
 * A single banner is idle while mGift is null. show fills in the views and starts a STAY_MILLIS
 * timer, and addCombo raises the count and may restart that timer. When the timer fires, the
 * banner is marked as ending, runs its exit animation, then resets and calls the finish callback.
 * The timer is the single mEndRunnable posted on this view, so reposting it replaces the pending
 * end.
 */
package com.tencent.live.weight.gift;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.tencent.live.R;

/**
 * 一条送礼横幅（头像、昵称、礼物图、xN）。由 GiftControl 分配礼物，动画由 ICustormAnim 提供；
 * 停留 STAY_MILLIS 无新连击后退出，退出后通知 GiftControl 取下一个
 */
public class GiftFrameLayout extends FrameLayout {
    /**
     * How long a banner stays, in milliseconds, after its last timer restart.
     */
    private static final long STAY_MILLIS = 3000;

    private final View mContentView;
    private final ImageView mIvAvatar;
    private final TextView mTvUserName;
    private final TextView mTvGiftName;
    private final ImageView mIvGift;
    private final TextView mTvGiftNum;

    private GiftModel mGift;
    private int mCombo;
    private boolean mEnding;
    private boolean mHideMode;
    private ICustormAnim mAnim;
    private Runnable mOnFinish;
    /**
     * One shared instance, so removeCallbacks can cancel exactly the pending end.
     */
    private final Runnable mEndRunnable = this::endAnimation;

    public GiftFrameLayout(Context context) {
        this(context, null);
    }

    public GiftFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The content is a child of the frame, so it can be moved and faded without moving the
        // frame's slot.
        mContentView = LayoutInflater.from(context).inflate(R.layout.item_gift_frame, this, false);
        addView(mContentView);
        mIvAvatar = mContentView.findViewById(R.id.iv_gift_avatar);
        mTvUserName = mContentView.findViewById(R.id.tv_gift_user_name);
        mTvGiftName = mContentView.findViewById(R.id.tv_gift_name);
        mIvGift = mContentView.findViewById(R.id.iv_gift_pic);
        mTvGiftNum = mContentView.findViewById(R.id.tv_gift_num);
    }

    void setup(ICustormAnim anim, boolean hideMode, Runnable onFinish) {
        mAnim = anim;
        mHideMode = hideMode;
        mOnFinish = onFinish;
        // Idle frames start hidden according to the mode; this must run before show.
        setVisibility(hideMode ? GONE : INVISIBLE);
    }

    public boolean isShowing() {
        // Stays true during the exit animation and turns false only in reset, so the frame is not
        // reused before then.
        return mGift != null;
    }

    /**
     * 正在退出的横幅不再合并连击
     */
    boolean isEnding() {
        return mEnding;
    }

    GiftModel getGift() {
        return mGift;
    }

    /**
     * 当前显示的连击数
     */
    public int getCombo() {
        return mCombo;
    }

    /**
     * 显示一个新礼物
     */
    void show(GiftModel gift) {
        mGift = gift;
        mEnding = false;
        // For example, jumpCombo 10 and giftCount 1 make the banner start at "x11".
        mCombo = gift.getJumpCombo() + gift.getGiftCount();
        mTvUserName.setText(gift.getSendUserName());
        mTvGiftName.setText(getResources().getString(R.string.live_gift_send, gift.getGiftName()));
        Glide.with(getContext()).load(gift.getSendUserPic()).into(mIvAvatar);
        Glide.with(getContext()).load(gift.getGiftPic()).into(mIvGift);
        // Clears the offset and alpha left by a previous exit animation.
        mContentView.setTranslationX(0);
        mContentView.setTranslationY(0);
        mContentView.setAlpha(1f);
        setVisibility(VISIBLE);
        if (mAnim != null) {
            mAnim.startAnim(this, mContentView);
            // With false the count text is set without animating it.
            mAnim.comboAnim(this, mTvGiftNum, false);
        } else {
            mTvGiftNum.setText("x" + mCombo);
        }
        removeCallbacks(mEndRunnable);
        // Restarting the timer keeps a reused frame from ending early because of an older pending
        // end.
        postDelayed(mEndRunnable, STAY_MILLIS);
    }

    /**
     * 同一人的同一礼物：连击数累加
     */
    void addCombo(GiftModel gift) {
        // For example, a combo of 3 plus a gift count of 2 gives 5.
        mCombo += gift.getGiftCount();
        if (mAnim != null) {
            mAnim.comboAnim(this, mTvGiftNum, true);
        } else {
            mTvGiftNum.setText("x" + mCombo);
        }
        // Without currentStart the original deadline stands, so the banner leaves STAY_MILLIS
        // after it was shown even while combos keep arriving.
        if (gift.isCurrentStart()) {
            removeCallbacks(mEndRunnable);
            postDelayed(mEndRunnable, STAY_MILLIS);
        }
    }

    private void endAnimation() {
        // Set first so that loadGift stops merging into this banner while it exits.
        mEnding = true;
        if (mAnim == null) {
            reset();
            return;
        }
        // mGift stays set until the animation ends, so the slot is not handed out early.
        AnimatorSet set = mAnim.endAnim(this, mContentView);
        set.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                reset();
            }
        });
    }

    private void reset() {
        // mEnding is left as it is here and is cleared by the next show.
        mGift = null;
        mCombo = 0;
        setVisibility(mHideMode ? GONE : INVISIBLE);
        if (mOnFinish != null) {
            // Lets GiftControl fill this slot from its queue.
            mOnFinish.run();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Drops the pending end so it cannot run on a detached view.
        removeCallbacks(mEndRunnable);
    }
}
