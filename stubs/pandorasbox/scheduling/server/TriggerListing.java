/*
 * Stand-in for the outside pandorasbox library, which can't be had (see README.md).
 */
package pandorasbox.scheduling.server;

import java.io.Serializable;
import java.util.Date;

/**
 * One trigger of a {@link JobListing}, with the time it fires next.
 */
public class TriggerListing implements Serializable
{
    private static final long serialVersionUID = 1L;

    private final String name;
    private final String group;
    private final Date fire_time;

    public TriggerListing(final String name, final String group, final Date fireTime)
    {
        this.name = name;
        this.group = group;
        fire_time = fireTime;
    }

    public String getName()
    {
        return name;
    }

    public String getGroup()
    {
        return group;
    }

    public Date getFireTime()
    {
        return fire_time;
    }

    @Override
    public String toString()
    {
        return name + " :: " + group + " (" + fire_time + ")";
    }
}
