/*
 * Stand-in for the outside pandorasbox library, which can't be had (see README.md).
 */
package pandorasbox.scheduling.server;

import java.util.ArrayList;
import java.util.List;

import org.quartz.CronTrigger;
import org.quartz.JobDetail;
import org.quartz.Scheduler;
import org.quartz.SchedulerException;
import org.quartz.Trigger;

import pandorasbox.scheduling.server.messaging.CronScheduleJobMessage;
import pandorasbox.scheduling.server.messaging.CronUpdateTriggerMessage;
import pandorasbox.scheduling.server.messaging.RemoveTriggerMessage;
import pandorasbox.scheduling.server.messaging.RequestScheduleListingMessage;
import pandorasbox.scheduling.server.messaging.ScheduleListingResponseMessage;
import pandorasbox.simpleclientserver.messaging.BasicMessage;
import pandorasbox.simpleclientserver.messaging.FailureMessage;
import pandorasbox.simpleclientserver.messaging.Message;
import pandorasbox.simpleclientserver.messaging.RequestStatusMessage;
import pandorasbox.simpleclientserver.messaging.StopServerMessage;
import pandorasbox.simpleclientserver.messaging.SuccessMessage;
import pandorasbox.simpleclientserver.messaging.UnknownMessageFailureMessage;
import pandorasbox.simpleclientserver.server.HandleRequestCallback;
import pandorasbox.simpleclientserver.server.Server;

/**
 * Answers the requests of a {@link SchedulingServer}: scheduling, rescheduling and unscheduling
 * cron triggers, listing the schedule, the server's status, and stopping the server.
 */
public class SchedulingHandleRequestCallback implements HandleRequestCallback
{
    public Message handleMessage(final Message request, final Server owningServer)
    {
        try
        {
            if(request instanceof CronScheduleJobMessage)
            {
                JobDetail job = ((CronScheduleJobMessage) request).getJobDetail();
                CronTrigger trigger = ((CronScheduleJobMessage) request).getTrigger();
                Scheduler scheduler = getScheduler(owningServer);
                trigger.setJobName(job.getName());
                trigger.setJobGroup(job.getGroup());
                if(request instanceof CronUpdateTriggerMessage)
                {
                    if(scheduler.rescheduleJob(trigger.getName(), trigger.getGroup(), trigger) == null)
                    {
                        throw new SchedulerException("No trigger " + trigger.getFullName());
                    }
                }
                else if(scheduler.getJobDetail(job.getName(), job.getGroup()) == null)
                {
                    scheduler.scheduleJob(job, trigger);
                }
                else
                {
                    scheduler.scheduleJob(trigger);
                }
                return new SuccessMessage(request.toString());
            }
            if(request instanceof RemoveTriggerMessage)
            {
                Trigger trigger = ((RemoveTriggerMessage) request).getTrigger();
                if(!getScheduler(owningServer).unscheduleJob(trigger.getName(), trigger.getGroup()))
                {
                    throw new SchedulerException("No trigger " + trigger.getFullName());
                }
                return new SuccessMessage(request.toString());
            }
            if(request instanceof RequestScheduleListingMessage)
            {
                return new ScheduleListingResponseMessage(listSchedule(getScheduler(owningServer)));
            }
        }
        catch(SchedulerException se)
        {
            return new FailureMessage(se);
        }
        if(request instanceof RequestStatusMessage)
        {
            return new BasicMessage("Server running on port " + owningServer.getPort());
        }
        if(request instanceof StopServerMessage)
        {
            owningServer.stop();
            return new SuccessMessage("Server on port " + owningServer.getPort() + " stopped");
        }
        return new UnknownMessageFailureMessage(request);
    }

    private Scheduler getScheduler(final Server owningServer)
    {
        return ((SchedulingServer) owningServer).getScheduler();
    }

    private ScheduleListing listSchedule(final Scheduler scheduler) throws SchedulerException
    {
        List<JobListing> jobs = new ArrayList<JobListing>();
        for(String group : scheduler.getJobGroupNames())
        {
            for(String name : scheduler.getJobNames(group))
            {
                List<TriggerListing> triggers = new ArrayList<TriggerListing>();
                for(Trigger trigger : scheduler.getTriggersOfJob(name, group))
                {
                    triggers.add(new TriggerListing(trigger.getName(), trigger.getGroup(), trigger.getNextFireTime()));
                }
                jobs.add(new JobListing(name, group, triggers));
            }
        }
        return new ScheduleListing(jobs);
    }
}
