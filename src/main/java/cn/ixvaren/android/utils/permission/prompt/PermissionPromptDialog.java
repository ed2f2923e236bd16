/*
 * Shows a dialog that lists permission prompters, one row each with icon, name and reason, above a
 * close button and a button that opens the app's info screen. The constructor stores the activity,
 * title, list and callback, then initDialog inflates the layout, binds PrompterAdapter to the
 * ListView and sets the content width to three quarters of the screen width. The adapter reads the
 * prompterList field on every call, so it works on the same list object the caller passed in. A
 * click on close reports onCancel and a click on app info reports onPreGotoAppInfo, and both
 * dismiss the dialog.
 */
package cn.ixvaren.android.utils.permission.prompt;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import cn.ixvaren.R;
import cn.ixvaren.android.utils.DeviceUtil;
import cn.ixvaren.android.utils.IntentUtil;
import cn.ixvaren.android.utils.permission.prompt.model.BasePermissionPrompter;

import java.util.List;

public class PermissionPromptDialog extends Dialog implements View.OnClickListener
{
    private Activity act;

    private String title;

    private TextView tvDialogTitle;

    private ListView lv;

    private List<BasePermissionPrompter> prompterList;

    private PermissionPromptDialogCallBack callBack;

    //
    // Constructor
    //

    public PermissionPromptDialog (final Activity act,
            final String title,
            final List<BasePermissionPrompter> prompterList,
            final PermissionPromptDialogCallBack callBack)
    {
        super(act);
        this.act = act;
        this.title = title;
        this.prompterList = prompterList;
        this.callBack = callBack;
        // Back presses and outside touches do not close the dialog, so the user normally leaves
        // through one of the two buttons that report to the callback.
        setCancelable(false);
        // The window's default background is replaced by a transparent drawable, so only the
        // inflated layout is drawn.
        getWindow().setBackgroundDrawableResource(R.drawable.transparent);
        // This has to come after the field assignments, because initDialog reads title and act and
        // the adapter reads prompterList.
        initDialog();
    }

    private void initDialog()
    {
        View v = View.inflate(act, R.layout.permission_dialog, null);//拿到View
        tvDialogTitle = v.findViewById(R.id.tv_dialog_title);
        tvDialogTitle.setText(title);
        lv = v.findViewById(R.id.lv);
        v.findViewById(R.id.tv_close).setOnClickListener(this);
        v.findViewById(R.id.tv_goto_app_info).setOnClickListener(this);

        // Init ListView
        lv.setAdapter(new PrompterAdapter());

        // ----- 设置dialog的宽度 ----- //
        int[] wh = new int[2];
        // The two-element array is filled by DeviceUtil.getScreenSize, and its first element is
        // read as the screen width.
        DeviceUtil.getScreenSize(act, wh);
        int screenW = wh[0];
        // The multiplication happens before the integer division, so a 1080-pixel-wide screen
        // gives 1080 * 3 / 4 = 810 pixels.
        int w = screenW * 3 / 4;
        View lLayoutContent = v.findViewById(R.id.ll_content);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(w, LinearLayout.LayoutParams.WRAP_CONTENT);

        lLayoutContent.setLayoutParams(params);
        setContentView(v, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

    }

    @Override
    public void onClick(View view)
    {
        int id = view.getId();
        // The two buttons are told apart by view id; clicks from any other view are ignored.
        if (id == R.id.tv_close)
        {
            dismiss();
            if (callBack != null)
            {
                callBack.onCancel();
            }
            dismiss();
        }
        else if (id == R.id.tv_goto_app_info)
        {
            // The callback runs before the settings screen is opened, so the caller is told before
            // the user leaves the app.
            if (callBack != null)
            {
                callBack.onPreGotoAppInfo();
            }
            IntentUtil.openAppInfoView(getContext());
            dismiss();
        }
    }

    // ----- ListViewAdapter ----- //
    private class PrompterAdapter extends BaseAdapter
    {

        @Override
        public int getCount()
        {
            // prompterList must not be null; an empty list produces a dialog with no rows.
            return prompterList.size();
        }

        @Override
        public Object getItem(int position)
        {
            return prompterList.get(position);
        }

        @Override
        public long getItemId(int position)
        {
            // The row position serves as the id, so ids only hold for the current order of the
            // list.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent)
        {
            ViewHolder holder = null;
            // A new row is inflated only when there is no recycled view; a recycled view already
            // carries its ViewHolder as its tag.
            if (convertView == null)
            {
                convertView = View.inflate(PermissionPromptDialog.this.act, R.layout.item_permission_prompt_dialog_prompter, null);
                holder = new ViewHolder(convertView);
            }
            else
            {
                // The tag was set in the ViewHolder constructor, so this cast always finds a
                // holder on views that this adapter inflated.
                holder = (ViewHolder) convertView.getTag();
            }

            // Icon, name and reason are set again on every call, so a recycled row never keeps
            // data from its earlier position.
            BasePermissionPrompter prompter = prompterList.get(position);
            holder.ivIcon.setImageResource(prompter.getPermissionIconId());
            holder.tvTitle.setText(prompter.getPermissionName());
            holder.tvMessage.setText(prompter.getRequestPermissionReason());

            return convertView;
        }

        private class ViewHolder
        {
            private ImageView ivIcon;
            private TextView tvTitle;
            private TextView tvMessage;

            /**
             * The holder looks up the three child views once and attaches itself to the row as its
             * tag, so later getView calls can skip findViewById.
             */
            ViewHolder(View convertView)
            {
                ivIcon = convertView.findViewById(R.id.iv_icon);
                tvTitle = convertView.findViewById(R.id.tv_title);
                tvMessage = convertView.findViewById(R.id.tv_message);
                convertView.setTag(this);
            }
        }
    }

    // ----- EventListener ----- //
    public interface PermissionPromptDialogCallBack
    {
        /**
         * Called after the close button has dismissed the dialog.
         */
        void onCancel();

        /**
         * Called just before the app info screen is opened through IntentUtil.
         */
        void onPreGotoAppInfo();
    }
}
