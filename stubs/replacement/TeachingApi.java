/*
 * Part of the replacement for the app's HTTP API server (see ApiServer): the "TeachingApi" module
 * the app's TeachingBiz calls (live rooms; a room's interaction messages, teacher videos,
 * coursewares and students; file uploads), answered from ApiState. A published message is also
 * sent to the room's MQTT topic on the broker (system property ixvaren.mqtt.host, default
 * tcp://127.0.0.1:1883), where the room's watchers receive it.
 */
package replacement;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.eclipse.paho.client.mqttv3.MqttClient;
import org.eclipse.paho.client.mqttv3.MqttException;
import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class TeachingApi implements ApiModule
{
    /** The room topics' prefix, as the app's LiveMqttHelper subscribes. */
    static final String TOPIC_PREFIX = "ixvaren/live_room/";
    private final ApiState state;
    private MqttClient broker;

    public TeachingApi(final ApiState state)
    {
        this.state = state;
    }

    @Override
    public Object answer(final String action, final ApiRequest r) throws ApiFailure
    {
        int me = state.signedIn(r).get("id").getAsInt();
        switch (action)
        {
            case "getLiveRoomList":
            {
                String key = r.params.getOrDefault("key", "");
                List<JsonObject> rooms = new ArrayList<>();
                for (JsonObject room : state.liveRooms.values())
                {
                    if (room.get("name").getAsString().contains(key))
                    {
                        rooms.add(liveRoom(room, me));
                    }
                }
                return rooms;
            }
            case "getInteractionMessages":
            {
                JsonObject room = room(r);
                List<JsonObject> messages = new ArrayList<>();
                for (JsonObject m : state.liveRoomMessages.getOrDefault(room.get("id").getAsInt(), List.of()))
                {
                    // Teacher say: the creator's own messages, not forwarded ones.
                    if (r.intParam("teacher_say") == 0 || (m.get("uid").equals(room.get("creator_id")) && !m.has("transpond")))
                    {
                        messages.add(m);
                    }
                }
                return page(messages, r);
            }
            case "getVideos":
                return page(state.liveRoomVideos.getOrDefault(room(r).get("id").getAsInt(), List.of()), r);
            case "getCoursewares":
                return page(state.liveRoomCoursewares.getOrDefault(room(r).get("id").getAsInt(), List.of()), r);
            case "getStudents":
            {
                List<JsonObject> students = new ArrayList<>();
                for (int id : state.liveRoomMembers.getOrDefault(room(r).get("id").getAsInt(), List.of()))
                {
                    students.add(state.users.get(id));
                }
                return page(students, r);
            }
            case "upload":
            {
                byte[] data = r.files.get("Filedata");
                if (data == null)
                {
                    throw new ApiFailure(400, "缺少文件：Filedata");
                }
                String name = "live-" + state.newId() + "-" + r.params.getOrDefault("name", "file");
                state.files.put(name, data);
                return r.base + "/files/" + name;
            }
            case "publishMessage":
                return publish(room(r), me, r);
            default:
                throw new ApiFailure(404, "没有这个接口：TeachingApi/" + action);
        }
    }

    private JsonObject room(final ApiRequest r) throws ApiFailure
    {
        JsonObject room = state.liveRooms.get(r.intParam("room_id"));
        if (room == null)
        {
            throw new ApiFailure(404, "直播间不存在");
        }
        return room;
    }

    /** Newest (highest id) first, PAGE_SIZE of those older than last_id (0: from the newest). */
    private static List<JsonObject> page(final List<JsonObject> items, final ApiRequest r) throws ApiFailure
    {
        int lastId = r.intParam("last_id");
        List<JsonObject> sorted = new ArrayList<>(items);
        sorted.sort((a, b) -> b.get("id").getAsInt() - a.get("id").getAsInt());
        List<JsonObject> page = new ArrayList<>();
        for (JsonObject item : sorted)
        {
            if (page.size() < OrganizationApi.PAGE_SIZE && (lastId == 0 || item.get("id").getAsInt() < lastId))
            {
                page.add(item);
            }
        }
        return page;
    }

    /** Stores the message (with what it replies to, its voice, images and video) and sends it to the room's topic. */
    private JsonObject publish(final JsonObject room, final int me, final ApiRequest r) throws ApiFailure
    {
        int roomId = room.get("id").getAsInt();
        List<JsonObject> messages = state.liveRoomMessages.computeIfAbsent(roomId, k -> new ArrayList<>());
        JsonObject msg = new JsonObject();
        msg.addProperty("id", state.newId());
        msg.addProperty("uid", me);
        msg.add("user_name", state.users.get(me).get("user_name"));
        msg.addProperty("content", r.params.get("content"));
        int transpondId = r.params.containsKey("transpond_id") ? r.intParam("transpond_id") : 0;
        for (JsonObject m : messages)
        {
            if (m.get("id").getAsInt() == transpondId)
            {
                JsonObject transpond = m.deepCopy();
                transpond.remove("transpond");
                msg.add("transpond", transpond);
            }
        }
        if (r.params.containsKey("audio_url"))
        {
            JsonObject audio = new JsonObject();
            audio.addProperty("audio_url", r.param("audio_url"));
            audio.addProperty("duration", r.intParam("audio_duration"));
            audio.addProperty("file_name", r.params.get("audio_name"));
            msg.add("audio", audio);
        }
        if (r.params.containsKey("images"))
        {
            JsonArray images = new JsonArray();
            for (String url : r.param("images").split(","))
            {
                images.add(url);
            }
            msg.add("images", images);
        }
        msg.addProperty("video_url", r.params.get("video_url"));
        msg.addProperty("video_thumb", r.params.get("video_thumb"));
        if (msg.get("content").isJsonNull() && !msg.has("audio") && !msg.has("images") && msg.get("video_url").isJsonNull())
        {
            throw new ApiFailure(400, "消息不能为空");
        }
        messages.add(msg);
        try
        {
            if (broker == null)
            {
                broker = new MqttClient(System.getProperty("ixvaren.mqtt.host", "tcp://127.0.0.1:1883"),
                        "api-server-" + UUID.randomUUID(), new MemoryPersistence());
            }
            if (!broker.isConnected())
            {
                broker.connect();
            }
            broker.publish(TOPIC_PREFIX + roomId, new Gson().toJson(msg).getBytes(StandardCharsets.UTF_8), 1, false);
        }
        catch (MqttException e)
        {
            // The message stays stored; watchers see it when they load the list.
            System.err.println("MQTT broker: " + e);
        }
        return msg;
    }

    /** The room as the app reads it: with its creator and whether the user has joined it. */
    JsonObject liveRoom(final JsonObject room, final int userId)
    {
        JsonObject answer = room.deepCopy();
        answer.add("creator", state.users.get(answer.remove("creator_id").getAsInt()));
        answer.addProperty("is_joined", state.liveRoomMembers.getOrDefault(room.get("id").getAsInt(), List.of()).contains(userId));
        return answer;
    }

    void close()
    {
        try
        {
            if (broker != null && broker.isConnected())
            {
                broker.disconnect();
            }
            if (broker != null)
            {
                broker.close();
            }
        }
        catch (MqttException e)
        {
            System.err.println("MQTT broker: " + e);
        }
    }
}
