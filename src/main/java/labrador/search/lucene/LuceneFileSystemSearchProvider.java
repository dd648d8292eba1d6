package labrador.search.lucene;

import java.io.File;
import java.io.IOException;

import labrador.search.SearchException;

import org.apache.lucene.store.Directory;
import org.apache.lucene.store.FSDirectory;
import org.springframework.util.FileSystemUtils;

/**
 * The purpose of this class is to enable indexing our codefiles to a
 * facility accessible using standard filesystem interfaces, using a
 * Lucene filesystem directory.
 *
 */
public class LuceneFileSystemSearchProvider extends LuceneSearchProviderBase {
	/**
	 * A variable that describes the absolute path to the index
	 * or a relative path to the Labrador root installation.
	 */
	private String index_path;
	
	
	/**
	 * @see labrador.search.lucene.LuceneSearchProviderBase#cleanIndex()
	 */
	@Override
	public void cleanIndex()
		throws IOException, SearchException {
		// Deleting a missing index is reported as an IOException.
		deleteIndex();
		// Opening and then closing the writer against the index path completes the rebuild step.
		initiateProviderServices();
		uninitiateProviderServices();
	}

	
	/**
	 * @see labrador.search.lucene.LuceneSearchProviderBase#createDirectory()
	 */
	@Override
	protected Directory createDirectory()
		throws IOException {
		// A null index path fails here, when the directory is created.
		return FSDirectory.getDirectory(getIndexPath());
	}

	
	/**
	 * @see labrador.search.lucene.LuceneSearchProviderBase#deleteIndex()
	 */
	@Override
	public void deleteIndex()
		throws IOException {
		File index = new File(getIndexPath());
		if(!FileSystemUtils.deleteRecursively(index)) {
			throw new IOException("Could not delete index");
		}
	}
	
	
	/**
	 * Sets the path to the index that this provider will build up and use
	 * for searching purposes.
	 *
	 * @param indexPath A string describing the absolute path or a relative
	 *                  path to the root installation of Labrador.
	 */
	public void setIndexPath(String indexPath) {
		this.index_path = indexPath;
	}

	
	/**
	 * Returns the absolute path to the index that this provider will build up and use
	 * for searching purposes.
	 *
	 * @return String A string describing the absolute path or a relative
	 *                path to the root installation of Labrador.
	 */
	public String getIndexPath() {
		return index_path;
	}
}
