package cn.ixvaren.exceptions;

/**
 * A call that could not be completed: the server could not be reached or its answer not read.
 */
public class ZYException extends Exception
{
    public ZYException(final String message)
    {
        super(message);
    }

    /**
     * Carries the cause's message, which the app shows.
     */
    public ZYException(final Throwable cause)
    {
        super(cause.getMessage(), cause);
    }

    public ZYException(final String message, final Throwable cause)
    {
        super(message, cause);
    }
}
