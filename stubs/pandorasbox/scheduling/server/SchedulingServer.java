/*
 * Stand-in for the outside pandorasbox library, which can't be had (see README.md).
 */
package pandorasbox.scheduling.server;

import java.util.Properties;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.quartz.Scheduler;
import org.quartz.SchedulerException;
import org.quartz.impl.StdSchedulerFactory;

import pandorasbox.simpleclientserver.server.Server;

/**
 * A server that runs a Quartz scheduler while it runs, and shuts it down when it stops.
 */
public class SchedulingServer extends Server
{
    private static final Log log = LogFactory.getLog(SchedulingServer.class);

    private Scheduler scheduler;

    @Override
    public void start()
    {
        Properties settings = new Properties();
        settings.setProperty("org.quartz.scheduler.instanceName", "SchedulingServer");
        settings.setProperty("org.quartz.scheduler.skipUpdateCheck", "true");
        settings.setProperty("org.quartz.threadPool.class", "org.quartz.simpl.SimpleThreadPool");
        settings.setProperty("org.quartz.threadPool.threadCount", "1");
        try
        {
            scheduler = new StdSchedulerFactory(settings).getScheduler();
            scheduler.start();
        }
        catch(SchedulerException se)
        {
            log.error("Could not start the scheduler: " + se);
            return;
        }
        super.start();
        if(!isRunning())
        {
            shutdownScheduler();
        }
    }

    /**
     * Stops listening, then waits for a running job to end before the scheduler shuts down.
     */
    @Override
    public void stop()
    {
        super.stop();
        shutdownScheduler();
    }

    private void shutdownScheduler()
    {
        try
        {
            scheduler.shutdown(true);
        }
        catch(SchedulerException se)
        {
            log.error("Could not shut down the scheduler: " + se);
        }
    }

    public Scheduler getScheduler()
    {
        return scheduler;
    }
}
