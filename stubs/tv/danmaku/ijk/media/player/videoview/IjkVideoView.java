// Stand-in for ijkplayer's tv.danmaku.ijk.media.player.videoview.IjkVideoView (not served by any
// registry): a view that hands playback on to android.media.MediaPlayer, so prepared, info, error and
// completion are the platform player's and reach the listeners with its codes.
package tv.danmaku.ijk.media.player.videoview;

import android.content.Context;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.FrameLayout;

import java.io.IOException;

import tv.danmaku.ijk.media.player.IMediaPlayer;
import tv.danmaku.ijk.media.player.widget.MediaController;

public class IjkVideoView extends FrameLayout implements SurfaceHolder.Callback
{
    // What the listeners are handed; the app reads nothing from it.
    private final IMediaPlayer handle = new IMediaPlayer()
    {
    };

    private final Handler handler = new Handler(Looper.getMainLooper());
    private String path;
    private MediaPlayer mediaPlayer;
    private boolean prepared;
    private boolean playWhenPrepared;
    private SurfaceHolder holder;
    private MediaController controller;

    private IMediaPlayer.OnPreparedListener onPreparedListener;
    private IMediaPlayer.OnCompletionListener onCompletionListener;
    private IMediaPlayer.OnErrorListener onErrorListener;
    private IMediaPlayer.OnInfoListener onInfoListener;

    public IjkVideoView(final Context context, final AttributeSet attrs)
    {
        super(context, attrs);
        final SurfaceView surface = new SurfaceView(context);
        surface.getHolder().addCallback(this);
        addView(surface, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    // The stream is opened by start() (or resume()), so the listeners set after this call hear all of it.
    public void setVideoPath(final String path)
    {
        release();
        this.path = path;
    }

    public void setOnPreparedListener(final IMediaPlayer.OnPreparedListener l)
    {
        onPreparedListener = l;
    }

    public void setOnCompletionListener(final IMediaPlayer.OnCompletionListener l)
    {
        onCompletionListener = l;
    }

    public void setOnErrorListener(final IMediaPlayer.OnErrorListener l)
    {
        onErrorListener = l;
    }

    public void setOnInfoListener(final IMediaPlayer.OnInfoListener l)
    {
        onInfoListener = l;
    }

    public void setMediaController(final MediaController controller)
    {
        if (this.controller != null)
        {
            this.controller.hide();
        }
        this.controller = controller;
        controller.setAnchorView(this);
    }

    // Plays as soon as the stream is prepared; opens it first if it is not open.
    public void start()
    {
        playWhenPrepared = true;
        if (mediaPlayer == null)
        {
            open();
        }
        else if (prepared)
        {
            mediaPlayer.start();
        }
    }

    public void pause()
    {
        playWhenPrepared = false;
        if (isPlaying())
        {
            mediaPlayer.pause();
        }
    }

    public boolean isPlaying()
    {
        return prepared && mediaPlayer.isPlaying();
    }

    // Reopens the stream when the player was let go (its surface went away while the screen was hidden).
    public void resume()
    {
        if (mediaPlayer == null)
        {
            open();
        }
    }

    public void stopPlayback()
    {
        playWhenPrepared = false;
        release();
    }

    private void open()
    {
        if (path == null)
        {
            return;
        }
        final MediaPlayer mp = new MediaPlayer();
        mediaPlayer = mp;
        mp.setOnPreparedListener(new MediaPlayer.OnPreparedListener()
        {
            @Override
            public void onPrepared(final MediaPlayer player)
            {
                if (mediaPlayer != player)
                {
                    return;
                }
                prepared = true;
                if (onPreparedListener != null)
                {
                    onPreparedListener.onPrepared(handle);
                }
                if (playWhenPrepared)
                {
                    player.start();
                }
            }
        });
        mp.setOnInfoListener(new MediaPlayer.OnInfoListener()
        {
            @Override
            public boolean onInfo(final MediaPlayer player, final int what, final int extra)
            {
                return onInfoListener != null && onInfoListener.onInfo(handle, what, extra);
            }
        });
        mp.setOnErrorListener(new MediaPlayer.OnErrorListener()
        {
            @Override
            public boolean onError(final MediaPlayer player, final int what, final int extra)
            {
                prepared = false;
                // Unlike ijkplayer's own view, which shows an error dialog when the listener does
                // not handle the error and does not go on to completion, an unhandled error here
                // is left to android.media.MediaPlayer, which then calls the completion listener.
                return onErrorListener != null && onErrorListener.onError(handle, what, extra);
            }
        });
        mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener()
        {
            @Override
            public void onCompletion(final MediaPlayer player)
            {
                if (onCompletionListener != null)
                {
                    onCompletionListener.onCompletion(handle);
                }
            }
        });
        if (holder != null)
        {
            mp.setDisplay(holder);
        }
        try
        {
            mp.setDataSource(path);
            mp.prepareAsync();
        }
        catch (IOException | RuntimeException e)
        {
            // The stream cannot be opened: reported after this call returns, as the platform player
            // reports its errors, and followed by completion when no listener handles it.
            final int what = e instanceof IOException ? IMediaPlayer.MEDIA_ERROR_IO : IMediaPlayer.MEDIA_ERROR_UNKNOWN;
            handler.post(new Runnable()
            {
                @Override
                public void run()
                {
                    if (mediaPlayer != mp)
                    {
                        return;
                    }
                    if ((onErrorListener == null || !onErrorListener.onError(handle, what, 0)) && onCompletionListener != null)
                    {
                        onCompletionListener.onCompletion(handle);
                    }
                }
            });
        }
    }

    private void release()
    {
        if (mediaPlayer != null)
        {
            mediaPlayer.release();
            mediaPlayer = null;
        }
        prepared = false;
    }

    @Override
    public void surfaceCreated(final SurfaceHolder holder)
    {
        this.holder = holder;
        if (mediaPlayer != null)
        {
            mediaPlayer.setDisplay(holder);
        }
    }

    @Override
    public void surfaceChanged(final SurfaceHolder holder, final int format, final int width, final int height)
    {
    }

    @Override
    public void surfaceDestroyed(final SurfaceHolder holder)
    {
        this.holder = null;
        release();
    }

    @Override
    protected void onDetachedFromWindow()
    {
        if (controller != null)
        {
            controller.hide();
        }
        super.onDetachedFromWindow();
    }
}
