package labrador.server.messaging;

import java.text.ParseException;

import org.quartz.JobDetail;

import pandorasbox.scheduling.server.messaging.CronScheduleJobMessage;

/**
 * Add a cron trigger to synchronize the index.
 */
public class SynchronizeIndexAddTriggerMessage extends CronScheduleJobMessage implements LabradorMessage
{
    /**
     * Shares its serialVersionUID with SynchronizeIndexRemoveTriggerMessage; the value only has to
     * stay fixed for this class across builds.
     */
    private static final long serialVersionUID = -5534099582997579452L;
    
    /**
     * Initializes a new instance of the SynchronizeIndexAddTriggerMessage
     * class.
     */
    public SynchronizeIndexAddTriggerMessage()
    {
        // Leaves trigger and job detail unset, so a caller using this constructor must set both
        // before sending.
        super();
    }
    
    
    /**
     * Constructs an SynchronizeIndexAddTriggerMessage, which will add a cron
     * schedule trigger to synchronize the index.
     * @param triggerName The trigger name.
     * @param cronExpression The cron expression.
     * @param synchronizeIndexJobDetail The proper JobDetail object for the job
     * this trigger calls.
     * @throws ParseException If cronExpression cannot be parsed.
     */
    public SynchronizeIndexAddTriggerMessage(String triggerName,
            String cronExpression, JobDetail synchronizeIndexJobDetail)
            throws ParseException
    {
        super();
        // Trigger comes first, since a cron expression that fails to parse throws ParseException
        // and the job detail is then never set.
        this.setTrigger(triggerName, cronExpression);
        this.setJobDetail(synchronizeIndexJobDetail);
    }
}
