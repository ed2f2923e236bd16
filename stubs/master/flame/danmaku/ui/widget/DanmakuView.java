// Stand-in for DanmakuFlameMaster's master.flame.danmaku.ui.widget.DanmakuView (not served by any
// registry): the comment layer the layouts name. It keeps the comments added to it and, once started,
// draws their text in white with the context's outline: scrolling ones cross their line from right to
// left, fixed ones stay centred at the top for a while; each is dropped when it is done.
package master.flame.danmaku.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import master.flame.danmaku.controller.IDanmakuView;
import master.flame.danmaku.danmaku.model.BaseDanmaku;
import master.flame.danmaku.danmaku.model.android.DanmakuContext;
import master.flame.danmaku.danmaku.parser.BaseDanmakuParser;

public class DanmakuView extends View implements IDanmakuView
{
    private static final float TEXT_SIZE_SP = 18f;
    // A scrolling comment crosses the view in this time at speed factor 1.
    private static final float SCROLL_MS = 8000f;
    private static final long FIXED_MS = 4000L;

    private static final class Shown
    {
        final BaseDanmaku item;
        int line = -1;
        float x = Float.NaN;
        long since;

        Shown(final BaseDanmaku item)
        {
            this.item = item;
        }
    }

    private final List<Shown> shown = new ArrayList<>();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private DanmakuContext context;
    private boolean prepared;
    private boolean started;
    private boolean paused;
    private long lastFrame;
    private int nextLine;

    public DanmakuView(final Context context, final AttributeSet attrs)
    {
        super(context, attrs);
    }

    @Override
    public void enableDanmakuDrawingCache(final boolean enable)
    {
        setLayerType(enable ? LAYER_TYPE_HARDWARE : LAYER_TYPE_NONE, null);
    }

    @Override
    public void prepare(final BaseDanmakuParser parser, final DanmakuContext context)
    {
        // The parser is ignored and the view counts as prepared at once, whereas the library loads
        // the parser's comments and prepares on its own drawing thread, so it is prepared only
        // some time after prepare.
        this.context = context;
        prepared = true;
    }

    @Override
    public boolean isPrepared()
    {
        return prepared;
    }

    @Override
    public void start()
    {
        if (prepared)
        {
            started = true;
            paused = false;
            lastFrame = SystemClock.uptimeMillis();
            invalidate();
        }
    }

    @Override
    public boolean isPaused()
    {
        return paused;
    }

    @Override
    public void resume()
    {
        if (started && paused)
        {
            start();
        }
    }

    @Override
    public void release()
    {
        prepared = started = paused = false;
        context = null;
        shown.clear();
        invalidate();
    }

    @Override
    public void addDanmaku(final BaseDanmaku item)
    {
        if (!prepared)
        {
            return;
        }
        if (context.isDuplicateMergingEnabled())
        {
            for (final Shown s : shown)
            {
                if (TextUtils.equals(s.item.getText(), item.getText()))
                {
                    return;
                }
            }
        }
        // A comment is queued for drawing at once and never scheduled by time, unlike the library,
        // which shows each comment when playback reaches the time set on it.
        shown.add(new Shown(item));
        invalidate();
    }

    @Override
    protected void onWindowVisibilityChanged(final int visibility)
    {
        super.onWindowVisibilityChanged(visibility);
        if (visibility != VISIBLE && started)
        {
            paused = true;
        }
    }

    private float lineHeight()
    {
        return paint.getTextSize() * 1.3f;
    }

    // A line for a comment of this type, or -1 while none is free (when its type may not overlap).
    private int freeLine(final int type)
    {
        final int fit = Math.max(1, (int) (getHeight() / lineHeight()));
        final int max = context.getMaximumLines(type);
        final int lines = max > 0 ? Math.min(max, fit) : fit;
        if (!context.isOverlappingPrevented(type))
        {
            return nextLine++ % lines;
        }
        for (int line = 0; line < lines; line++)
        {
            boolean free = true;
            for (final Shown s : shown)
            {
                if (s.line == line && s.item.getType() == type && (type != BaseDanmaku.TYPE_SCROLL_RL
                        || Float.isNaN(s.x) || s.x + paint.measureText(s.item.getText().toString()) > getWidth()))
                {
                    free = false;
                    break;
                }
            }
            if (free)
            {
                return line;
            }
        }
        return -1;
    }

    @Override
    protected void onDraw(final Canvas canvas)
    {
        if (!started || paused)
        {
            return;
        }
        final long now = SystemClock.uptimeMillis();
        final float step = (now - lastFrame) * getWidth() * context.getScrollSpeedFactor() / SCROLL_MS;
        lastFrame = now;
        paint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, TEXT_SIZE_SP,
                getResources().getDisplayMetrics()) * context.getScaleTextSize());
        for (final Iterator<Shown> it = shown.iterator(); it.hasNext(); )
        {
            final Shown s = it.next();
            if (s.line < 0 && (s.line = freeLine(s.item.getType())) < 0)
            {
                continue;
            }
            final String text = s.item.getText().toString();
            final float width = paint.measureText(text);
            if (s.item.getType() == BaseDanmaku.TYPE_FIX_TOP)
            {
                if (s.since == 0)
                {
                    s.since = now;
                }
                if (now - s.since > FIXED_MS)
                {
                    it.remove();
                    continue;
                }
                s.x = (getWidth() - width) / 2;
            }
            else
            {
                s.x = Float.isNaN(s.x) ? getWidth() : s.x - step;
                if (s.x + width < 0)
                {
                    it.remove();
                    continue;
                }
            }
            final float y = (s.line + 1) * lineHeight();
            if (context.getStrokeWidth() > 0)
            {
                paint.setStyle(Paint.Style.STROKE);
                paint.setStrokeWidth(context.getStrokeWidth());
                paint.setColor(Color.BLACK);
                canvas.drawText(text, s.x, y, paint);
            }
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(Color.WHITE);
            canvas.drawText(text, s.x, y, paint);
        }
        if (!shown.isEmpty())
        {
            postInvalidateOnAnimation();
        }
    }
}
