/*
 * Part of the replacement for the app's HTTP API server (see ApiServer): the in-memory state all
 * modules share. Records are kept in the form the API answers with (the app's wire names).
 * Modules and seeding code use it holding its lock (ApiServer takes it around every answer).
 */
package replacement;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class ApiState
{
    /** Users by id: id, code, user_name and the profile fields the app sends and reads. */
    public final Map<Integer, JsonObject> users = new LinkedHashMap<>();
    public final Map<Integer, String> passwords = new HashMap<>();
    /** Organizations by id: id, name. */
    public final Map<Integer, JsonObject> organizations = new LinkedHashMap<>();
    /** Each user's organization ids in the order joined. */
    public final Map<Integer, List<Integer>> memberships = new HashMap<>();
    /** The app's access tokens, and the open platform's, to the user they stand for. */
    public final Map<String, Integer> tokens = new HashMap<>();
    public final Map<String, Integer> opTokens = new HashMap<>();
    /** The push client bound to each user (bindClient). */
    public final Map<Integer, String> pushClients = new HashMap<>();
    /** Registered phones by push client id: user_id, brand, type, alias. */
    public final Map<String, JsonObject> phoneClients = new HashMap<>();
    /** Sign-ins the user confirmed on the phone (QR and two-factor), by the code shown. */
    public final Map<String, JsonObject> loginConfirmations = new HashMap<>();
    /** Reports the app sends (push failures), each with its action and parameters. */
    public final List<JsonObject> logs = new ArrayList<>();
    /** News of the home page: id, title, url. */
    public final List<JsonObject> headlines = new ArrayList<>();
    /** Uploaded files by name, served at /files/name. */
    public final Map<String, byte[]> files = new HashMap<>();
    /** The notice center's title and logo, and the terminal's advertisement config. */
    public final JsonObject noticeCenter = new JsonObject();
    public final JsonObject adConfig = new JsonObject();
    /** The latest app version published: version_code, version_name, description, url, forced. */
    public final JsonObject latestVersion = new JsonObject();
    /** Live rooms (teaching spaces) by id: id, name, college, is_course, creator_id. */
    public final Map<Integer, JsonObject> liveRooms = new LinkedHashMap<>();
    /** The users who have joined each live room. */
    public final Map<Integer, List<Integer>> liveRoomMembers = new HashMap<>();
    /** Each user's one-step relations (user ids), and the private-letter group of each pair of users ("a-b"). */
    public final Map<Integer, List<Integer>> relations = new HashMap<>();
    public final Map<String, Integer> letterGroups = new HashMap<>();
    /**
     * The school's structure for the contacts: structs by id (id, name, find_type, parent_id), the
     * people in each (user ids), and whom each user follows.
     */
    public final Map<String, JsonObject> structs = new LinkedHashMap<>();
    public final Map<String, List<Integer>> structMembers = new HashMap<>();
    public final Map<Integer, List<Integer>> follows = new HashMap<>();
    /** The open platform's apps by the client app key they are offered to: app_name, logo, dept_name, entry_url, ctime. */
    public final Map<String, List<JsonObject>> opApps = new HashMap<>();
    /** Per live room: its interaction messages (as answered: id, uid, user_name, content, transpond,
     *  audio, images, video_url, video_thumb), teacher videos (id, title, url, thumb_url),
     *  coursewares (id, name, url) and streams (id, live_status, sampling_source, base_url, publish_name). */
    public final Map<Integer, List<JsonObject>> liveRoomMessages = new HashMap<>();
    public final Map<Integer, List<JsonObject>> liveRoomVideos = new HashMap<>();
    public final Map<Integer, List<JsonObject>> liveRoomCoursewares = new HashMap<>();
    public final Map<Integer, List<JsonObject>> liveStreams = new HashMap<>();
    /** Where a new live room's camera stream is published (the RTMP server's application). */
    public String rtmpBaseUrl = "rtmp://127.0.0.1:1935/live";
    /** What LiveApi heard of each broadcast, by live id: the times of each "start", "pause", "finish", "heartbeat". */
    public final Map<Integer, JsonObject> lives = new HashMap<>();
    private int lastId;

    public synchronized int newId()
    {
        return ++lastId;
    }

    public synchronized JsonObject addUser(final String code, final String name, final String password)
    {
        JsonObject user = new JsonObject();
        user.addProperty("id", newId());
        user.addProperty("code", code);
        user.addProperty("user_name", name);
        users.put(user.get("id").getAsInt(), user);
        passwords.put(user.get("id").getAsInt(), password);
        return user;
    }

    /** A struct of the contacts, under the parent (null: at the top), with its members. */
    public synchronized JsonObject addStruct(final String id, final String name, final String findType, final String parentId,
            final Integer... members)
    {
        JsonObject struct = new JsonObject();
        struct.addProperty("id", id);
        struct.addProperty("name", name);
        struct.addProperty("find_type", findType);
        struct.addProperty("parent_id", parentId);
        structs.put(id, struct);
        structMembers.put(id, new ArrayList<>(List.of(members)));
        return struct;
    }

    public synchronized JsonObject addOpApp(final String appKey, final String name, final String dept, final String entryUrl,
            final String ctime)
    {
        JsonObject app = new JsonObject();
        app.addProperty("app_name", name);
        app.addProperty("dept_name", dept);
        app.addProperty("entry_url", entryUrl);
        app.addProperty("ctime", ctime);
        opApps.computeIfAbsent(appKey, k -> new ArrayList<>()).add(app);
        return app;
    }

    public synchronized JsonObject addOrganization(final int id, final String name)
    {
        JsonObject org = new JsonObject();
        org.addProperty("id", id);
        org.addProperty("name", name);
        organizations.put(id, org);
        return org;
    }

    public synchronized void join(final int userId, final int orgId)
    {
        memberships.computeIfAbsent(userId, k -> new ArrayList<>()).add(orgId);
    }

    /** A live room of a college, created by the user, with its camera stream (not live), published as roomID at rtmpBaseUrl. */
    public synchronized JsonObject addLiveRoom(final String name, final String college, final boolean course, final int creatorId)
    {
        JsonObject room = new JsonObject();
        room.addProperty("id", newId());
        room.addProperty("name", name);
        room.addProperty("college", college);
        room.addProperty("is_course", course);
        room.addProperty("creator_id", creatorId);
        liveRooms.put(room.get("id").getAsInt(), room);
        JsonObject stream = new JsonObject();
        stream.addProperty("id", newId());
        stream.addProperty("live_status", 1);
        stream.addProperty("sampling_source", "camera");
        stream.addProperty("base_url", rtmpBaseUrl);
        stream.addProperty("publish_name", "room" + room.get("id").getAsInt());
        liveStreams.put(room.get("id").getAsInt(), new ArrayList<>(List.of(stream)));
        return room;
    }

    /** A new open-platform token for the user, as the open platform's sign-in gives. */
    public synchronized String grantOpToken(final int userId)
    {
        String token = UUID.randomUUID().toString();
        opTokens.put(token, userId);
        return token;
    }

    public JsonObject userByCode(final String code)
    {
        for (JsonObject user : users.values())
        {
            if (user.get("code").getAsString().equals(code))
            {
                return user;
            }
        }
        return null;
    }

    /** The user the request's token stands for. */
    public JsonObject signedIn(final ApiRequest request) throws ApiFailure
    {
        Integer id = request.token == null ? null : tokens.get(request.token);
        if (id == null)
        {
            throw new ApiFailure(401, "登录已失效，请重新登录");
        }
        return users.get(id);
    }

    /** The user with the organizations joined, in order. */
    public JsonObject withOrganizations(final JsonObject user)
    {
        JsonObject copy = user.deepCopy();
        JsonArray orgs = new JsonArray();
        for (int orgId : memberships.getOrDefault(user.get("id").getAsInt(), List.of()))
        {
            JsonObject org = organizations.get(orgId).deepCopy();
            org.addProperty("state", 1);
            orgs.add(org);
        }
        copy.add("organizations", orgs);
        return copy;
    }
}
