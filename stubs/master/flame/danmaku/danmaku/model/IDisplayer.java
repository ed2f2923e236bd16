// Stand-in for DanmakuFlameMaster's master.flame.danmaku.danmaku.model.IDisplayer (not served by any
// registry): the comment style the app picks.
package master.flame.danmaku.danmaku.model;

public interface IDisplayer
{
    // Text drawn with a dark outline; the style's value is the outline width in pixels.
    int DANMAKU_STYLE_STROKEN = 1;
}
