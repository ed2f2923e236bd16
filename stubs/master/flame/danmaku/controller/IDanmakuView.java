// Stand-in for DanmakuFlameMaster's master.flame.danmaku.controller.IDanmakuView (not served by any
// registry): a layer over the video that keeps the comments added to it and draws their text once
// started. master.flame.danmaku.ui.widget.DanmakuView is the view that layouts name.
package master.flame.danmaku.controller;

import master.flame.danmaku.danmaku.model.BaseDanmaku;
import master.flame.danmaku.danmaku.model.android.DanmakuContext;
import master.flame.danmaku.danmaku.parser.BaseDanmakuParser;

public interface IDanmakuView
{
    void enableDanmakuDrawingCache(boolean enable);

    // Takes the settings to draw with; comments can be added from now on.
    void prepare(BaseDanmakuParser parser, DanmakuContext context);

    boolean isPrepared();

    // Begins drawing (and moving) the comments.
    void start();

    // True while started but stopped because the screen went out of sight.
    boolean isPaused();

    void resume();

    // Drops every comment and the settings; prepare() must come again.
    void release();

    void addDanmaku(BaseDanmaku item);

    void setVisibility(int visibility);
}
