/*
 * Declares the operations a command-line management tool offers on a labrador engine: adding and
 * removing monitored and blacklisted files, maintaining the index, searching, and reading or
 * setting the cap on aggregate search results.
 */
package labrador.management.commandline;

import labrador.commandline.CommandLineApplication;

public interface ManagementApplication extends CommandLineApplication {
	public void monitorFile(String filename);
	public void monitorsFile(String filename);
	public void unmonitorFile(String filename);
	public void blacklistFile(String filename);
	public void blacklistsFile(String filename);
	public void unblacklistFile(String filename);
	public void cleanIndex();
	public void synchronizeIndex();
	public void optimizeIndex();
	public void deleteIndex();
	public void search(String searchString);
	public int getMaxAggregateResults();
	public void setMaxAggregateResults(int maxAggregateSize);
}
