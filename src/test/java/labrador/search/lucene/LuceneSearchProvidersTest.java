/*
 * Gives each provider an index folder under a temporary folder and a standard analyzer, then takes
 * both through the same steps in a shared helper: index one file in a session, search, clean,
 * search again, index again, delete.
 */
package labrador.search.lucene;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import java.io.File;
import java.nio.file.Files;

import labrador.search.SearchProvider;

import org.apache.lucene.analysis.standard.StandardAnalyzer;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The two Lucene providers that keep their index in a folder, each cleaning and then deleting an
 * index that holds a file.
 */
public class LuceneSearchProvidersTest
{
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * The file is added between initiate and uninitiate. The first search expects 1 hit, so the
     * add must be stored once the session closes.
     */
    private void cleanAndDeleteAPopulatedIndex(final SearchProvider provider, final File index) throws Exception
    {
        File code = folder.newFile("a.txt");
        Files.write(code.toPath(), "heron".getBytes());
        provider.initiateProviderServices();
        provider.addFileToIndex(code);
        provider.uninitiateProviderServices();
        assertEquals(1, provider.search("heron").size());

        // cleanIndex empties the index but leaves it usable, so the same search gives 0 hits
        // instead of failing.
        provider.cleanIndex();
        assertEquals(0, provider.search("heron").size());

        // The file is added again so that deleteIndex works on a non-empty index; afterwards the
        // index folder itself must be gone.
        provider.initiateProviderServices();
        provider.addFileToIndex(code);
        provider.uninitiateProviderServices();
        provider.deleteIndex();
        assertFalse(index.exists());
    }

    @Test
    public void fileSystemProviderCleansAndDeletesAPopulatedIndex() throws Exception
    {
        // The index folder does not exist beforehand; the first search can find a hit only if the
        // provider created it.
        File index = new File(folder.getRoot(), "index");
        LuceneFileSystemSearchProvider provider = new LuceneFileSystemSearchProvider();
        provider.setIndexPath(index.getPath());
        provider.setAnalyzer(new StandardAnalyzer());
        cleanAndDeleteAPopulatedIndex(provider, index);
    }

    @Test
    public void pathProviderCleansAndDeletesAPopulatedIndex() throws Exception
    {
        File index = new File(folder.getRoot(), "index");
        LuceneSearchProvider provider = new LuceneSearchProvider();
        provider.setIndexPath(index.getPath());
        provider.setAnalyzer(new StandardAnalyzer());
        cleanAndDeleteAPopulatedIndex(provider, index);
    }
}
