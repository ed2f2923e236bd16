// Stand-in for ijkplayer's tv.danmaku.ijk.media.player.IjkMediaPlayer (not served by any registry):
// only the static calls the app makes before playing. The stand-in has no native library to load or
// profile: IjkVideoView hands playback on to android.media.MediaPlayer.
package tv.danmaku.ijk.media.player;

public final class IjkMediaPlayer
{
    private IjkMediaPlayer()
    {
    }

    // The app passes null (the default loader); there is nothing to load.
    public static void loadLibrariesOnce(final Object libLoader)
    {
    }

    public static void native_profileBegin(final String libName)
    {
    }
}
