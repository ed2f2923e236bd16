/*
 * Binds live interaction messages to rows and handles the two tappable parts of each row. The
 * text, the quoted message and the attachment summary go through setText, which hides each part
 * when it has nothing, so recycled rows keep no stale text. The adapter is the click listener for
 * every row, with the message riding on the tapped view's tag. A reply tap posts
 * WillReplayLiveMessageEvent on the default EventBus, and a tap on the attachment line plays the
 * voice through the shared ZYAudioPlayer.
 */
package com.talnetec.ixvaren.ui.home.app.live.fragment;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.talnetec.ixvaren.R;
import com.talnetec.ixvaren.adapter.ZYAdapter;
import com.talnetec.ixvaren.jobs.event.WillReplayLiveMessageEvent;
import com.talnetec.ixvaren.model.BaseModel;
import com.talnetec.ixvaren.model.LiveInteractionMessage;
import com.talnetec.ixvaren.util.audio.ZYAudioPlayer;

import java.util.List;

import org.greenrobot.eventbus.EventBus;

/**
 * A live room's interaction messages: who, the text, the message replied to, the voice (tap to
 * play), images and video; "reply" makes the next message a reply to this one.
 */
public class LiveInteractionMessageAdapter extends ZYAdapter implements View.OnClickListener {

    public LiveInteractionMessageAdapter(List<BaseModel> baseModelList, Context context) {
        super(baseModelList, context);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = View.inflate(context, R.layout.item_live_interaction_message, null);
        }
        LiveInteractionMessage msg = (LiveInteractionMessage) baseModelList.get(position);
        ((TextView) convertView.findViewById(R.id.tv_name)).setText(msg.getUserName());
        setText(convertView, R.id.tv_summary, msg.getContent());
        // The quote reads as name, a full-width colon, then content; with no replied-to message
        // the line is hidden.
        setText(convertView, R.id.tv_quote, msg.getTranspond() == null ? null
                : msg.getTranspond().getUserName() + "：" + msg.getTranspond().getContent());
        // Each attachment present adds its piece in this order: voice with its duration, images
        // with their count, then video.
        StringBuilder attach = new StringBuilder();
        if (msg.getAudio() != null) {
            attach.append(context.getString(R.string.voice_message, msg.getAudio().getDuration()));
        }
        // An empty image list adds nothing, the same as none.
        if (msg.getImages() != null && !msg.getImages().isEmpty()) {
            attach.append(context.getString(R.string.image_message, msg.getImages().size()));
        }
        if (msg.getVideoUrl() != null) {
            attach.append(context.getString(R.string.video_message));
        }
        // An empty builder becomes null, so the line is hidden rather than shown blank.
        View tvAttach = setText(convertView, R.id.tv_attach, attach.length() == 0 ? null : attach);
        // Tags are set on every bind, so a recycled row's taps act on the message it now shows.
        tvAttach.setTag(msg);
        tvAttach.setOnClickListener(this);
        View tvReply = convertView.findViewById(R.id.tv_reply);
        tvReply.setTag(msg);
        tvReply.setOnClickListener(this);
        return convertView;
    }

    /**
     * Sets the text and shows the view, or hides it for null, then returns the view so the caller
     * can attach a tag and listener.
     */
    private static View setText(View row, int id, CharSequence text) {
        TextView tv = (TextView) row.findViewById(id);
        tv.setText(text);
        // Only null hides the view; an empty string leaves it visible.
        tv.setVisibility(text == null ? View.GONE : View.VISIBLE);
        return tv;
    }

    @Override
    public void onClick(View v) {
        LiveInteractionMessage msg = (LiveInteractionMessage) v.getTag();
        if (v.getId() == R.id.tv_reply) {
            EventBus.getDefault().post(new WillReplayLiveMessageEvent(msg));
        } else if (msg.getAudio() != null) {
            ZYAudioPlayer.getInstance().play(msg.getAudio());
        }
    }
}
