// Stand-in for ijkplayer's tv.danmaku.ijk.media.player.videoview.AndroidMediaController (not served by
// any registry): the control bar the app gives its IjkVideoView; all of it is MediaController's.
package tv.danmaku.ijk.media.player.videoview;

import android.content.Context;

import tv.danmaku.ijk.media.player.widget.MediaController;

public class AndroidMediaController extends MediaController
{
    public AndroidMediaController(final Context context, final boolean pausable, final boolean expandable,
            final boolean danmakuSwitchable)
    {
        super(context, pausable, expandable, danmakuSwitchable);
    }
}
