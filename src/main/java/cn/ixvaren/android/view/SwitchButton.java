package cn.ixvaren.android.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Switch;

/**
 * An on/off switch; a tap toggles it and tells its OnCheckedChangeListener.
 */
public class SwitchButton extends Switch
{
    public SwitchButton(final Context context, final AttributeSet attrs)
    {
        super(context, attrs);
    }
}
