/*
 * Part of the replacement for the app's HTTP API server (see ApiServer): the "LiveApi" module the
 * app's LiveBiz calls while broadcasting (start, pause, finish, heartbeat of a live video or live
 * room, by live_id), answered from ApiState: each call is recorded for the broadcast, and a live
 * room's streams take its status (3 live, 2 paused, 1 finished) as the watch room reads it.
 */
package replacement;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.List;

public class LiveApi implements ApiModule
{
    private final ApiState state;

    public LiveApi(final ApiState state)
    {
        this.state = state;
    }

    @Override
    public Object answer(final String action, final ApiRequest r) throws ApiFailure
    {
        int status;
        switch (action)
        {
            case "start":
                status = 3;
                break;
            case "pause":
                status = 2;
                break;
            case "finish":
                status = 1;
                break;
            case "heartbeat":
                status = 0;
                break;
            default:
                throw new ApiFailure(404, "没有这个接口：LiveApi/" + action);
        }
        state.signedIn(r);
        int liveId = r.intParam("live_id");
        JsonObject live = state.lives.computeIfAbsent(liveId, k -> new JsonObject());
        if (!live.has(action))
        {
            live.add(action, new JsonArray());
        }
        live.getAsJsonArray(action).add(System.currentTimeMillis());
        if (status > 0)
        {
            for (JsonObject stream : state.liveStreams.getOrDefault(liveId, List.of()))
            {
                stream.addProperty("live_status", status);
            }
        }
        return null;
    }
}
