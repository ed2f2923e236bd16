package cn.ixvaren.android.utils;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

/**
 * A question dialog with an OK and a cancel button. onOk is the subclass's; onCancel does nothing
 * unless overridden, and also runs when a cancelable dialog is dismissed with Back.
 */
public abstract class PromptOkCancel
{
    protected final Context context;

    protected final boolean cancelable;

    public PromptOkCancel(final Context context)
    {
        this(context, true);
    }

    public PromptOkCancel(final Context context, final boolean cancelable)
    {
        this.context = context;
        this.cancelable = cancelable;
    }

    public void show(final int titleId, final int messageId)
    {
        show(context.getString(titleId), context.getString(messageId), "确定", "取消");
    }

    /**
     * okTextId and cancelTextId label the two buttons.
     */
    public void show(final int titleId, final int messageId, final int okTextId, final int cancelTextId)
    {
        show(context.getString(titleId), context.getString(messageId), context.getString(okTextId),
                context.getString(cancelTextId));
    }

    private void show(final String title, final String message, final String okText, final String cancelText)
    {
        new AlertDialog.Builder(context)
                .setTitle(title)
                .setMessage(message)
                .setCancelable(cancelable)
                .setPositiveButton(okText, new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface dialog, int which)
                    {
                        onOk();
                    }
                })
                .setNegativeButton(cancelText, new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface dialog, int which)
                    {
                        onCancel();
                    }
                })
                .setOnCancelListener(new DialogInterface.OnCancelListener()
                {
                    @Override
                    public void onCancel(DialogInterface dialog)
                    {
                        PromptOkCancel.this.onCancel();
                    }
                })
                .show();
    }

    protected abstract void onOk();

    protected void onCancel()
    {
    }
}
