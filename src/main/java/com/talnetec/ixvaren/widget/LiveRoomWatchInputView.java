/*
 * Builds the live room input bar from its layout and routes its taps. Sending text and the add
 * button go to a LiveRoomWatchInputViewCallback set by the owner. Emoji taps and the emoji
 * backspace go instead to the hosting activity, which must implement the emojicon library's click
 * and backspace listener interfaces. setVoiceMode keeps the text field and the record button
 * exclusive. The owner reads both through getters and clears the text after a successful publish.
 */
package com.talnetec.ixvaren.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.rockerhieu.emojicon.EmojiconGridFragment;
import com.rockerhieu.emojicon.EmojiconsFragment;
import com.rockerhieu.emojicon.emoji.Emojicon;
import com.rockerhieu.emojicon.emoji.People;
import com.talnetec.ixvaren.R;

/**
 * The input bar of a live room: text with a send button, or (voice mode) a hold-to-record button;
 * an emoji panel whose taps go to the activity's emojicon listeners; an add button.
 */
public class LiveRoomWatchInputView extends LinearLayout implements View.OnClickListener {

    public interface LiveRoomWatchInputViewCallback {
        void onClickSendBtn(String content);

        void onClickAddBtn();
    }

    private LiveRoomWatchInputViewCallback callback;
    private EditText edtContent;
    private TextView btnRecord;
    private View ivVoice, ivAdd, llEmoji;

    public LiveRoomWatchInputView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        // This view is the root of the inflated layout, so the layout's children become this
        // LinearLayout's children and the findViewById calls below find them.
        inflate(context, R.layout.live_room_watch_input_view, this);
        edtContent = (EditText) findViewById(R.id.edt_content);
        btnRecord = (TextView) findViewById(R.id.btn_record);
        ivVoice = findViewById(R.id.iv_voice);
        ivAdd = findViewById(R.id.iv_add);
        llEmoji = findViewById(R.id.ll_emoji);
        ivVoice.setOnClickListener(this);
        ivAdd.setOnClickListener(this);
        findViewById(R.id.iv_emoji).setOnClickListener(this);
        findViewById(R.id.tv_send).setOnClickListener(this);
        findViewById(R.id.tv_emoji_backspace).setOnClickListener(this);

        GridView gvEmoji = (GridView) findViewById(R.id.gv_emoji);
        // The grid shows the People emoji set. The resource id 0 is never used, because getView
        // inflates the library's emojicon_item itself.
        gvEmoji.setAdapter(new ArrayAdapter<Emojicon>(context, 0, People.DATA) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // A recycled cell is reused; a new one is inflated only when none is offered.
                if (convertView == null) {
                    convertView = inflate(getContext(), com.rockerhieu.emojicon.R.layout.emojicon_item, null);
                }
                ((TextView) convertView.findViewById(com.rockerhieu.emojicon.R.id.emojicon_icon)).setText(
                        getItem(position).getEmoji());
                return convertView;
            }
        });
        gvEmoji.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            // getContext() is cast to the listener, so a host that does not implement
            // OnEmojiconClickedListener throws ClassCastException on the first tap.
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                ((EmojiconGridFragment.OnEmojiconClickedListener) getContext()).onEmojiconClicked(
                        (Emojicon) parent.getItemAtPosition(position));
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_voice:
                // Toggles the mode: switches to voice when the record button is hidden, and back
                // to text when it is showing.
                setVoiceMode(btnRecord.getVisibility() != View.VISIBLE);
                break;
            case R.id.iv_emoji:
                // Leaves voice mode first so the text field the emoji go into is visible. The
                // panel then toggles.
                setVoiceMode(false);
                llEmoji.setVisibility(llEmoji.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
                break;
            // The backspace also goes to the host activity, which must implement
            // OnEmojiconBackspaceClickedListener or the cast throws.
            case R.id.tv_emoji_backspace:
                ((EmojiconsFragment.OnEmojiconBackspaceClickedListener) getContext()).onEmojiconBackspaceClicked(v);
                break;
            case R.id.iv_add:
                // The add and send taps do nothing until setCallback has been called.
                if (callback != null) {
                    callback.onClickAddBtn();
                }
                break;
            case R.id.tv_send:
                // The text is trimmed, so whitespace-only input sends nothing; for example, "  hi
                // " sends "hi". The field is not cleared here. The owner calls
                // clearTextOnPublishOk once sending succeeds.
                String content = edtContent.getText().toString().trim();
                if (content.length() > 0 && callback != null) {
                    callback.onClickSendBtn(content);
                }
                break;
        }
    }

    /**
     * Voice mode hides the text field and shows the record button; text mode does the reverse.
     * Leaving voice mode does not reopen the emoji panel.
     */
    private void setVoiceMode(boolean voice) {
        btnRecord.setVisibility(voice ? View.VISIBLE : View.GONE);
        edtContent.setVisibility(voice ? View.GONE : View.VISIBLE);
        if (voice) {
            llEmoji.setVisibility(View.GONE);
        }
    }

    /**
     * With true, only text can be entered: no voice, no attachments.
     */
    public void setOnlyCanInputText(boolean onlyText) {
        // Forces text mode, so hiding the voice button cannot leave the bar stuck on the record
        // button.
        if (onlyText) {
            setVoiceMode(false);
        }
        ivVoice.setVisibility(onlyText ? View.GONE : View.VISIBLE);
        ivAdd.setVisibility(onlyText ? View.GONE : View.VISIBLE);
    }

    public void clearTextOnPublishOk() {
        edtContent.setText("");
    }

    /**
     * Tells this view's image choices (OnSelectImageMultipleEvent) from other views'.
     */
    public int getRequesterId() {
        // Derived from hashCode, so it stays the same for this view object while it lives.
        return hashCode();
    }

    public TextView getBtnRecord() {
        return btnRecord;
    }

    public EditText getEdtContent() {
        return edtContent;
    }

    public void setCallback(LiveRoomWatchInputViewCallback callback) {
        this.callback = callback;
    }
}
