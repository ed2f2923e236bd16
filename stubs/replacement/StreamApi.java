/*
 * Part of the replacement for the app's HTTP API server (see ApiServer): the "StreamApi" module
 * the app's StreamBiz calls (a live room's streams and their live status), answered from ApiState.
 */
package replacement;

import java.util.List;

public class StreamApi implements ApiModule
{
    private final ApiState state;

    public StreamApi(final ApiState state)
    {
        this.state = state;
    }

    @Override
    public Object answer(final String action, final ApiRequest r) throws ApiFailure
    {
        if (!action.equals("getStreamList"))
        {
            throw new ApiFailure(404, "没有这个接口：StreamApi/" + action);
        }
        state.signedIn(r);
        return state.liveStreams.getOrDefault(r.intParam("room_id"), List.of());
    }
}
