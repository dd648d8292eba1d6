package labrador.search;

import java.io.File;
import java.io.IOException;
import java.util.List;

import labrador.engine.Result;

/**
 * This class establishes the common interface for any search provider.  It is
 * important to note that the initiate and uninitiate services is a noop
 * provision to help the search process move along.
 *
 */
public interface SearchProvider {
	/** Variable that determines that there is no max size on the number of aggregate results. */
	public static final int MAX_AGGREGATE_RESULTS_ALL = -1;

	
	/**
	 * This method converts a <code>File</code> object into a vector object
	 * and adds it to the underlying search engine facility of the search
	 * provider.
	 *
	 * @param file A <code>File</code> object that the calling method wants
	 *             to be indexed.
	 *
	 * @throws IOException Thrown if an input or output exception occurs.
	 * @throws SearchException Thrown if a search support exception occurs.
	 */
	public void addFileToIndex(File file)
		throws IOException, SearchException;
	
	
	/**
	 * This method resets the search index so that it starts out
	 * empty and can be built up again.
	 *
	 * @throws IOException Thrown if an input or output exception occurs.
	 * @throws SearchException Thrown if a search support exception occurs.
	 */
	public void cleanIndex()
		throws IOException, SearchException;
	
	
	/**
	 * This method effectively deletes the entire search index
	 * all at once.
	 *
	 * @throws IOException Thrown if an input or output exception occurs.
	 * @throws SearchException Thrown if a search support exception occurs.
	 */
	public void deleteIndex()
		throws IOException, SearchException;
	
	
	/**
	 * Returns the current limits on aggregate results on a search.
	 *
	 * @return An integer value expressing the limit on the number of
	 *         results aggregated by the search engine.
	 */
	public int getMaxAggregateResults();
	
	
	/**
	 * This method is used to process any provider-specific
	 * startup functionality required before commencing the
	 * provider operations.
	 *
	 * @throws IOException Thrown if an input or output exception occurs.
	 * @throws SearchException Thrown if a search support exception occurs.
	 */
	public void initiateProviderServices()
		throws IOException, SearchException;
	
	
	/**
	 * Depending on the search provider, this method will
	 * effectively optimize the search index.
	 *
	 * @throws SearchException Thrown if a search support exception occurs.
	 * @throws IOException Thrown if an input or output exception occurs.
	 */
	public void optimizeIndex()
		throws SearchException, IOException;
	
	
	/**
	 * This method removes a single file reference from the underlying
	 * search index of the search provider.
	 *
	 * @param file A <code>File</code> instance that the calling method wants
	 *             to be removed from the index.
	 *
	 * @throws IOException Thrown if an input or output exception occurs.
	 * @throws SearchException Thrown if a search support exception occurs.
	 */
	public void removeFileFromIndex(File file)
		throws IOException, SearchException;
	
	
	/**
	 * Returns the list of search results base on the entered search string.
	 *
	 * @param searchString The incoming data string that the user wants to search on.
	 *
	 * @return List A list of search results.
	 *
	 * @throws IOException A lower level physical IO exception.
	 * @throws SearchException An exception described by the search provider.
	 */
	public List<Result> search(String searchString)
		throws IOException, SearchException;
	
	
	/**
	 * Defines an upper bound limit on the aggregate number of results
	 * returned by search commands.  Default is <code>MAX_AGGREGATE_RESULTS_ALL</code>.
	 *
	 * @param maxAggregateResults The value to set as the upper bound on the
	 *                            aggregate number of results.
	 *
	 * @see labrador.search.SearchProvider#MAX_AGGREGATE_RESULTS_ALL
	 */
	public void setMaxAggregateResults(int maxAggregateResults);
	
	
	/**
	 * This method is used to process any provider-specific
	 * shutdown functionality required after commencing the
	 * provider operations.
	 *
	 * @throws IOException Thrown if an input or output exception occurs.
	 * @throws SearchException Thrown if a search support exception occurs.
	 */
	public void uninitiateProviderServices()
		throws IOException, SearchException;
	
	
	/**
	 * On an individual file basis, removes and then inserts the file
	 * in an effort to re-index the file into the searching facilities of the
	 * search provider.
	 *
	 * @param file The file to be re-indexed.
	 *
	 * @exception IOException An input or output exception occurred.
	 * @exception SearchException A searching facility exception occurred.
	 */
	public void updateFileInIndex(File file)
		throws IOException, SearchException;
}
