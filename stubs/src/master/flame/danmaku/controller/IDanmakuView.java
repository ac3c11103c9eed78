// Stand-in for DanmakuFlameMaster's IDanmakuView (bullet-comment renderer): the calls a host screen makes on it.
package master.flame.danmaku.controller;

public interface IDanmakuView {
    void setVisibility(int visibility);

    /** Shows one bullet comment. */
    void addDanmaku(CharSequence text);

    void pause();

    void resume();

    void release();
}
