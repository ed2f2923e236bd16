/*
 * Builds a local copy of the user's message, posts it so it shows at once, then uploads its files
 * and the message in the background and posts the outcome. The setters and getAddedTempImagelist
 * gather the pieces before a publish, and each publish takes them and clears them for the next.
 * The room id and the signed-in user are read for each message.
 */
package com.talnetec.ixvaren.ui.home.app.live.util;

import android.content.Context;

import cn.ixvaren.android.utils.SoftInputUtil;
import cn.ixvaren.android.utils.image.load.LoadImageUtil;
import cn.ixvaren.android.view.loadingview.impl.SimpleLoadingView;
import cn.ixvaren.exceptions.BizFailure;
import cn.ixvaren.exceptions.ZYException;
import cn.ixvaren.java.utils.StringUtil;

import com.talnetec.ixvaren.App;
import com.talnetec.ixvaren.api.biz.TeachingBiz;
import com.talnetec.ixvaren.api.biz.task.BizDataAsyncTask;
import com.talnetec.ixvaren.jobs.event.OnPublishLiveInteractionMessageNgEvent;
import com.talnetec.ixvaren.jobs.event.OnPublishLiveInteractionMessageOkEvent;
import com.talnetec.ixvaren.jobs.event.OnPublishingLiveInteractionMessageEvent;
import com.talnetec.ixvaren.model.LiveInteractionMessage;
import com.talnetec.ixvaren.util.audio.ZYAudio;
import com.talnetec.ixvaren.widget.LiveRoomWatchInputView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

/**
 * Publishes the user's messages to a live room: text, the voice set by setAudioFile, the images in
 * getAddedTempImagelist or a video, as a reply to the message set by setReplayMsg. The message shows
 * at once (OnPublishingLiveInteractionMessageEvent, with a local id); its files are uploaded, then
 * the message; the server's copy follows as OnPublishLiveInteractionMessageOkEvent, or
 * OnPublishLiveInteractionMessageNgEvent if it failed.
 */
public class LiveRommPublishInteractionMessageHelper {
    /**
     * Local ids of messages being published count down from -1, apart from the server's.
     */
    private static int lastLocalId;
    private Context context;
    private SimpleLoadingView loadingView;
    private LiveRoomWatchInputView inputView;
    private int liveRoomId;
    private LiveInteractionMessage replayMsg;
    private ZYAudio audioFile;
    private List<String> addedTempImagelist = new ArrayList<>();

    public LiveRommPublishInteractionMessageHelper(Context context) {
        this.context = context;
    }

    /**
     * Publishes the text with the voice or images set; nothing at all is not published.
     */
    public void publish(String content) {
        // With text, voice and images all absent it returns without any event; a video goes
        // through uploadVideo, which skips this check.
        if (StringUtil.isEmpty(content) && audioFile == null && addedTempImagelist.isEmpty()) {
            return;
        }
        publish(content, null, null);
    }

    public void uploadVideo(String thumbImagePath, File video) {
        publish(null, thumbImagePath, video);
    }

