package cn.ixvaren.centerplatform.exceptions;

/**
 * The open platform could not be used: no sign-in of it is kept, or it refused the request.
 */
public class OPException extends Exception
{
    public OPException(final String message)
    {
        super(message);
    }

    public OPException(final String message, final Throwable cause)
    {
        super(message, cause);
    }
}
