/*
 * Stand-in for the outside pandorasbox library, which can't be had (see README.md).
 */
package pandorasbox.scheduling.server.messaging;

/**
 * Asks a scheduling server to give the named trigger a new cron expression.
 */
public class CronUpdateTriggerMessage extends CronScheduleJobMessage
{
    private static final long serialVersionUID = 1L;

    @Override
    public String toString()
    {
        return "Update trigger " + getTrigger().getName() + " (" + getTrigger().getCronExpression() + ")";
    }
}
