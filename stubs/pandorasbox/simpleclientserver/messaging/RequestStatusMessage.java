/*
 * Stand-in for the outside pandorasbox library, which can't be had (see README.md).
 */
package pandorasbox.simpleclientserver.messaging;

/**
 * Asks the server whether it runs, and on which port.
 */
public class RequestStatusMessage extends BasicMessage
{
    private static final long serialVersionUID = 1L;

    public RequestStatusMessage()
    {
        super("Request status");
    }
}
