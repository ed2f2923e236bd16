/*
 * Part of the replacement for the app's HTTP API server (see ApiServer): a refusal, answered as
 * {"code": code, "msg": message}.
 */
package replacement;

public class ApiFailure extends Exception
{
    public final int code;

    public ApiFailure(final int code, final String message)
    {
        super(message);
        this.code = code;
    }
}
