/*
 * Stand-in for the outside pandorasbox library, which can't be had (see README.md).
 */
package pandorasbox.scheduling.server;

import java.io.Serializable;
import java.util.List;

/**
 * One job of a {@link ScheduleListing}, with its triggers.
 */
public class JobListing implements Serializable
{
    private static final long serialVersionUID = 1L;

    private final String name;
    private final String group;
    private final List<TriggerListing> trigger_listing;

    public JobListing(final String name, final String group, final List<TriggerListing> triggerListing)
    {
        this.name = name;
        this.group = group;
        trigger_listing = triggerListing;
    }

    public String getName()
    {
        return name;
    }

    public String getGroup()
    {
        return group;
    }

    public List<TriggerListing> getTriggerListing()
    {
        return trigger_listing;
    }

    @Override
    public String toString()
    {
        return name + " :: " + group + " " + trigger_listing;
    }
}
