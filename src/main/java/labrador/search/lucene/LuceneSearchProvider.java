/*
 * Keeps a Lucene index of files on disk at the configured path and searches it. Adding, removing,
 * updating and optimizing all go through one IndexWriter, which initiateProviderServices opens and
 * uninitiateProviderServices flushes and closes, so those calls need the writer opened first.
 * Search instead opens its own IndexReader on the path for each call. Each file becomes a document
 * keyed by its path, and corrupt-index, lock and query-parse failures are logged and rethrown as
 * SearchException.
 */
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
import org.apache.lucene.store.LockObtainFailedException;
import org.springframework.util.FileSystemUtils;

public class LuceneSearchProvider implements SearchProvider {

	private final static Log log = LogFactory.getLog(LuceneSearchProvider.class);

	/**
	 * Upper bound on the number of results search returns; MAX_AGGREGATE_RESULTS_ALL disables the
	 * bound.
	 */
	private int max_aggregate_results;

	/**
	 * Null until initiateProviderServices runs and null again after uninitiateProviderServices.
	 */
	private IndexWriter index_writer;
	private String index_path;
	private Analyzer analyzer;
	
	public String getIndexPath()
	{
		return index_path;
	}

	public void setIndexPath(String indexPath)
	{
		index_path = indexPath;
	}

	/**
	 * Starts with no result cap; the index path and analyzer must still be set before the index is
	 * opened or searched.
	 */
	public LuceneSearchProvider() {
		// set defaults
		setMaxAggregateResults(MAX_AGGREGATE_RESULTS_ALL);
	}

	protected IndexWriter getIndexWriter()
	{
		return index_writer;
	}

	protected void setIndexWriter(IndexWriter indexWriter)
	{
		index_writer = indexWriter;
	}

	public void addFileToIndex(File file) throws IOException, SearchException
	{
		try {
			indexFile(file);
		} catch (CorruptIndexException cie) {
			log.info("Caught ["+ cie +"] rethrowing.");
			throw new SearchException(cie);
		}

	}

	/**
	 * Deletes the index directory, then opens and closes a writer so that a fresh, empty index
	 * exists at the path.
	 */
	public void cleanIndex() throws IOException, SearchException
	{
		deleteIndex();
		initiateProviderServices();
		uninitiateProviderServices();
	}

	public void deleteIndex() throws IOException
	{
		File index = new File(getIndexPath());
		// Spring returns false when nothing was deleted, including when the path does not exist,
		// so cleaning a missing index fails here.
		if (!FileSystemUtils.deleteRecursively(index)) throw new IOException("Could not delete index");
	}

	public int getMaxAggregateResults()
	{
		return max_aggregate_results;
	}

	public void initiateProviderServices() throws IOException, SearchException
	{
		try {
			// The same analyzer is handed to the query parser in search, so the code field is
			// tokenized the same way at index time and at query time.
			setIndexWriter(new IndexWriter(getIndexPath(), getAnalyzer()));
		} catch (CorruptIndexException cie) {
			log.info("Caught ["+ cie +"] rethrowing.");
			throw new SearchException(cie);
		} catch (LockObtainFailedException lofe) {
			log.info("Caught ["+ lofe +"] rethrowing.");
			throw new SearchException(lofe);
		}

	}

	public void optimizeIndex() throws SearchException, IOException
	{
		try {
			getIndexWriter().optimize();
		} catch (CorruptIndexException cie) {
			log.info("Caught ["+ cie +"] rethrowing.");
			throw new SearchException(cie);
		}
	}

	public void removeFileFromIndex(File file) throws SearchException, IOException
	{
		try {
			unindexFile(file);
		} catch (CorruptIndexException cie) {
			log.info("Caught ["+ cie +"] rethrowing.");
			throw new SearchException(cie);
		}
	}

