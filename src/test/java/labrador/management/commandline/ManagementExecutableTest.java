/*
 * Runs the management program in a child JVM whose working directory is a temporary folder, and
 * checks its exit code and printed text. Relative paths such as src resolve against that folder.
 * Several options chain in one run, for example monitor, index and then search. Each run is a new
 * process, so later runs work only from what earlier runs stored: the monitored files, the
 * blacklist and the index.
 */
package labrador.management.commandline;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.regex.Pattern;

import labrador.Programs;
import labrador.Programs.Run;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class ManagementExecutableTest
{
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private File write(final String path, final String text) throws Exception
    {
        File file = new File(folder.getRoot(), path);
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), text.getBytes());
        return file;
    }

    private Run manage(final String... args) throws Exception
    {
        return Programs.run(folder.getRoot(), ManagementExecutable.class, args);
    }

    private static int count(final String output, final String text)
    {
        return output.split(Pattern.quote(text), -1).length - 1;
    }

    @Test
    public void printsUsageAndExitsWithOneOnAnUnknownOption() throws Exception
    {
        // With no options the program prints usage and exits 0, while an unknown option gives exit
        // code 1, an error line and usage.
        Run usage = manage();
        assertEquals(0, usage.exit_code);
        assertTrue(usage.output.contains("Usage:"));

        Run unknown = manage("-x");
        assertEquals(1, unknown.exit_code);
        assertTrue(unknown.output.contains("Could not parse commands!"));
        assertTrue(unknown.output.contains("Usage:"));
    }

    @Test
    public void indexesSearchesLimitsOptimizesAndDeletes() throws Exception
    {
        File foo = write("src/Foo.java", "class Foo { int zebrafish; }");
        File notes = write("src/notes.txt", "zebrafish zebrafish");
        write("src/other.txt", "nothing here");

        // Options: monitor src, index, search zebrafish, verbose. Only the two files containing
        // zebrafish are listed, not other.txt, and verbose output adds "  [" after each path.
        Run indexed = manage("-m", "src", "-i", "-s", "zebrafish", "-v");
        assertEquals(0, indexed.exit_code);
        assertTrue(indexed.output.contains("file://" + foo.getAbsolutePath() + "  ["));
        assertTrue(indexed.output.contains("file://" + notes.getAbsolutePath() + "  ["));
        assertEquals(2, count(indexed.output, "file://"));

        // -r 1 limits the results to one although two files match. Without -v no "  [" detail is
        // printed.
        Run optimized = manage("-o", "-r", "1", "-s", "zebrafish");
        assertEquals(0, optimized.exit_code);
        assertEquals(1, count(optimized.output, "file://"));
        assertFalse(optimized.output.contains("  ["));

        // After -d deletes the index, the search finds nothing.
        assertEquals(0, manage("-d").exit_code);
        assertEquals(0, count(manage("-s", "zebrafish").output, "file://"));
    }

    @Test
    public void blacklistedAndUnmonitoredFilesLeaveTheResults() throws Exception
    {
        File kept = write("src/a.txt", "heron");
        File listed = write("src/b.txt", "heron");
        // This first run stores the monitoring of src and indexes both files, which the runs below
        // start from.
        manage("-m", "src", "-i");

        // Blacklisting b.txt and indexing again drops it from the results; -w then lets it back
        // in.
        Run blacklisted = manage("-b", "src/b.txt", "-i", "-s", "heron");
        assertTrue(blacklisted.output.contains("file://" + kept.getAbsolutePath()));
        assertFalse(blacklisted.output.contains("file://" + listed.getAbsolutePath()));

        Run unblacklisted = manage("-w", "src/b.txt", "-i", "-s", "heron");
        assertTrue(unblacklisted.output.contains("file://" + listed.getAbsolutePath()));

        // Unmonitoring src and indexing again leaves no file in the results.
        Run unmonitored = manage("-u", "src", "-i", "-s", "heron");
        assertEquals(0, count(unmonitored.output, "file://"));
    }
}
