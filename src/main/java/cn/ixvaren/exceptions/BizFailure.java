package cn.ixvaren.exceptions;

/**
 * The server answered and refused the request; the message is the server's.
 */
public class BizFailure extends ZYException
{
    public BizFailure(final String message)
    {
        super(message);
    }
}