	public List<Result> search(String searchString) throws IOException,
			SearchException
	{
		List<Result> results = null;
		IndexReader reader = null;

		try {
			results = new LinkedList<Result>();
			// A new reader per call reads the index as it is on disk, independently of the writer.
			reader = IndexReader.open(getIndexPath());
			Searcher searcher = new IndexSearcher(reader);

			// Query terms without a field name are matched against the code field.
			QueryParser parser = new QueryParser("code", getAnalyzer());
			Query query = parser.parse(searchString);
			Hits hits = searcher.search(query);

			// MAX_AGGREGATE_RESULTS_ALL means no limit; otherwise the count is capped, e.g. 120
			// hits with a limit of 50 gives 50, and 30 hits gives 30.
			int maxResults = getMaxAggregateResults() == MAX_AGGREGATE_RESULTS_ALL ? hits.length()
					: (hits.length() < getMaxAggregateResults() ? hits.length()
							: getMaxAggregateResults());
			
			for (int i = 0; i < maxResults; i++)
			{
				Document doc = hits.doc(i);
				// Hits come in descending score order, and each result keeps the stored path with
				// its score.
				results.add(new ResultImpl(doc.get("path"), hits.score(i)));
			}
		} catch (ParseException pe) {
			log.info("Caught ["+ pe +"] rethrowing.");
			throw new SearchException(pe);
		} finally {
			// The reader is closed on a parse or IO failure as well.
			if (reader != null) reader.close();
		}
		return results;
	}

	public void setMaxAggregateResults(int maxAggregateResults)
	{
		max_aggregate_results = maxAggregateResults;
	}

	public void uninitiateProviderServices() throws IOException, SearchException
	{
		try {
			// Flushes pending changes before closing, and clearing the reference marks the
			// provider as closed.
			getIndexWriter().flush();
			getIndexWriter().close();
			setIndexWriter(null);
		} catch (CorruptIndexException cie) {
			log.info("Caught ["+ cie +"] rethrowing.");
			throw new SearchException(cie);
		}
	}

	public void updateFileInIndex(File file) throws IOException, SearchException
	{
		try {
			// Deleting first removes every document stored under this path, so the re-added file
			// leaves exactly one entry rather than a duplicate.
			unindexFile(file);
			indexFile(file);
		} catch (CorruptIndexException cie) {
			log.info("Caught ["+ cie +"] rethrowing.");
			throw new SearchException(cie);
		}
	}

	private void indexFile(File file) throws CorruptIndexException, IOException, FileNotFoundException
	{
		getIndexWriter().addDocument(createDocument(file.getPath()));
	}

	private void unindexFile(File file) throws CorruptIndexException, IOException
	{
		// The path was indexed untokenized, so the whole path is a single term and only an exact
		// path match is deleted.
		getIndexWriter().deleteDocuments(new Term("path", file.getPath()));
	}

	/**
	 * A helper method that converts a file into a Lucene document.
	 * 
	 * @param filePath
	 *            the path of the file to be converted to a Lucene document
	 * @return the Lucene document equivalent of the file.
	 */
	protected Document createDocument(String filePath) throws FileNotFoundException {
		File file = new File(filePath);
		Document result = new Document();

		result.add(new Field("path", file.getPath(), Field.Store.YES,
				Field.Index.UN_TOKENIZED));

		// Minute resolution yields a fixed-width yyyyMMddHHmm string, which sorts lexically in
		// time order.
		result.add(new Field("modified", DateTools.timeToString(file
				.lastModified(), DateTools.Resolution.MINUTE),
				Field.Store.YES, Field.Index.UN_TOKENIZED));

		// A reader-backed field is tokenized but not stored, so file contents are searchable while
		// doc.get("code") yields nothing.
		result.add(new Field("code", new FileReader(file)));

		return result;
	}

	/**
	 * @param analyzer the analyzer to set
	 */
	public void setAnalyzer(Analyzer analyzer)
	{
		this.analyzer = analyzer;
	}

	/**
	 * @return the analyzer
	 */
	public Analyzer getAnalyzer()
	{
		return analyzer;
	}
}
