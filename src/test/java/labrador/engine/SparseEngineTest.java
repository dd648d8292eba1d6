/*
 * Checks the engine end to end. Each test runs the reset program's main inside this JVM, builds a
 * fresh engine, writes files under a temporary folder, monitors that folder and synchronizes. It
 * then compares the set of paths a search returns with the files expected. Searches see changes to
 * the files only after synchronizeIndex, so every test keeps the order write, monitor,
 * synchronize, search. Two tests build a second engine to check what was committed to storage
 * rather than what an open session still holds.
 */
package labrador.engine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import labrador.management.commandline.ManagementApplicationImpl;
import labrador.search.SearchProvider;
import labrador.util.ResetExecutable;

import org.compass.core.engine.SearchEngineQueryParseException;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The engine as SpringEngineBuilder joins it, over the database and index in the test's working
 * directory, which the reset program clears before each test.
 */
public class SparseEngineTest
{
    /**
     * Each test gets a new empty folder, deleted afterwards; only the files being searched live
     * here.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private Engine engine;

    @Before
    public void resetAndBuildEngine() throws Exception
    {
        // Reset runs before the engine is built, so the new engine does not start with the index
        // or the monitored files left by an earlier test.
        ResetExecutable.main(new String[0]);
        engine = new SpringEngineBuilder().createEngine();
    }

    private File write(final String path, final String text) throws Exception
    {
        // Paths are relative to the temporary folder; mkdirs creates missing parents such as
        // sub/deep, and writing again to the same path overwrites the file.
        File file = new File(folder.getRoot(), path);
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), text.getBytes());
        return file;
    }

    /**
     * Results are gathered into a set, so their order and any duplicates do not affect the
     * comparison with paths(...).
     */
    private Set<String> found(final String term)
    {
        Set<String> paths = new HashSet<String>();
        for(Result result : engine.search(term))
        {
            paths.add(result.getFilePath());
        }
        return paths;
    }

    /**
     * Builds the expected set from absolute paths; with no files it gives the empty set, used
     * where a term must match nothing.
     */
    private static Set<String> paths(final File... files)
    {
        Set<String> paths = new HashSet<String>();
        for(File file : files)
        {
            paths.add(file.getAbsolutePath());
        }
        return paths;
    }

    @Test
    public void createdChangedAndDeletedFilesFollowTheIndex() throws Exception
    {
        File file = write("a.txt", "heron");
        engine.monitorFile(folder.getRoot());
        engine.synchronizeIndex();
        assertEquals(paths(file), found("heron"));

        // The rewrite may keep the same last-modified time if it lands within the file system's
        // time resolution. Setting the time 2000 ms past the old value makes the file count as
        // modified at the next synchronize.
        long before = file.lastModified();
        write("a.txt", "egret");
        file.setLastModified(before + 2000);
        engine.synchronizeIndex();
        // heron must be gone and egret found, so the modified file's old entry is replaced rather
        // than kept beside the new one.
        assertEquals(paths(), found("heron"));
        assertEquals(paths(file), found("egret"));

        file.delete();
        engine.synchronizeIndex();
        assertEquals(paths(), found("egret"));
    }

    @Test
    public void blacklistedFolderHidesEverythingBelowIt() throws Exception
    {
        File kept = write("a.txt", "heron");
        File below = write("sub/deep/b.txt", "heron");
        File sub = new File(folder.getRoot(), "sub");
        engine.monitorFile(folder.getRoot());
        // The blacklisted folder is sub, but b.txt sits two levels below it in sub/deep; it must
        // still be hidden, while a.txt stays found.
        engine.blacklistFile(sub);
        engine.synchronizeIndex();
        assertTrue(engine.blacklistsFile(sub));
        assertEquals(paths(kept), found("heron"));

        // Unblacklisting and synchronizing again brings b.txt back without monitoring the folder a
        // second time.
        engine.unblacklistFile(sub);
        engine.synchronizeIndex();
        assertEquals(paths(kept, below), found("heron"));
    }

    @Test
    public void searchKeepsTheResultLimitOnlyWhenThereAreMoreHits() throws Exception
    {
        write("a.txt", "heron");
        write("b.txt", "heron heron");
        engine.monitorFile(folder.getRoot());
        engine.synchronizeIndex();

        // Two files match. A limit of 1 cuts the results to 1, while a limit of 5 gives both
        // files, not 5 results.
        engine.getSearchProvider().setMaxAggregateResults(1);
        assertEquals(1, engine.search("heron").size());
        engine.getSearchProvider().setMaxAggregateResults(5);
        assertEquals(2, engine.search("heron").size());
    }

    @Test
    public void askingWhetherAFileIsMonitoredLeavesItUnblacklisted() throws Exception
    {
        // The canonical path is passed as a string, as the command line would give it;
        // monitorsFile is only a question and must not blacklist the file as a side effect.
        File file = write("a.txt", "heron").getCanonicalFile();
        new ManagementApplicationImpl(engine).monitorsFile(file.getPath());
        assertFalse(engine.blacklistsFile(file));
    }

    @Test
    public void searchInsideAnIndexingSessionLeavesItsChangesToBeCommitted() throws Exception
    {
        // A provider session is opened by hand and the file is added. The search runs before the
        // session closes; the fresh engine built afterwards reads only the stored index, so it
        // finds the file only if that search did not drop the pending add.
        File file = write("a.txt", "heron");
        SearchProvider provider = engine.getSearchProvider();
        provider.initiateProviderServices();
        provider.addFileToIndex(file);
        provider.search("heron");
        provider.uninitiateProviderServices();

        // Another engine sees only what was committed.
        engine = new SpringEngineBuilder().createEngine();
        assertEquals(paths(file), found("heron"));
    }

    @Test
    public void aQueryThatCannotBeParsedLeavesNoSessionOpenToHoldLaterChanges() throws Exception
    {
        File file = write("a.txt", "heron");
        try
        {
            // The unbalanced parenthesis makes the query unparseable, so the search must throw
            // SearchEngineQueryParseException.
            engine.search("heron(");
            fail("the query cannot be parsed");
        }
        catch(SearchEngineQueryParseException expected)
        {
        }
        // Monitoring and synchronizing after the failed search must still be committed; the second
        // engine below sees them only if the failure left no session open.
        engine.monitorFile(folder.getRoot());
        engine.synchronizeIndex();

        engine = new SpringEngineBuilder().createEngine();
        assertEquals(paths(file), found("heron"));
    }
}
