package labrador.search.lucene;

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

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.lucene.analysis.Analyzer;
import org.apache.lucene.document.DateTools;
import org.apache.lucene.document.Document;
import org.apache.lucene.document.Field;
import org.apache.lucene.index.CorruptIndexException;
import org.apache.lucene.index.IndexReader;
import org.apache.lucene.index.IndexWriter;
import org.apache.lucene.index.Term;
import org.apache.lucene.queryParser.ParseException;
import org.apache.lucene.queryParser.QueryParser;
import org.apache.lucene.search.Hits;
import org.apache.lucene.search.IndexSearcher;
import org.apache.lucene.search.Query;
import org.apache.lucene.search.Searcher;
import org.apache.lucene.store.Directory;
import org.apache.lucene.store.LockObtainFailedException;

/**
 * This class defines a facility around the Lucene indexing facilities of
 * Labrador. It eliminates as much of the replicated code between
 * implementations as possible, and where it cannot, it forces it onto
 * the child classes.  This is in support of the object-oriented principle
 * of code reuse via inheritance.
 *
 */
public abstract class LuceneSearchProviderBase implements SearchProvider {
	/** The diagnostic logger used to emit output. */
	private static Log log = LogFactory.getLog(LuceneSearchProviderBase.class);

	/** The analyzer that does all of our tokenization. */
	private Analyzer analyzer;
	/** The source from which our hits come. */
	private Directory directory;
	/** The IndexWriter used to update the index. */
	private IndexWriter index_writer;
	/**
	 * A variable that places an upper bound on the number of
	 * aggregate results that will be returned when the search
	 * methods are called.
	 */
	private int max_aggregate_results;

	
	/**
	 * Creates a new <code>LuceneSearchProviderBase</code> instance.
	 */
	public LuceneSearchProviderBase() {
		super();
		
		// There is no limit on search results by default.
		setMaxAggregateResults(MAX_AGGREGATE_RESULTS_ALL);
	}
	
	
	/**
	 * @see labrador.search.SearchProvider#addFileToIndex(java.io.File)
	 */
	public void addFileToIndex(File file)
			throws IOException, SearchException {
		try {
			indexFile(file);
		}
		catch(CorruptIndexException cie) {
			// Logged at info level and rethrown with the original exception as the cause.
			log.info("Caught ["+cie+"] rethrowing.");
			throw new SearchException(cie);
		}
	}

	
	/**
	 * @see labrador.search.SearchProvider#cleanIndex()
	 */
	public abstract void cleanIndex()
		throws IOException, SearchException;
	
	
	/**
	 * This method effectively creates and returns a new <code>Directory</code>
	 * instance. However, this is left to the use to implement and this method
	 * should be overridden by any subclass contract in order to fulfill the
	 * requirements of the indexing operations.
	 * 
	 * @return Directory The new <code>Directory</code> instance.
	 * @exception IOException An input or output exception occurred.
	 */
	protected abstract Directory createDirectory()
		throws IOException;
	

	/**
	 * This method effectively builds up a new lucene <code>Document</code>
	 * instance based on a file system based instance of the file.
	 *
	 * @param filePath The string-path to the physical file on the file system.
	 *
	 * @return Document A new <code>Document</code> instance.
	 *
	 * @exception FileNotFoundException The file could not be opened for reading.
	 */
	protected Document createDocument(String filePath)
		throws FileNotFoundException {
		File file = new File(filePath);
		Document result = new Document();
		
		// The path is untokenized so that unindexFile can match it exactly as a Term; both places
		// must use File.getPath.
		result.add(
			new Field(
				"path",
				file.getPath(),
				Field.Store.YES,
				Field.Index.UN_TOKENIZED
			)
		);
		
		// Minute resolution stores the time as a sortable string of year, month, day, hour and
		// minute.
		result.add(
			new Field(
				"modified",
				DateTools.timeToString(
					file.lastModified(),
					DateTools.Resolution.MINUTE
				),
				Field.Store.YES,
				Field.Index.UN_TOKENIZED
			)
		);
		
		// A Reader-based field is tokenized but not stored, so "code" is searchable but cannot be
		// read back from hits.
		result.add(
			new Field(
				"code",
				new FileReader(file)
			)
		);
		
		return result;
	}


