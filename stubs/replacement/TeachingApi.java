/*
 * Part of the replacement for the app's HTTP API server (see ApiServer): the "TeachingApi" module
 * the app's TeachingBiz calls (the live rooms), answered from ApiState.
 */
package replacement;

import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

public class TeachingApi implements ApiModule
{
    private final ApiState state;

    public TeachingApi(final ApiState state)
    {
        this.state = state;
    }

    @Override
    public Object answer(final String action, final ApiRequest r) throws ApiFailure
    {
        switch (action)
        {
            case "getLiveRoomList":
            {
                int me = state.signedIn(r).get("id").getAsInt();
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
            default:
                throw new ApiFailure(404, "没有这个接口：TeachingApi/" + action);
        }
    }

    /** The room as the app reads it: with its creator and whether the user has joined it. */
    JsonObject liveRoom(final JsonObject room, final int userId)
    {
        JsonObject answer = room.deepCopy();
        answer.add("creator", state.users.get(answer.remove("creator_id").getAsInt()));
        answer.addProperty("is_joined", state.liveRoomMembers.getOrDefault(room.get("id").getAsInt(), List.of()).contains(userId));
        return answer;
    }
}
