/*
 * Holding the button given to setup() starts a MediaRecorder that writes AMR narrowband audio to a
 * new file in the cache directory, and letting go or a cancelled touch stops it. Each press calls
 * onPreRecord first and onPostRecord once recording ends or fails to start. recorder is non-null
 * only in between, so a release after a failed start does nothing. The callback must be set before
 * the first press.
 */
package cn.ixvaren.android.view.voice;

import android.content.Context;
import android.graphics.Color;
import android.media.MediaRecorder;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.ixvaren.R;
import cn.ixvaren.android.utils.LogUtil;

import java.io.File;
import java.io.IOException;

/**
 * Records a voice while its button is held: shows itself while recording, and hands the file and
 * its length in seconds to the callback when the button is let go (under a second is dropped).
 */
public class RecordVoiceView extends FrameLayout implements View.OnTouchListener
{
    public interface RecordVoiceViewCallback
    {
        /**
         * Called only for recordings of one second or more; the file is then left on disk for the
         * receiver.
         */
        void onRecordFinshed(int duration, File file);

        void onPreRecord();

        void onPostRecord();
    }

    private static final String TAG = "RecordVoiceView";
    private RecordVoiceViewCallback callback;
    private MediaRecorder recorder;
    private File file;
    private long startTime;

    public RecordVoiceView(final Context context, final AttributeSet attrs)
    {
        super(context, attrs);
        TextView tvRecording = new TextView(context);
        tvRecording.setText(R.string.recording);
        tvRecording.setTextColor(Color.WHITE);
        // Black with alpha 0x99, so the screen shows through behind the label.
        tvRecording.setBackgroundColor(0x99000000);
        tvRecording.setPadding(40, 40, 40, 40);
        addView(tvRecording, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        setVisibility(GONE);
    }

    /**
     * The button to hold while recording.
     */
    public void setup(final View btnRecord)
    {
        btnRecord.setOnTouchListener(this);
    }

    public void setCallback(final RecordVoiceViewCallback callback)
    {
        this.callback = callback;
    }

    @Override
    public boolean onTouch(final View v, final MotionEvent event)
    {
        switch (event.getAction())
        {
            case MotionEvent.ACTION_DOWN:
                start();
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                stop();
                break;
        }
        // Returning true for ACTION_DOWN keeps the later ACTION_UP or ACTION_CANCEL coming to this
        // listener.
        return true;
    }

    private void start()
    {
        callback.onPreRecord();
        // The timestamp gives each recording its own file name.
        file = new File(getContext().getCacheDir(), "voice_" + System.currentTimeMillis() + ".amr");
        recorder = new MediaRecorder();
        try
        {
            // MediaRecorder requires this order: source, output format, encoder, output file,
            // prepare, start.
            recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
            recorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
            recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
            recorder.setOutputFile(file.getAbsolutePath());
            recorder.prepare();
            recorder.start();
        }
        catch (IOException | RuntimeException e)
        {
            // The recorder is released and cleared so the coming ACTION_UP is ignored, and the
            // view stays hidden.
            LogUtil.e(TAG, "start recording", e);
            recorder.release();
            recorder = null;
            callback.onPostRecord();
            return;
        }
        startTime = System.currentTimeMillis();
        setVisibility(VISIBLE);
    }

    private void stop()
    {
        if (recorder == null)
        {
            return;
        }
        try
        {
            recorder.stop();
        }
        catch (RuntimeException e)
        {
            // Stopped before anything was recorded.
            LogUtil.e(TAG, "stop recording", e);
        }
        // Released even when stop failed, and cleared so a second stop returns early.
        recorder.release();
        recorder = null;
        setVisibility(GONE);
        callback.onPostRecord();
        // Integer division truncates: 1999 ms gives 1 and the file is kept, while 999 ms gives 0
        // and the file is deleted.
        int duration = (int) ((System.currentTimeMillis() - startTime) / 1000);
        if (duration < 1)
        {
            file.delete();
            Toast.makeText(getContext(), R.string.record_too_short, Toast.LENGTH_SHORT).show();
        }
        else
        {
            callback.onRecordFinshed(duration, file);
        }
    }
}
