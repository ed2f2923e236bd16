// Stand-in for DanmakuFlameMaster's master.flame.danmaku.danmaku.model.BaseDanmaku (not served by any
// registry): one comment, its text and how it is shown.
package master.flame.danmaku.danmaku.model;

public class BaseDanmaku
{
    // Scrolls from right to left across its line.
    public static final int TYPE_SCROLL_RL = 1;
    // Stays centred on its line at the top for a while.
    public static final int TYPE_FIX_TOP = 2;

    private final int type;
    private final CharSequence text;

    public BaseDanmaku(final int type, final CharSequence text)
    {
        this.type = type;
        this.text = text;
    }

    public int getType()
    {
        return type;
    }

    public CharSequence getText()
    {
        return text;
    }
}
