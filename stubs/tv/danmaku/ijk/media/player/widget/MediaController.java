// Stand-in for ijkplayer's tv.danmaku.ijk.media.player.widget.MediaController (not served by any
// registry): a control bar at the bottom of its video view, in a popup window so that it stays above
// whatever covers the video (such as a comment layer). Its buttons play/pause the video, switch full
// screen and show/hide comments, and it tells its callback what was done and when it shows or hides.
// There is no progress bar (the app plays live streams), so the progress methods are not called.
package tv.danmaku.ijk.media.player.widget;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import tv.danmaku.ijk.media.player.videoview.IjkVideoView;

public class MediaController extends LinearLayout
{
    public interface MediaControllerCallback
    {
        void onPlay();

        void onPause();

        void onProgressChanged(long progress);

        void onStartTrackingTouch();

        void onStopTrackingTouch(long progress);

        void onShowen();

        void onHidden();

        void onExpandOrCollapse(boolean isExpand);

        void onShowOrHideDanmaku(boolean willShow);
    }

    private static final int DEFAULT_TIMEOUT = 3000;

    private final PopupWindow popup;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable hider = this::hide;
    private final TextView btnPlay;
    private final TextView btnExpand;
    private final TextView btnDanmaku;

    private IjkVideoView player;
    private MediaControllerCallback callback;
    private boolean expanded;
    private boolean danmakuShown = true;

    // Each flag shows one button: play/pause, full screen, comments on/off.
    public MediaController(final Context context, final boolean pausable, final boolean expandable, final boolean danmakuSwitchable)
    {
        super(context);
        setOrientation(HORIZONTAL);
        setBackgroundColor(0x99000000);
        btnPlay = addButton(pausable);
        btnExpand = addButton(expandable);
        btnDanmaku = addButton(danmakuSwitchable);
        popup = new PopupWindow(this, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    private TextView addButton(final boolean shown)
    {
        final TextView button = new TextView(getContext());
        final int pad = (int) (12 * getResources().getDisplayMetrics().density);
        button.setPadding(pad, pad, pad, pad);
        button.setTextColor(Color.WHITE);
        button.setVisibility(shown ? VISIBLE : GONE);
        button.setOnClickListener(this::onClickButton);
        addView(button);
        return button;
    }

    private void onClickButton(final View v)
    {
        if (v == btnPlay)
        {
            if (player.isPlaying())
            {
                player.pause();
                if (callback != null)
                {
                    callback.onPause();
                }
            }
            else
            {
                player.start();
                if (callback != null)
                {
                    callback.onPlay();
                }
            }
        }
        else if (v == btnExpand)
        {
            expanded = !expanded;
            if (callback != null)
            {
                callback.onExpandOrCollapse(expanded);
            }
        }
        else
        {
            danmakuShown = !danmakuShown;
            if (callback != null)
            {
                callback.onShowOrHideDanmaku(danmakuShown);
            }
        }
        refresh();
        show(DEFAULT_TIMEOUT);
    }

    private void refresh()
    {
        btnPlay.setText(player != null && player.isPlaying() ? "暂停" : "播放");
        btnExpand.setText(expanded ? "退出全屏" : "全屏");
        btnDanmaku.setText(danmakuShown ? "关闭弹幕" : "打开弹幕");
    }

    // Called by IjkVideoView.setMediaController: the view this bar controls and sits over.
    public void setAnchorView(final IjkVideoView player)
    {
        this.player = player;
    }

    public void setCallback(final MediaControllerCallback callback)
    {
        this.callback = callback;
    }

    public boolean isShowing()
    {
        return popup.isShowing();
    }

    // Shows the bar over the bottom of the video view; it hides itself after timeout ms (0: stays).
    public void show(final int timeout)
    {
        if (!popup.isShowing() && player != null && player.getWindowToken() != null)
        {
            refresh();
            measure(MeasureSpec.makeMeasureSpec(player.getWidth(), MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
            final int[] at = new int[2];
            player.getLocationInWindow(at);
            popup.setWidth(player.getWidth());
            popup.showAtLocation(player, Gravity.TOP | Gravity.START, at[0], at[1] + player.getHeight() - getMeasuredHeight());
            if (callback != null)
            {
                callback.onShowen();
            }
        }
        handler.removeCallbacks(hider);
        if (timeout > 0 && popup.isShowing())
        {
            handler.postDelayed(hider, timeout);
        }
    }

    public void hide()
    {
        handler.removeCallbacks(hider);
        if (popup.isShowing())
        {
            popup.dismiss();
            if (callback != null)
            {
                callback.onHidden();
            }
        }
    }
}
