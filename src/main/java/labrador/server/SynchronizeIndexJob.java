/*
 * Scheduled job that builds a fresh engine on each run, synchronizes its index and then optimizes
 * it.
 */
package labrador.server;

import labrador.engine.Engine;
import labrador.engine.EngineBuilder;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.quartz.Job;
import org.quartz.JobExecutionContext;
import org.quartz.JobExecutionException;

public class SynchronizeIndexJob implements Job
{
    private static Log log = LogFactory.getLog(SynchronizeIndexJob.class);

    /*
     * (non-Javadoc)
     * 
     * @see org.quartz.Job#execute(org.quartz.JobExecutionContext)
     */
    @Override
    public void execute(final JobExecutionContext context) throws JobExecutionException
    {
        // The job data must carry an EngineBuilder under the key "engine builder"; the merged map
        // combines job and trigger data, with trigger entries taking precedence.
        EngineBuilder engine_builder = (EngineBuilder) context.getMergedJobDataMap().get("engine builder");
        Engine engine = engine_builder.createEngine();
        engine.synchronizeIndex();
        log.info("Synchronizatyion Complete. Beginning Optimization.");
        // Runs only after synchronization returns normally; an exception from synchronizeIndex
        // skips the optimization.
        engine.optimizeIndex();
        log.info("Optimization Complete.");
    }

}