	/**
	 *  @see labrador.search.SearchProvider#deleteIndex()
	 */
	public abstract void deleteIndex()
		throws IOException;
	
	
	/**
	 * Returns the configured or default <code>Analyzer</code> instance.
	 *
	 * @return Analyzer The default instance.
	 */
	public Analyzer getAnalyzer() {
		return analyzer;
	}
	
	
	/**
	 * Returns the configured or default <code>Directory</code> instance. The
	 * <code>Directory</code> defines the location where documents to be
	 * retrieved are contained.
	 *
	 * @return Directory The default instance.
	 */
	public Directory getDirectory() {
		return directory;
	}
	
	
	/**
	 * Returns the configured or default <code>IndexWriter</code> instance.
	 *
	 * @return IndexWriter The default instance.
	 */
	protected IndexWriter getIndexWriter() {
		return index_writer;
	}

	
	/**
	 * @see labrador.search.SearchProvider#getMaxAggregateResults()
	 */
	public int getMaxAggregateResults() {
		return max_aggregate_results;
	}

	
	/**
	 * A method that describes the process of indexing a new file into the
	 * index that is maintained by this class for <code>lucene</code> provider.
	 *
	 * @param file The new <code>File</code> reference that will be indexed.
	 *
	 * @exception CorruptIndexException A corrupt index has occured.
	 * @exception IOException An input or output exception occured.
	 * @exception FileNotFoundException The file could not be opened for reading.
	 */
	protected void indexFile(File file) 
		throws CorruptIndexException, IOException, FileNotFoundException {
		// The writer exists only between initiateProviderServices and uninitiateProviderServices;
		// outside that window it is null.
		getIndexWriter().addDocument(createDocument(file.getPath()));
	}
	
	
	/**
	 * @see labrador.search.SearchProvider#initiateProviderServices()
	 */
	public void initiateProviderServices()
		throws IOException, SearchException {
		try {
			setDirectory(
				createDirectory()
			);
			// false turns autoCommit off, so changes are seen once the writer closes; a missing
			// index is created.
			setIndexWriter(
				new IndexWriter(
					getDirectory(),
					false,
					getAnalyzer()
				)
			);
		}
		catch(CorruptIndexException cie) {
			log.info("Caught ["+cie+"] rethrowing.");
			throw new SearchException(cie);
		}
		catch(LockObtainFailedException lofe) {
			log.info("Caught ["+lofe+"] rethrowing.");
			throw new SearchException(lofe);
		}
	}

	
	/**
	 * @see labrador.search.SearchProvider#optimizeIndex()
	 */
	public void optimizeIndex()
		throws SearchException, IOException {
		try {
			initiateProviderServices();
			getIndexWriter().optimize();
			uninitiateProviderServices();
		}
		catch(CorruptIndexException cie) {
			log.info("Caught ["+cie+"] rethrowing.");
			throw new SearchException(cie);
		}
	}
	
	
	/**
	 * This method reacts to a removal event that indicates a file was removed
	 * from the file system. This must be reflected in our index.
	 *
	 *
	 * @param file The new <code>File</code> reference that will be removed from the index.
	 *
	 * @exception SearchException A searching facility exception occurred.
	 * @exception IOException An input or output exception occured.
	 */
	public void removeFileFromIndex(File file)
		throws SearchException, IOException {
		try {
			unindexFile(file);
		}
		catch(CorruptIndexException cie) {
			log.info("Caught ["+cie+"] rethrowing.");
			throw new SearchException(cie);
		}
	}

	
	/**
	 * @see labrador.search.SearchProvider#search(java.lang.String)
	 */
	public List<Result> search(String searchString)
		throws IOException, SearchException {
		List<Result> results = null;
		IndexReader reader = null;
		
		try {
			results = new LinkedList<Result>();
			
			// Reuses the writer's directory when one is open and creates one otherwise.
			if(getDirectory() == null) {
				setDirectory(
					createDirectory()
				);
			}
			
			// Create a new index based reader instance.
			reader = IndexReader.open(
				getDirectory()
			);
	
			// Create a new searcher that searches over this reader.
			Searcher searcher = new IndexSearcher(
				reader
			);
			
			// Produce the system Query describing the search terms.
			Query query = new QueryParser("code", getAnalyzer()).parse(searchString);
	
			// Get the aggregate hits.
			Hits hits = searcher.search(query);
			
			// Set a limit on how many results to return
			int maxResults = getMaxAggregateResults() == MAX_AGGREGATE_RESULTS_ALL
				? hits.length()
				: hits.length() < getMaxAggregateResults()
					? hits.length()
					:  getMaxAggregateResults();
					
			// Loop over them now grabbing a hold of the individual hits.
			for (int i = 0 ; i < maxResults ; i++) {
				// With a limit of 10, 25 hits give 10 results and 3 hits give 3; no limit
				// returns all hits.
				Document doc = hits.doc(i);
				results.add(
					new ResultImpl(doc.get("path"), hits.score(i))
				);
			}
		}
		catch(ParseException pe) {
			log.info("Caught ["+pe+"] rethrowing.");
			throw new SearchException(pe);
		}
		finally {
			// The reader is closed whether or not the query parses.
			if(reader != null) {
				reader.close();
			}
		}
		
		return results;
	}

	
	/**
	 * Used to set the underlying <code>Analyzer</code> instance that
	 * searches run against.
	 *
	 * @param analyzer The analyzer instance to use.
	 */
	public void setAnalyzer(Analyzer analyzer) {
		this.analyzer = analyzer;
	}

	
	/**
	 * Used to set the underlying index writer instance used to update the
	 * index files.
	 *
	 * @param indexWriter The index writer instance to use.
	 */
	protected void setIndexWriter(IndexWriter indexWriter) {
		index_writer = indexWriter;
	}

	
	/**
	 * Used to set the underlying <code>Directory</code> instance that
	 * searches run against.
	 *
	 * @param directory The directory instance to use.
	 */
	public void setDirectory(Directory directory) {
		this.directory = directory;
	}

	
	/**
	 * @see labrador.search.SearchProvider#setMaxAggregateResults(int)
	 */
	public void setMaxAggregateResults(int maxAggregateResults) {
		max_aggregate_results = maxAggregateResults;
	}
	
	
	/**
	 * A method that describes the process of removing an old file from the
	 * index that is maintained by this class for <code>lucene</code> provider.
	 *
	 * @param file The new <code>File</code> reference that will be removed from the index.
	 *
	 * @exception CorruptIndexException A corrupt index has occured.
	 * @exception IOException An input or output exception occured.
	 */
	protected void unindexFile(File file)
		throws CorruptIndexException, IOException {
		getIndexWriter().deleteDocuments(new Term("path", file.getPath()));
	}

	
	/**
	 * @see labrador.search.SearchProvider#uninitiateProviderServices()
	 */
	public void uninitiateProviderServices()
		throws IOException, SearchException {
		try {
			if(getIndexWriter() != null) {
				// The writer is flushed before it is closed, and then set to null so that repeated
				// calls skip this block.
				getIndexWriter().flush();
				getIndexWriter().close();
	
				setIndexWriter(
					null
				);
			}
			
			if(getDirectory() != null) {
				// The directory is set to null so that the next search or initiate creates a fresh
				// one.
				getDirectory().close();
				
				setDirectory(
					null
				);
			}
		}
		catch(CorruptIndexException cie) {
			log.info("Caught ["+cie+"] rethrowing.");
			throw new SearchException(cie);
		}
	}


	/**
	 * @see labrador.search.SearchProvider#updateFileInIndex(java.io.File)
	 */
	public void updateFileInIndex(File file)
			throws IOException, SearchException {
		try {
			// The old document is removed before the new one is added, so the path does not appear
			// twice in the index.
			unindexFile(file);
			
			indexFile(file);
		}
		catch(CorruptIndexException cie) {
			log.info("Caught ["+cie+"] rethrowing.");
			throw new SearchException(cie);
		}	
	}
}
