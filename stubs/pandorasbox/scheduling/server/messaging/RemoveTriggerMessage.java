/*
 * Stand-in for the outside pandorasbox library, which can't be had (see README.md).
 */
package pandorasbox.scheduling.server.messaging;

import org.quartz.Scheduler;
import org.quartz.SimpleTrigger;
import org.quartz.Trigger;

import pandorasbox.simpleclientserver.messaging.Message;

/**
 * Asks a scheduling server to unschedule a trigger, found by its name and group.
 */
public class RemoveTriggerMessage implements Message
{
    private static final long serialVersionUID = 1L;

    private Trigger trigger;

    public void setTriggerName(final String triggerName)
    {
        setTrigger(new SimpleTrigger(triggerName, Scheduler.DEFAULT_GROUP));
    }

    public void setTrigger(final Trigger trigger)
    {
        this.trigger = trigger;
    }

    public Trigger getTrigger()
    {
        return trigger;
    }

    @Override
    public String toString()
    {
        return "Remove trigger " + trigger.getFullName();
    }
}
