/*
 * Overlays a live room video with one state at a time: the begin button, a loading message for
 * connecting or buffering, or an error text with an optional retry button. Each showFor method
 * sets the text for its state and calls show(). show() makes that state's view visible, hides the
 * others and makes the whole layer visible. hide() removes the layer. Taps on begin, retry and
 * back go to the LiveRoomPromptViewCallBack set by the owner.
 */
package com.talnetec.ixvaren.widget.video;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.talnetec.ixvaren.R;

/**
 * The layer over a live room's video that says what is going on: a begin button, connecting or
 * buffering, an error (with a retry button if asked); a back button on top.
 */
public class LiveRoomPromptView extends FrameLayout implements View.OnClickListener {

    public interface LiveRoomPromptViewCallBack {
        void onClickRetry();

        void onClickBegin();

        void onClickBack();
    }

    private LiveRoomPromptViewCallBack callBack;
    private TextView tvBegin, tvLoading, tvError, tvRetry;
    private View llLoading;

    public LiveRoomPromptView(Context context, AttributeSet attrs) {
        super(context, attrs);
        inflate(context, R.layout.live_room_prompt_view, this);
        tvBegin = (TextView) findViewById(R.id.tv_begin);
        llLoading = findViewById(R.id.rl_loading);
        tvLoading = (TextView) findViewById(R.id.tv_loading);
        tvError = (TextView) findViewById(R.id.tv_error_prompt);
        tvRetry = (TextView) findViewById(R.id.tv_error_operate_button);
        tvBegin.setOnClickListener(this);
        tvRetry.setOnClickListener(this);
        findViewById(R.id.tv_prompt_back).setOnClickListener(this);
    }

    public void setBeginBtnText(int resId) {
        // Takes a string resource id and changes the label whether or not the begin state is
        // showing.
        tvBegin.setText(resId);
    }

    public void showForBegin() {
        show(tvBegin, false);
    }

    public void showForLoading() {
        // Connecting and buffering share one loading view and differ only in its text.
        tvLoading.setText(R.string.live_connecting);
        show(llLoading, false);
    }

    public void showForBuffering() {
        tvLoading.setText(R.string.live_buffering);
        show(llLoading, false);
    }

    public void showForError(int resId) {
        tvError.setText(resId);
        show(tvError, false);
    }

    public void showForErrorWithRetry(int resId) {
        tvError.setText(resId);
        show(tvError, true);
    }

    /**
     * Hides the whole layer; the next showFor call makes it visible again.
     */
    public void hide() {
        setVisibility(View.GONE);
    }

    /**
     * state is compared by identity with the fields, so it must be tvBegin, llLoading or tvError.
     * Any other view hides all three.
     */
    private void show(View state, boolean withRetry) {
        tvBegin.setVisibility(state == tvBegin ? View.VISIBLE : View.GONE);
        llLoading.setVisibility(state == llLoading ? View.VISIBLE : View.GONE);
        tvError.setVisibility(state == tvError ? View.VISIBLE : View.GONE);
        // Retry visibility depends only on withRetry. Only showForErrorWithRetry passes true, so
        // retry shows only in that error state.
        tvRetry.setVisibility(withRetry ? View.VISIBLE : View.GONE);
        setVisibility(View.VISIBLE);
    }

    @Override
    public void onClick(View v) {
        // Taps made before setCallBack is called are ignored.
        if (callBack == null) {
            return;
        }
        switch (v.getId()) {
            case R.id.tv_begin:
                callBack.onClickBegin();
                break;
            case R.id.tv_error_operate_button:
                callBack.onClickRetry();
                break;
            case R.id.tv_prompt_back:
                callBack.onClickBack();
                break;
        }
    }

    public void setCallBack(LiveRoomPromptViewCallBack callBack) {
        this.callBack = callBack;
    }
}
