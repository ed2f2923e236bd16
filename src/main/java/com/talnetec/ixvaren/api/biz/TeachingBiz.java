/*
 * Server calls of the teaching module for live rooms: listing rooms, paging a room's messages,
 * videos, coursewares and students, uploading a file and publishing a message. The paged lists
 * share roomList, which parses each array element into the class the caller names and returns them
 * as a BaseModel list. Files go up through uploadFile first, and publishInteractionMessage then
 * sends only their URLs.
 */
package com.talnetec.ixvaren.api.biz;

import cn.ixvaren.exceptions.BizFailure;
import cn.ixvaren.exceptions.ZYException;

import cn.ixvaren.android.utils.http.model.FormFile;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.reflect.TypeToken;
import com.talnetec.ixvaren.model.BaseModel;
import com.talnetec.ixvaren.model.Courseware;
import com.talnetec.ixvaren.model.LiveInteractionMessage;
import com.talnetec.ixvaren.model.LiveRoom;
import com.talnetec.ixvaren.model.LiveRoomVideo;
import com.talnetec.ixvaren.model.User;
import com.talnetec.ixvaren.util.audio.ZYAudio;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

public class TeachingBiz extends BaseBiz {
    public final static String MODULE_TEACHING = "TeachingApi";

    /**
     * The live rooms whose name holds the key (all of them for ""), each saying whether the
     * signed-in user has joined it.
     */
    public static List<BaseModel> getLiveRoomList(String key) throws BizFailure, ZYException {
        List<LiveRoom> rooms = new Gson().fromJson(request(MODULE_TEACHING, "getLiveRoomList", "key", key),
                new TypeToken<List<LiveRoom>>() {
                }.getType());
        // Java generics are invariant, so the rooms are copied into a new list to return them as
        // List<BaseModel>.
        return new ArrayList<BaseModel>(rooms);
    }

    /**
     * A page of a room's interaction messages, newest first, older than lastId (0: the newest);
     * with teacherSay only the creator's own, not forwarded.
     */
    public static List<BaseModel> getInteractionMessages(int roomId, int lastId, boolean teacherSay)
            throws BizFailure, ZYException {
        // teacherSay goes as 1 or 0, and lastId is passed on unchanged as last_id.
        return roomList("getInteractionMessages", LiveInteractionMessage.class, "room_id", roomId,
                "last_id", lastId, "teacher_say", teacherSay ? 1 : 0);
    }

    public static List<BaseModel> getLiveRoomVideos(int roomId, int lastId) throws BizFailure, ZYException {
        return roomList("getVideos", LiveRoomVideo.class, "room_id", roomId, "last_id", lastId);
    }

    public static List<BaseModel> getCoursewares(int roomId, int lastId) throws BizFailure, ZYException {
        return roomList("getCoursewares", Courseware.class, "room_id", roomId, "last_id", lastId);
    }

    public static List<BaseModel> getStudents(int roomId, int lastId) throws BizFailure, ZYException {
        return roomList("getStudents", User.class, "room_id", roomId, "last_id", lastId);
    }

    /**
     * keyValues alternate key and value and go to request as they are. Gson cannot infer a list
     * element type from a runtime Class, so each array element is parsed on its own. An empty
     * array gives an empty list, and a reply that is not an array makes getAsJsonArray throw
     * IllegalStateException.
     */
    private static List<BaseModel> roomList(String action, Class<? extends BaseModel> cls, Object... keyValues)
            throws BizFailure, ZYException {
        List<BaseModel> list = new ArrayList<BaseModel>();
        for (JsonElement e : request(MODULE_TEACHING, action, keyValues).getAsJsonArray()) {
            list.add(new Gson().fromJson(e, cls));
        }
        return list;
    }

    /**
     * Uploads a file; gives its URL.
     */
    public static String uploadFile(File file) throws BizFailure, ZYException {
        byte[] data;
        try {
            // The whole file is read into memory, and a read failure becomes a ZYException so
            // callers handle it like a failed server call.
            data = Files.readAllBytes(file.toPath());
        } catch (IOException e) {
            throw new ZYException(e.getMessage(), e);
        }
        // The file goes as the form part "Filedata" under its own name, and the reply element is
        // read as the URL string.
        return upload(buildRequestUrl(MODULE_TEACHING, "upload"), new FormFile(data, file.getName(), "Filedata"))
                .getAsString();
    }

    /**
     * Publishes a message to a room (in reply to transpondId, if not 0), with the files already
     * uploaded; the server sends it on to the room's watchers.
     */
    public static LiveInteractionMessage publishInteractionMessage(int roomId, String content, int transpondId,
                                                                   ZYAudio audio, List<String> imageUrls,
                                                                   String videoUrl, String videoThumb)
            throws BizFailure, ZYException {
        // Without audio, its three fields go as null. imageUrls must not be null: an empty list
        // sends images as null, and otherwise the URLs are joined by commas, so ["a.jpg", "b.jpg"]
        // goes as "a.jpg,b.jpg".
        JsonElement data = request(MODULE_TEACHING, "publishMessage", "room_id", roomId, "content", content,
                "transpond_id", transpondId,
                "audio_url", audio == null ? null : audio.getAudioUrl(),
                "audio_duration", audio == null ? null : audio.getDuration(),
                "audio_name", audio == null ? null : audio.getFileName(),
                "images", imageUrls.isEmpty() ? null : String.join(",", imageUrls),
                "video_url", videoUrl, "video_thumb", videoThumb);
        return new Gson().fromJson(data, LiveInteractionMessage.class);
    }
}
