/*
 * Stand-in for the outside pandorasbox library, which can't be had (see README.md).
 */
package pandorasbox.simpleclientserver.messaging;

/**
 * Asks the server to stop.
 */
public class StopServerMessage extends BasicMessage
{
    private static final long serialVersionUID = 1L;

    public StopServerMessage()
    {
        super("Stop server");
    }
}
