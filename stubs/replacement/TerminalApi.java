/*
 * Part of the replacement for the app's HTTP API server (see ApiServer): the "TerminalApi" module
 * the app's TerminalBiz calls, answered from ApiState.
 */
package replacement;

public class TerminalApi implements ApiModule
{
    private final ApiState state;

    public TerminalApi(final ApiState state)
    {
        this.state = state;
    }

    @Override
    public Object answer(final String action, final ApiRequest r) throws ApiFailure
    {
        if (action.equals("getADConfig"))
        {
            return state.adConfig;
        }
        throw new ApiFailure(404, "没有这个接口：TerminalApi/" + action);
    }
}
