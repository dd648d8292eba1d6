/*
 * Stand-in for the outside pandorasbox library, which can't be had (see README.md).
 */
package pandorasbox.scheduling.server.messaging;

import pandorasbox.simpleclientserver.messaging.BasicMessage;

/**
 * Asks a scheduling server for its jobs and triggers.
 */
public class RequestScheduleListingMessage extends BasicMessage
{
    private static final long serialVersionUID = 1L;

    public RequestScheduleListingMessage()
    {
        super("Request schedule listing");
    }
}
