/*
 * Part of the replacement for the app's HTTP API server (see ApiServer): the "VersionApi" module
 * LatestVersionHelper calls, answering the latest published version (ApiState.latestVersion) or
 * null when none is.
 */
package replacement;

public class VersionApi implements ApiModule
{
    private final ApiState state;

    public VersionApi(final ApiState state)
    {
        this.state = state;
    }

    @Override
    public Object answer(final String action, final ApiRequest r) throws ApiFailure
    {
        if (action.equals("latest"))
        {
            r.param("platform");
            return state.latestVersion.size() == 0 ? null : state.latestVersion;
        }
        throw new ApiFailure(404, "没有这个接口：VersionApi/" + action);
    }
}
