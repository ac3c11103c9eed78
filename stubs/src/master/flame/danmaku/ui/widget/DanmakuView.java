// Stand-in for DanmakuFlameMaster's DanmakuView (bullet-comment renderer): each comment is a plain line shown for a few seconds.
package master.flame.danmaku.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;

import master.flame.danmaku.controller.IDanmakuView;

public class DanmakuView extends LinearLayout implements IDanmakuView {
    private boolean paused;

    public DanmakuView(Context context) {
        this(context, null);
    }

    public DanmakuView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }

    @Override
    public void addDanmaku(CharSequence text) {
        if (paused) return;
        TextView line = new TextView(getContext());
        line.setText(text);
        addView(line);
        // Each comment is a static line removed after 5000 ms, unlike the library's view, which
        // scrolls comments across the screen.
        postDelayed(() -> removeView(line), 5000);
    }

    @Override
    public void pause() {
        paused = true;
    }

    @Override
    public void resume() {
        paused = false;
    }

    @Override
    public void release() {
        removeAllViews();
    }
}
