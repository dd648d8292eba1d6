package labrador.server.messaging;

import java.text.ParseException;

import org.quartz.JobDetail;

import pandorasbox.scheduling.server.messaging.CronUpdateTriggerMessage;

/**
 * Adjust the cron expression of the index synchronization trigger by
 * specifying the trigger name and the new cron expression.
 */
public class SynchronizeIndexUpdateTriggerMessage extends
        CronUpdateTriggerMessage implements LabradorMessage
{
    /**
     * Kept fixed so serialized update messages still deserialize after this class changes.
     */
    private static final long serialVersionUID = 7317302633267134022L;
    
    
    /**
     * Initializes a new instance of the SynchronizeIndexUpdateTriggerMessage
     * class.
     */
    public SynchronizeIndexUpdateTriggerMessage()
    {
        // Trigger and job detail stay unset until the setters are called.
        super();
    }
    
    
    /**
     * Constructs an SynchronizeIndexUpdateTriggerMessage.
     * @param triggerName The trigger name.
     * @param cronExpression The new cron expression.
     * @param synchronizeIndexJobDetail The proper JobDetail object for the job
     * this trigger calls.
     * @throws ParseException If cronExpression cannot be parsed.
     */
    public SynchronizeIndexUpdateTriggerMessage(String triggerName,
            String cronExpression, JobDetail synchronizeIndexJobDetail)
            throws ParseException
    {
        super();
        // Trigger is set before the job detail; a bad cron expression throws here and the job
        // detail is never set.
        this.setTrigger(triggerName, cronExpression);
        this.setJobDetail(synchronizeIndexJobDetail);
    }
}
