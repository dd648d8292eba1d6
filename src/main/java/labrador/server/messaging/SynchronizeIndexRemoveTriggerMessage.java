package labrador.server.messaging;

import org.quartz.SimpleTrigger;

import pandorasbox.scheduling.server.messaging.RemoveTriggerMessage;

/**
 * Remove a cron trigger to synchronize the index.
 */
public class SynchronizeIndexRemoveTriggerMessage extends
        RemoveTriggerMessage implements LabradorMessage
{
    /**
     * Same value as SynchronizeIndexAddTriggerMessage; the two classes are unrelated, so the
     * shared number has no effect.
     */
    private static final long serialVersionUID = -5534099582997579452L;
    
    
    /**
     * Initializes a new instance of the SynchronizeIndexRemoveTriggerMessage
     * class.
     */
    public SynchronizeIndexRemoveTriggerMessage()
    {
        super();
    }
    
    
    /**
     * Constructs an SynchronizeIndexRemoveTriggerMessage.
     * @param triggerName The trigger name.
     */
    public SynchronizeIndexRemoveTriggerMessage(String triggerName)
    {
        super();
        // Routes through the override below, so the trigger name becomes a SimpleTrigger rather
        // than a plain name.
        this.setTriggerName(triggerName);
    }
    
    
    /* (non-Javadoc)
     * @see pandorasbox.scheduling.server.messaging.RemoveTriggerMessage#
     * setTriggerName(java.lang.String)
     */
    @Override
    public void setTriggerName(String triggerName)
    {
        // The trigger exists only to carry its name and the "DEFAULT" group, so removal matches
        // triggers in that group only.
        this.setTrigger(new SimpleTrigger(triggerName, "DEFAULT"));
    }
}
