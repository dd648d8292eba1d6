/*
 * Runs the server program as a long-lived child process and drives it with client runs of the same
 * program, each given -p and the port first. One test goes through status, adding, updating and
 * removing a cron trigger, an immediate synchronize seen by the management program, and stopping.
 * The other test runs a client with no server listening.
 */
package labrador.server.commandline;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.util.concurrent.TimeUnit;

import labrador.Programs;
import labrador.Programs.Run;
import labrador.management.commandline.ManagementExecutable;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class ServerExecutableTest
{
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private String port;
    private Process server;

    /**
     * Every client run must exit 0, even when it cannot connect; the second test relies on this
     * and reads the message from the output.
     */
    private String command(final String... args) throws Exception
    {
        String[] all = new String[args.length + 2];
        all[0] = "-p";
        all[1] = port;
        System.arraycopy(args, 0, all, 2, args.length);
        Run run = Programs.run(folder.getRoot(), ServerExecutable.class, all);
        assertEquals(0, run.exit_code);
        return run.output;
    }

    private static String freePort() throws Exception
    {
        // Port 0 lets the system pick a free port. Closing the socket frees that port for the
        // server, though another process could take it first.
        ServerSocket socket = new ServerSocket(0);
        socket.close();
        return String.valueOf(socket.getLocalPort());
    }

    @After
    public void killServer()
    {
        if(server != null)
        {
            // Kills the server when a test ends before -k, so no process is left holding the port.
            server.destroyForcibly();
        }
    }

    @Test
    public void startedServerAnswersTheCommandLineUntilStopped() throws Exception
    {
        File directory = folder.getRoot();
        new File(directory, "src").mkdir();
        File code = new File(directory, "src/a.txt");
        Files.write(code.toPath(), "kingfisher".getBytes());
        // Monitoring src is stored before the server starts, so its synchronize job has a folder
        // to index.
        Programs.run(directory, ManagementExecutable.class, "-m", "src");
        port = freePort();
        File log = new File(directory, "server.log");
        server = Programs.start(directory, log, ServerExecutable.class, "-p", port, "-s");
        // Polls the log up to 300 times, 100 ms apart (about 30 s), for the listening line. The
        // test carries on even if the line never appears.
        for(int i = 0; i < 300 && !new String(Files.readAllBytes(log.toPath())).contains("Server listening"); i++)
        {
            Thread.sleep(100);
        }

        assertTrue(command("-d").contains("Server running on port " + port));
        // "0 0 3 * * ?" fires daily at 03:00:00, which the listing shows as the next fire time;
        // the update below moves it to 04:30:00.
        command("-a", "nightly", "0 0 3 * * ?");
        String listing = command("-l");
        assertTrue(listing.contains("Job: synchronize index :: DEFAULT"));
        assertTrue(listing.contains("Trigger: nightly :: DEFAULT ("));
        assertTrue(listing.contains(" 03:00:00 "));
        command("-u", "nightly", "0 30 4 * * ?");
        assertTrue(command("-l").contains(" 04:30:00 "));

        assertTrue(command("-i").contains("Index Synchronization Underway"));
        boolean found = false;
        // The synchronize runs in the background, so a separate management search is retried up to
        // 30 times, 500 ms apart, until it finds the file.
        for(int i = 0; i < 30 && !found; i++)
        {
            Thread.sleep(500);
            found = Programs.run(directory, ManagementExecutable.class, "-s", "kingfisher").output
                .contains("file://" + code.getAbsolutePath());
        }
        assertTrue(found);

        command("-r", "nightly");
        assertFalse(command("-l").contains("nightly"));
        command("-k");
        // waitFor returns true only if the server process exits within 30 seconds of -k.
        assertTrue(server.waitFor(30, TimeUnit.SECONDS));
    }

    @Test
    public void clientCommandWithoutServerLogsThatItCouldNotConnect() throws Exception
    {
        port = freePort();
        assertTrue(command("-d").contains("Connection refused"));
    }
}
