package cn.ixvaren.android.utils;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

/**
 * A message dialog with a single "确定" button; the subclass says what it does in onOk.
 */
public abstract class PromptOk
{
    protected final Context context;

    protected final boolean cancelable;

    public PromptOk(final Context context)
    {
        this(context, true);
    }

    /**
     * With cancelable false, Back and outside taps leave the dialog up, so onOk is the only way
     * out.
     */
    public PromptOk(final Context context, final boolean cancelable)
    {
        this.context = context;
        this.cancelable = cancelable;
    }

    public void show(final int titleId, final int messageId)
    {
        show(titleId, context.getString(messageId));
    }

    public void show(final int titleId, final String message)
    {
        new AlertDialog.Builder(context)
                .setTitle(titleId)
                .setMessage(message)
                .setCancelable(cancelable)
                .setPositiveButton("确定", new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface dialog, int which)
                    {
                        onOk();
                    }
                })
                .show();
    }

    protected abstract void onOk();
}
