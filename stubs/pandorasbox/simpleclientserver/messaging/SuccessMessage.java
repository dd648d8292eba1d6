/*
 * Stand-in for the outside pandorasbox library, which can't be had (see README.md).
 */
package pandorasbox.simpleclientserver.messaging;

/**
 * Answers a request that was carried out.
 */
public class SuccessMessage extends BasicMessage
{
    private static final long serialVersionUID = 1L;

    public SuccessMessage(final String text)
    {
        super("Success: " + text);
    }
}
