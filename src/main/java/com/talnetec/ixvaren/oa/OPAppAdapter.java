/*
 * Shows one department's apps as square grid cells, each with a logo and a name, and opens the
 * app's entry URL when a cell is tapped. Cells reuse ViewHolder objects through view tags, and one
 * shared click listener reads the tapped app from each cell's tag.
 */
package com.talnetec.ixvaren.oa;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.ixvaren.android.utils.image.load.LoadImageUtil;
import cn.ixvaren.centerplatform.model.OPApp;

import com.talnetec.ixvaren.App;
import com.talnetec.ixvaren.R;
import com.talnetec.ixvaren.ui.web.SCWebUtil;

import java.util.List;

public class OPAppAdapter extends BaseAdapter {

	private List<OPApp> appList;
	private Context context;
	private LinearLayout.LayoutParams lp;

	public OPAppAdapter(Context context, List<OPApp> appList) {
		this.context = context;
		this.appList = appList;
		// The cell side is a quarter of the screen width: a screen 1080 px wide gives 270 x 270
		// cells, four per row.
		int size = App.getScreenWidth() / 4;
		lp = new LinearLayout.LayoutParams(size, size);
	}
	
	@Override
	public int getCount() {
		return appList.size();
	}

	@Override
	public Object getItem(int position) {
		return appList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * Backgrounds alternate like a checkerboard over rows of four: position 5 is in row 1 (5 / 4)
	 * with an odd index, so it gets the even background, while position 4 in row 1 gets the odd
	 * one.
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = View.inflate(context, R.layout.item_op_app_type_oa, null);
			holder = new ViewHolder(convertView);
			holder.llContent.setLayoutParams(lp);
			convertView.setTag(R.string.convertview_viewholder_tag, holder);
		} else {
			holder = (ViewHolder) convertView.getTag(R.string.convertview_viewholder_tag);
		}
        // 每行四个，按棋盘格交替设置条目背景
		if (position % 2 == 0 && position / 4 % 2 == 0 || position % 2 == 1 && position / 4 % 2 == 1)
			convertView.setBackgroundResource(R.drawable.compound_app_even_item_bg_selector);
		else
			convertView.setBackgroundResource(R.drawable.compound_app_odd_item_bg_selector);
		
		
		OPApp app = appList.get(position);
		holder.tvAppName.setText(app.getAppName());
		LoadImageUtil.loadImage(context, app.getLogo(), R.drawable.default_app_logo, R.drawable.default_app_logo, holder.ivAppLogo);

		// Stores the bound app on the cell so the shared listener knows which app was tapped; it
		// is set on every bind because recycled cells change apps.
		convertView.setTag(R.string.convertview_clicklistener_tag, app);
		convertView.setOnClickListener(onClickListener);
		return convertView;
	
	}

	/**
	 * One listener instance serves every cell; it passes the app's entry URL and name to
	 * SCWebUtil.openWeb.
	 */
	private View.OnClickListener onClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			OPApp app = (OPApp) v.getTag(R.string.convertview_clicklistener_tag);
			SCWebUtil.openWeb(context, app.getEntryUrl(), app.getAppName());
		}
	};
	
	class ViewHolder {
		LinearLayout llContent;
		ImageView ivAppLogo;
		TextView tvAppName;
		
		public ViewHolder(View convertView) {
			tvAppName = (TextView) convertView.findViewById(R.id.tv_app_name);
			ivAppLogo = (ImageView) convertView.findViewById(R.id.iv_logo);
			llContent = (LinearLayout) convertView.findViewById(R.id.ll_content);
		}
	}
	
}
