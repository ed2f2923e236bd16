package com.talnetec.ixvaren.widget.video;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talnetec.ixvaren.R;

/**
 * The bar over the broadcaster's preview: expand/collapse the preview, and once live, reverse the
 * camera and turn the comments on or off.
 */
public class LiveVideoControllerView extends LinearLayout implements View.OnClickListener {

    public interface LiveVideoControllerCallback {
        void onClickReverseCameraController();

        /**
         * @param isCollapsed whether the preview was collapsed when the button was tapped
         */
        void onClickExpandOrCollapseController(boolean isCollapsed);

        void onClickDanmakuController(boolean isDanmakuOn);
    }

    private LiveVideoControllerCallback callback;
    private TextView tvExpand, tvReverse, tvDanmaku;
    private boolean isCollapsed = true;

    public LiveVideoControllerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        inflate(context, R.layout.live_video_controller_view, this);
        tvExpand = (TextView) findViewById(R.id.tv_expand);
        tvReverse = (TextView) findViewById(R.id.tv_reverse_camera);
        tvDanmaku = (TextView) findViewById(R.id.tv_danmaku);
        tvExpand.setOnClickListener(this);
        tvReverse.setOnClickListener(this);
        tvDanmaku.setOnClickListener(this);
        tvDanmaku.setSelected(true);
        setNeedControlCameraAndDanmaku(false);
    }

    public void show() {
        setVisibility(View.VISIBLE);
    }

    public void hide() {
        setVisibility(View.GONE);
    }

    /**
     * Says whether the preview is now expanded, so the button offers the other way.
     */
    public void setWillExpand(boolean expanded) {
        isCollapsed = !expanded;
        tvExpand.setText(isCollapsed ? R.string.live_expand : R.string.live_collapse);
    }

    /**
     * The camera and comment buttons work only while live.
     */
    public void setNeedControlCameraAndDanmaku(boolean need) {
        tvReverse.setEnabled(need);
        tvDanmaku.setEnabled(need);
    }

    @Override
    public void onClick(View v) {
        if (callback == null) {
            return;
        }
        switch (v.getId()) {
            case R.id.tv_expand:
                callback.onClickExpandOrCollapseController(isCollapsed);
                setWillExpand(isCollapsed);
                break;
            case R.id.tv_reverse_camera:
                callback.onClickReverseCameraController();
                break;
            case R.id.tv_danmaku:
                tvDanmaku.setSelected(!tvDanmaku.isSelected());
                callback.onClickDanmakuController(tvDanmaku.isSelected());
                break;
        }
    }

    public void setCallback(LiveVideoControllerCallback callback) {
        this.callback = callback;
    }
}