    private void publish(final String content, final String thumbImagePath, final File video) {
        final LiveInteractionMessage msg = new LiveInteractionMessage();
        // Local ids start at -1 and fall by one per message in the process, e.g. the first message
        // gets -1 and the third -3, so each local copy has its own id.
        msg.setId(--lastLocalId);
        // App.getCurrentUser() must not be null here, or publishing throws NullPointerException.
        msg.setUid(App.getCurrentUser().getId());
        msg.setUserName(App.getCurrentUser().getUserName());
        msg.setContent(content);
        msg.setTranspond(replayMsg);
        msg.setAudio(audioFile);
        // The image list is copied because the helper's own list is cleared just below; without
        // the copy the message would lose its images.
        msg.setImages(new ArrayList<>(addedTempImagelist));
        if (video != null) {
            msg.setVideoUrl(LoadImageUtil.PREFIX_FILE + video.getAbsolutePath());
            msg.setVideoThumb(thumbImagePath);
        }
        // What was set goes with this message only.
        replayMsg = null;
        audioFile = null;
        addedTempImagelist.clear();
        if (inputView != null) {
            SoftInputUtil.hideSoftKeyboard(inputView);
        }
        EventBus.getDefault().post(new OnPublishingLiveInteractionMessageEvent(msg));

        // The loading view goes to the task only when files will be uploaded; a text-only message
        // passes null.
        boolean withFiles = msg.getAudio() != null || !msg.getImages().isEmpty() || video != null;
        new BizDataAsyncTask<LiveInteractionMessage>(withFiles ? loadingView : null) {
            @Override
            protected LiveInteractionMessage doExecute() throws ZYException, BizFailure {
                ZYAudio audio = null;
                // The voice is rebuilt with its name and duration kept and its local path replaced
                // by the uploaded file's URL.
                if (msg.getAudio() != null) {
                    audio = new ZYAudio();
                    audio.setFileName(msg.getAudio().getFileName());
                    audio.setDuration(msg.getAudio().getDuration());
                    audio.setAudioUrl(TeachingBiz.uploadFile(localFile(msg.getAudio().getAudioUrl())));
                }
                List<String> imageUrls = new ArrayList<>();
                // Images upload one by one in list order, so the URLs sent keep the order they
                // were added in; an exception from any upload ends doExecute before the message is
                // sent.
                for (String image : msg.getImages()) {
                    imageUrls.add(TeachingBiz.uploadFile(localFile(image)));
                }
                String videoUrl = video == null ? null : TeachingBiz.uploadFile(video);
                // The thumbnail is uploaded only when there is both a video and a thumbnail path;
                // otherwise null is sent.
                String thumbUrl = video == null || thumbImagePath == null ? null
                        : TeachingBiz.uploadFile(localFile(thumbImagePath));
                // 0 is sent as the reply id when the message replies to none.
                return TeachingBiz.publishInteractionMessage(liveRoomId, content,
                        msg.getTranspond() == null ? 0 : msg.getTranspond().getId(), audio, imageUrls, videoUrl,
                        thumbUrl);
            }

            @Override
            protected void onExecuteSucceeded(LiveInteractionMessage result) {
                // The message shown takes the server's id, so the server's copy replaces it.
                msg.setId(result.getId());
                EventBus.getDefault().post(new OnPublishLiveInteractionMessageOkEvent(result));
            }

            @Override
            protected void onPostExecute(Boolean success) {
                super.onPostExecute(success);
                // On failure the local copy is posted, still with its local id, so the screen can
                // mark the message it already shows.
                if (!success) {
                    EventBus.getDefault().post(new OnPublishLiveInteractionMessageNgEvent(msg));
                }
            }
        }.execute();
    }

    private static File localFile(String path) {
        // Turns a display path back into a file path: a path starting with PREFIX_FILE loses that
        // prefix and any other is used as it is, e.g. PREFIX_FILE + "/x/a.jpg" gives /x/a.jpg.
        return new File(path.startsWith(LoadImageUtil.PREFIX_FILE) ? path.substring(LoadImageUtil.PREFIX_FILE.length())
                : path);
    }

    public void setSimpleLoadingView(SimpleLoadingView loadingView) {
        this.loadingView = loadingView;
    }

    public void setInputView(LiveRoomWatchInputView inputView) {
        this.inputView = inputView;
    }

    public void setLiveRoomId(int liveRoomId) {
        this.liveRoomId = liveRoomId;
    }

    public void setReplayMsg(LiveInteractionMessage replayMsg) {
        this.replayMsg = replayMsg;
    }

    public void setAudioFile(ZYAudio audioFile) {
        this.audioFile = audioFile;
    }

    /**
     * Returns the live list, not a copy: images added to it go with the next publish, which then
     * empties it.
     */
    public List<String> getAddedTempImagelist() {
        return addedTempImagelist;
    }
}
