package labrador.engine;

import java.io.File;
import java.util.List;

import labrador.search.SearchProvider;

import pandorasbox.dao.fscb.FscbDao;

/**
 * This interface exposes Labrador Engine functionality that an arbitrary Labrador Engine must
 * support.  This functionality includes arbitrary file management capabilities and efficient
 * searching.  One of the most critical aspects of an Engine is that it is thread-safe, which is
 * outside of the scope of this interface.  In general, <i>every</i> method in the Engine interface
 * has the notion of possible synchronizing out the outside world.  While this cannot be guaranteed
 * by EVERY implementation, it is critical to preserve state across service calls.
 * 
 *
 */
public interface Engine {
	/**
	 * Monitors the given file for changes at startup, and subsequently after the Engine has started up.
	 * @param file The file to be monitored.
	 */
	public void monitorFile(File file);
	/**
	 * Tests to see if the given file is already being monitored by the Engine.
	 * @param file The file to be tested.
	 * @return <code>true</code> if the file is being monitored, <code>false</code> if it is not.
	 */
	public boolean monitorsFile(File file);
	/**
	 * Unmonitors the given file from the Engine, presumably because of a changing array of interests.
	 * @param file The file to be tested.
	 */
	public void unmonitorFile(File file);
	/**
	 * Blacklists a file from the Engine indefinitely.  Completely ignores changes to
	 * the file on the filesystem.
	 * @param file The file to be blacklisted.
	 */
	public void blacklistFile(File file);
	/**
	 * Tests to see if the given file is blacklisted on the Engine.
	 * @param file The file to be tested.
	 * @return <code>true</code> if the file is blacklisted, <code>false</code> if it is not.
	 */
	public boolean blacklistsFile(File file);
	/**
	 * Unblacklists the given file from the Engine, allowing the Engine to again track changes in the file.
	 * Note that this only allows the listening service to take into account changes in the file,
	 * it does preserve the file's actual uptodate or outofdate status.  That is, if the file
     * changed on the file system while the file was blacklisted, those changes will not be tracked.
     * If the file is unblacklisted, subsequent changes will be tracked, but previous will be
     * forever lost.
	 * 
	 * @param file The file to be unblacklisted.
	 */
	public void unblacklistFile(File file);
	/**
	 * Clean the search index. This will remove files that match certain
	 * qualities (such as deletion, existence in the blacklist, etc.)
	 */
	public void cleanIndex();
	/**
	 * Synchronize the search index with the files currently being tracked.
	 * This will add all the files that we want in the index and remove the ones
	 * that we don't.
	 */
	public void synchronizeIndex();
	/**
	 * Optimizes the search index. This does <b>not</b> help the searching
	 * speed in any visible way, rather, this is just a coagulation of the
	 * entire index so that later searches speed up.
	 */
	public void optimizeIndex();
	/**
	 * Effectively <i>deletes</i> the index.  This is a distinct operation from cleaning,
	 * as it does not make any attempt to account for blacklist/FS availability and simply
	 * removes all elements of the existing index.  This method should only be used in situations
     * when a fresh start needs to occur, and cleaning the index is not viable.  Do not use this
     * method directly before syncronizing the index!
	 */
	public void deleteIndex();
	/**
	 * Searches the Engine for the term given, and returns a list of the corresponding results.
	 * @param term The search term to be used in the identification of results.
	 * @return A list of the results the Engine has processed.
	 */
	public List<Result> search(String term);
	/**
	 * Accessors for the DAO that loads and stores the file system change broadcaster and for the
	 * provider that owns the index; implementations call both on every file operation, so both
	 * must be set before any other method is used.
	 */
	public FscbDao getFscbDao();
	public void setFscbDao(FscbDao fscbDao);
	/**
	 * The search provider must be set before any index or search call, since those calls delegate
	 * to it.
	 */
	public SearchProvider getSearchProvider();
	public void setSearchProvider(SearchProvider searchProvider);
}
