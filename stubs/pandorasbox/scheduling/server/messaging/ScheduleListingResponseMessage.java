/*
 * Stand-in for the outside pandorasbox library, which can't be had (see README.md).
 */
package pandorasbox.scheduling.server.messaging;

import pandorasbox.scheduling.server.ScheduleListing;
import pandorasbox.simpleclientserver.messaging.Message;

/**
 * Answers a {@link RequestScheduleListingMessage}.
 */
public class ScheduleListingResponseMessage implements Message
{
    private static final long serialVersionUID = 1L;

    private final ScheduleListing schedule_listing;

    public ScheduleListingResponseMessage(final ScheduleListing scheduleListing)
    {
        schedule_listing = scheduleListing;
    }

    public ScheduleListing getScheduleListing()
    {
        return schedule_listing;
    }

    @Override
    public String toString()
    {
        return "Schedule listing: " + schedule_listing;
    }
}
