/*
 * Stand-in for the outside pandorasbox library, which can't be had (see README.md).
 */
package pandorasbox.scheduling.server.messaging;

import java.text.ParseException;

import org.quartz.CronTrigger;
import org.quartz.JobDetail;
import org.quartz.Scheduler;

import pandorasbox.simpleclientserver.messaging.Message;

/**
 * Asks a scheduling server to schedule a job with a cron trigger of group DEFAULT.
 */
public class CronScheduleJobMessage implements Message
{
    private static final long serialVersionUID = 1L;

    private CronTrigger trigger;
    private JobDetail job_detail;

    /**
     * @throws ParseException when the cron expression can't be parsed.
     */
    public void setTrigger(final String name, final String cronExpression) throws ParseException
    {
        trigger = new CronTrigger(name, Scheduler.DEFAULT_GROUP, cronExpression);
    }

    public CronTrigger getTrigger()
    {
        return trigger;
    }

    public void setJobDetail(final JobDetail jobDetail)
    {
        job_detail = jobDetail;
    }

    public JobDetail getJobDetail()
    {
        return job_detail;
    }

    @Override
    public String toString()
    {
        return "Schedule job with trigger " + trigger.getName() + " (" + trigger.getCronExpression() + ")";
    }
}
