/*
 * Routes requests arriving at the Labrador server, handling one kind locally and passing the rest
 * to the scheduling handler it extends. A request to synchronize now fires the scheduler job named
 * "synchronize index" in group "DEFAULT" and answers at once, without waiting for the job to
 * finish. The add, update and remove trigger messages, and any message that is not a
 * LabradorMessage, go to the superclass. A LabradorMessage of any other kind gets an
 * unknown-message failure.
 */
package labrador.server;

import labrador.server.messaging.LabradorMessage;
import labrador.server.messaging.SynchronizeIndexAddTriggerMessage;
import labrador.server.messaging.SynchronizeIndexNowMessage;
import labrador.server.messaging.SynchronizeIndexRemoveTriggerMessage;
import labrador.server.messaging.SynchronizeIndexUpdateTriggerMessage;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.quartz.Scheduler;
import org.quartz.SchedulerException;

import pandorasbox.scheduling.server.SchedulingHandleRequestCallback;
import pandorasbox.scheduling.server.SchedulingServer;
import pandorasbox.simpleclientserver.messaging.FailureMessage;
import pandorasbox.simpleclientserver.messaging.Message;
import pandorasbox.simpleclientserver.messaging.SuccessMessage;
import pandorasbox.simpleclientserver.messaging.UnknownMessageFailureMessage;
import pandorasbox.simpleclientserver.server.Server;

/**
 * Handles any messages that are received by the Labrador server. In addition to the messages available in
 * {@link SchedulingServer}, this server supports {@link SynchronizeIndexNowMessage},
 * {@link SynchronizeIndexAddTriggerMessage}, {@link SynchronizeIndexUpdateTriggerMessage}, and
 * {@link SynchronizeIndexRemoveTriggerMessage}; everything else is delegated to the scheduling
 * handler.
 * 
 */
public class LabradorServerRequestHandler extends SchedulingHandleRequestCallback
{
    private static final Log log = LogFactory.getLog(LabradorServerRequestHandler.class);

    /*
     * (non-Javadoc)
     * 
     * @see
     * pandorasbox.scheduling.server.SchedulingHandleRequestCallback#handleMessage(pandorasbox.simpleclientserver.messaging.Message ,
     * pandorasbox.simpleclientserver.server.Server)
     */
    @Override
    public Message handleMessage(final Message request, final Server owningServer)
    {
        // The default reply stays in place for a LabradorMessage that matches none of the branches
        // below, so a new Labrador message type is reported as unknown until it gets its own
        // branch.
        Message result = new UnknownMessageFailureMessage(request);
        if(request instanceof LabradorMessage)
        {
            if(request instanceof SynchronizeIndexNowMessage)
            {
                try
                {
                    result = synchronizeIndexNow(owningServer);
                }
                catch(SchedulerException se)
                {
                    // A scheduler error becomes a failure reply instead of propagating, so the
                    // client always gets an answer.
                    result = new FailureMessage(se);
                }
            }
            else if(request instanceof SynchronizeIndexAddTriggerMessage)
            {
                // These trigger messages need no Labrador-specific handling here; the superclass
                // handler processes them unchanged.
                result = super.handleMessage(request, owningServer);
            }
            else if(request instanceof SynchronizeIndexUpdateTriggerMessage)
            {
                result = super.handleMessage(request, owningServer);
            }
            else if(request instanceof SynchronizeIndexRemoveTriggerMessage)
            {
                result = super.handleMessage(request, owningServer);
            }
        }
        else
        {
            // Anything that is not a Labrador message, such as status or stop requests, is left
            // entirely to the scheduling handler.
            result = super.handleMessage(request, owningServer);
        }
        return result;
    }

    protected Message synchronizeIndexNow(final Server owningServer) throws SchedulerException
    {
        log.debug("Received synchronize index now message");
        // Assumes the owning server is a SchedulingServer; any other server type fails with a
        // ClassCastException.
        Scheduler scheduler = ((SchedulingServer) owningServer).getScheduler();
        // The job must already be registered under this exact name and group, or the scheduler
        // reports an error that handleMessage turns into a failure reply.
        scheduler.triggerJob("synchronize index", "DEFAULT");
        // Success here means only that the job was triggered; synchronization and optimization run
        // later in the scheduled job.
        return new SuccessMessage("Index Synchronization Underway");
    }

}
