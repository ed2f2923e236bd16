// Stand-in for DanmakuFlameMaster's master.flame.danmaku.danmaku.model.android.DanmakuContext (not
// served by any registry): the drawing settings a comment view is prepared with. The setters chain;
// the getters are read by the stand-in's DanmakuView.
package master.flame.danmaku.danmaku.model.android;

import java.util.Collections;
import java.util.Map;

import master.flame.danmaku.danmaku.model.IDisplayer;

public class DanmakuContext
{
    private float strokeWidth;
    private boolean duplicateMergingEnabled;
    private float scrollSpeedFactor = 1f;
    private float scaleTextSize = 1f;
    private Map<Integer, Integer> maximumLines = Collections.emptyMap();
    private Map<Integer, Boolean> overlappingEnabled = Collections.emptyMap();

    public static DanmakuContext create()
    {
        return new DanmakuContext();
    }

    public DanmakuContext setDanmakuStyle(final int style, final float value)
    {
        strokeWidth = style == IDisplayer.DANMAKU_STYLE_STROKEN ? value : 0;
        return this;
    }

    // When enabled, a comment whose text is already on screen is not added again.
    public DanmakuContext setDuplicateMergingEnabled(final boolean enabled)
    {
        duplicateMergingEnabled = enabled;
        return this;
    }

    public DanmakuContext setScrollSpeedFactor(final float factor)
    {
        scrollSpeedFactor = factor;
        return this;
    }

    public DanmakuContext setScaleTextSize(final float scale)
    {
        scaleTextSize = scale;
        return this;
    }

    // Per comment type, the most lines its comments use.
    public DanmakuContext setMaximumLines(final Map<Integer, Integer> maxLines)
    {
        maximumLines = maxLines;
        return this;
    }

    // Per comment type, whether its comments may overlap (false: a comment waits for a free line).
    public DanmakuContext preventOverlapping(final Map<Integer, Boolean> overlappingEnablePair)
    {
        overlappingEnabled = overlappingEnablePair;
        return this;
    }

    public float getStrokeWidth()
    {
        return strokeWidth;
    }

    public boolean isDuplicateMergingEnabled()
    {
        return duplicateMergingEnabled;
    }

    public float getScrollSpeedFactor()
    {
        return scrollSpeedFactor;
    }

    public float getScaleTextSize()
    {
        return scaleTextSize;
    }

    // 0: as many lines as fit.
    public int getMaximumLines(final int type)
    {
        final Integer lines = maximumLines.get(type);
        return lines == null ? 0 : lines;
    }

    public boolean isOverlappingPrevented(final int type)
    {
        return Boolean.FALSE.equals(overlappingEnabled.get(type));
    }
}
