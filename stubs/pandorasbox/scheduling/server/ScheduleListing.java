/*
 * Stand-in for the outside pandorasbox library, which can't be had (see README.md).
 */
package pandorasbox.scheduling.server;

import java.io.Serializable;
import java.util.List;

/**
 * The jobs that a scheduler holds, each with its triggers.
 */
public class ScheduleListing implements Serializable
{
    private static final long serialVersionUID = 1L;

    private final List<JobListing> job_listing;

    public ScheduleListing(final List<JobListing> jobListing)
    {
        job_listing = jobListing;
    }

    public List<JobListing> getJobListing()
    {
        return job_listing;
    }

    @Override
    public String toString()
    {
        return job_listing.toString();
    }
}
