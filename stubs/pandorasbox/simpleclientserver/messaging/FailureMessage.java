/*
 * Stand-in for the outside pandorasbox library, which can't be had (see README.md).
 */
package pandorasbox.simpleclientserver.messaging;

/**
 * Answers a request that failed.
 */
public class FailureMessage extends BasicMessage
{
    private static final long serialVersionUID = 1L;

    public FailureMessage(final Throwable cause)
    {
        this("Failure: " + cause);
    }

    protected FailureMessage(final String text)
    {
        super(text);
    }
}
