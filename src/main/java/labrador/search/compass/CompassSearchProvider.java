package labrador.search.compass;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.util.LinkedList;
import java.util.List;

import labrador.engine.Result;
import labrador.engine.ResultImpl;
import labrador.search.SearchException;
import labrador.search.SearchProvider;

import org.compass.core.Compass;
import org.compass.core.CompassException;
import org.compass.core.CompassHits;
import org.compass.core.CompassSession;
import org.compass.core.CompassTransaction;
import org.compass.core.Resource;

public class CompassSearchProvider implements SearchProvider {
	/** An instance of compass used to do all of our searching. */
	private Compass compass;
	/**
	 * A variable that places an upper bound on the number of
	 * aggregate results that will be returned when the search
	 * methods are called.
	 */
	private int max_aggregate_results;
	/** An instance variable used to describe the active Compass session. */
	private CompassSession session_compass;
	/** An instance variable that wraps index access in a transaction. */
	private CompassTransaction transaction_compass;
	
	
	/**
	 * Creates a new <code>CompassSearchProvider</code> instance.
	 */
	public CompassSearchProvider() {
		super();

		// By default search returns every hit.
		setMaxAggregateResults(MAX_AGGREGATE_RESULTS_ALL);
	}
	
	
	/**
	 * @see labrador.search.SearchProvider#addFileToIndex(java.io.File)
	 */
	public void addFileToIndex(File file)
		throws IOException, SearchException {
		try {
			// Needs an open session, so initiateProviderServices must run first; until then the
			// session field is null.
			getCompassSession().save(
				createResource(file)
			);
		}
		catch(CompassException ce) {
			// The CompassException is kept as the cause so the provider's details are not lost.
			throw new SearchException(ce);
		}
	}

	
	/**
	 * @see labrador.search.SearchProvider#cleanIndex()
	 */
	public void cleanIndex() {
		// Asks the Compass index manager to create the index.
		getCompass().getSearchEngineIndexManager().createIndex();
	}
	
	
	/**
	 * This method does the actual work of creating a <code>Resource</code>
	 * instance from the <code>File</code> instance passed in on the method.
	 * 
	 * @param file The file to be written to a Compass <code>Resource</code> instance.
	 *
	 * @return Resource An instance created from the properties of the file and fed back to the caller. 
	 * @exception FileNotFoundException Thrown if the file is not found.
	 */
	protected Resource createResource(File file)
		throws FileNotFoundException {
		// The alias "codefile" must match the alias that removeFileFromIndex passes to delete.
		Resource result = getCompassSession().resourceFactory().createResource(
			"codefile"
		);
		
		// The absolute path is stored here, and removeFileFromIndex deletes by the same absolute
		// path.
		result.addProperty(
			"path", file.getAbsolutePath()
		);
		// The FileReader is opened here and is not closed in this method; a missing file throws
		// FileNotFoundException.
		result.addProperty(
			"code", new FileReader(file)
		);
		// File.lastModified returns 0 when the file does not exist or cannot be read.
		result.addProperty(
			"lastmodified", Long.valueOf(file.lastModified())
		);
		
		return result;
	}

	
	/**
	 *  @see labrador.search.SearchProvider#deleteIndex()
	 */
	public void deleteIndex() {
		getCompass().getSearchEngineIndexManager().deleteIndex();
	}
	
	
	/**
	 * Returns the configured or default <code>Compass</code> instance.
	 *
	 * @return Compass The default instance.
	 */
	public Compass getCompass() {
		return compass;
	}
	
	
	/**
	 * Returns the configured or default <code>CompassSession</code> instance.
	 *
	 * @return CompassSession The default instance.
	 */
	protected CompassSession getCompassSession() {
		return session_compass;
	}

	
	/**
	 * @see labrador.search.SearchProvider#getMaxAggregateResults()
	 */
	public int getMaxAggregateResults() {
		return max_aggregate_results;
	}

	
	/**
	 * Returns the configured or default <code>CompassTransaction</code> instance.
	 *
	 * @return CompassTransaction The default instance.
	 */
	protected CompassTransaction getCompassTransaction() {
		return transaction_compass;
	}
	
	
	/**
	 * Init the Compass implementation by opening the session and
	 * beginning a transaction on it.
	 */
	protected void initiateCompass() {
		// Opens a new session
		setCompassSession(getCompass().openSession());
		
		// Begin a transaction on the new session.
		setCompassTransaction(
			getCompassSession().beginTransaction()
		);
	}
	
	
	/**
	 * @see labrador.search.SearchProvider#initiateProviderServices()
	 */
	public void initiateProviderServices() {
		initiateCompass();
	}

	
	/**
	 * @see labrador.search.SearchProvider#optimizeIndex()
	 */
	public void optimizeIndex() {
		initiateProviderServices();
		
		// Optimizing is wrapped in its own session open and commit, so no session may already be
		// open when this is called.
		getCompass().getSearchEngineOptimizer().optimize();
		
		uninitiateProviderServices();
	}
	
	
	/**
	 * This method effectively deletes a resource from the search
	 * index by its alias and the absolute path of the file.
	 *
	 * @param file The file reference to remove.
	 */
	public void removeFileFromIndex(File file) {
		// The key is the absolute path, so a file indexed under a different path form will not
		// match.
		getCompassSession().delete(
			"codefile", file.getAbsolutePath()
		);
	}
	
	
	/**
	 * This is the primary searching function that should return a
	 * list of results that are effectively hyperlinked so that the
	 * user can click on them and be taken to the file itself.
	 *
	 * @param searchString The String data to be searched on.
	 *
	 * @return List An list of resulting file references.
	 */
	public List<Result> search(String searchString) {
		// A session opened earlier for indexing is kept, so that its own uninitiate commits and
		// closes it.
		CompassSession earlier_session = getCompassSession();
		CompassTransaction earlier_transaction = getCompassTransaction();
		
		// start a compass session so we can search
		initiateProviderServices();
		
		List<Result> result = new LinkedList<Result>();
		CompassHits hits = null;
		
		try {
			// find the resources we want based on the searchString
			hits = getCompassSession().find(searchString);
			
			// Set a limit on how many results to return
			int maxResults = getMaxAggregateResults() == MAX_AGGREGATE_RESULTS_ALL
				? hits.getLength()
				: hits.getLength() < getMaxAggregateResults()
					? hits.getLength()
					:  getMaxAggregateResults();
					
			// With a limit of 10, 25 hits give 10 results and 3 hits give 3; no limit returns every
			// hit.
			for (int i = 0 ; i < maxResults ; i++) {
				// grab what ever is in the hit i.e. the file
				Resource resource = hits.resource(i);
				result.add(
					new ResultImpl(resource.getValue("path"), hits.score(i))
				);
			}
		}
		finally {
			// The hits are closed before the commit and close in uninitiateProviderServices, even
			// when the query cannot be parsed.
			if (hits != null) {
				hits.close();
			}
			
			uninitiateProviderServices();
			setCompassSession(earlier_session);
			setCompassTransaction(earlier_transaction);
		}
		
		return result;
	}
	
	
	/**
	* Used to set the underlying compass instance that searches run against.
	 *
	 * @param compass The compass instance to use.
	 */
	public void setCompass(Compass compass) {
		this.compass = compass;
	}
	
	
	/**
	 * Used to set the underlying compass session instance that
	 * searches run against.
	 *
	 * @param session The session instance to use.
	 */
	protected void setCompassSession(CompassSession session) {
		session_compass = session;
	}
	
	
	/**
	 * Used to set the underlying compass transaction instance that
	 * searches run against.
	 *
	 * @param transaction The transaction instance to use.
	 */
	protected void setCompassTransaction(CompassTransaction transaction) {
		transaction_compass = transaction;
	}
	

	/**
	 * @see labrador.search.SearchProvider#setMaxAggregateResults(int)
	 */
	public void setMaxAggregateResults(int maxAggregateResults) {
		max_aggregate_results = maxAggregateResults;
	}
	
	
	/**
	 * Kills all facilities of the compass instance, the transaction
	 * and session alike. This is called whenever a search is completed
	 * so that we don't keep so much in memory as to cause a memory
	 * overflow.
	 */
	protected void uninitiateCompass() {
		// The transaction is committed before the session is closed so that pending saves and
		// deletes are written.
		getCompassTransaction().commit();
		getCompassSession().close();
	}
	
	
	/**
	 * @see labrador.search.SearchProvider#uninitiateProviderServices()
	 */
	public void uninitiateProviderServices() {
		uninitiateCompass();
	}

	
	/**
	 * @see labrador.search.SearchProvider#updateFileInIndex(java.io.File)
	 */
	public void updateFileInIndex(File file)
		throws IOException, SearchException {
		try {
			// This saves the resource the same way addFileToIndex does; there is no separate
			// remove step.
			getCompassSession().save(
				createResource(file)
			);
		}
		catch(CompassException ce) {
			throw new SearchException(ce);
		}
	}
}
