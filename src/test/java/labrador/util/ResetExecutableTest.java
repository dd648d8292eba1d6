/*
 * Indexes a file through the management program, runs the reset program in the same folder, and
 * checks that afterwards neither that file nor a new file in the formerly monitored folder is
 * found.
 */
package labrador.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;

import labrador.Programs;
import labrador.Programs.Run;
import labrador.management.commandline.ManagementExecutable;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class ResetExecutableTest
{
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void clearsTheIndexAndForgetsTheMonitoredFiles() throws Exception
    {
        File directory = folder.getRoot();
        new File(directory, "src").mkdir();
        Files.write(new File(directory, "src/a.txt").toPath(), "osprey".getBytes());
        // The search must find the file before the reset, so the empty result afterwards is due to
        // the reset.
        assertTrue(Programs.run(directory, ManagementExecutable.class, "-m", "src", "-i", "-s", "osprey")
            .output.contains("file://"));

        assertEquals(0, Programs.run(directory, ResetExecutable.class).exit_code);

        // a.txt is gone from the index, and b.txt goes unseen: nothing is monitored any more.
        Files.write(new File(directory, "src/b.txt").toPath(), "osprey".getBytes());
        // Indexing is asked for again here; b.txt stays unfound only because no folder is
        // monitored any more.
        Run after = Programs.run(directory, ManagementExecutable.class, "-i", "-s", "osprey");
        assertEquals(0, after.exit_code);
        assertFalse(after.output.contains("file://"));
    }
}
