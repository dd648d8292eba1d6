/*
 * Stand-in for the outside pandorasbox library, which can't be had (see README.md).
 */
package pandorasbox.simpleclientserver.messaging;

/**
 * Answers a request that the server does not know.
 */
public class UnknownMessageFailureMessage extends FailureMessage
{
    private static final long serialVersionUID = 1L;

    public UnknownMessageFailureMessage(final Message request)
    {
        super("Failure: unknown message: " + request);
    }
}
