package labrador;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Runs a program's main class in a child JVM whose working directory is the given folder, so that
 * each run keeps its database and index there.
 */
public class Programs
{
    /** What a finished run printed, standard error after standard output. */
    public static class Run
    {
        public final int exit_code;
        public final String output;

        Run(final int exitCode, final String output)
        {
            exit_code = exitCode;
            this.output = output;
        }
    }

    /**
     * Blocks until the child exits. The log is created inside the working directory and deleted
     * once read.
     */
    public static Run run(final File directory, final Class<?> main, final String... args)
        throws IOException, InterruptedException
    {
        File log = File.createTempFile("run", ".log", directory);
        Process process = start(directory, log, main, args);
        process.waitFor();
        // Decoded with the platform default charset.
        String output = new String(Files.readAllBytes(log.toPath()));
        log.delete();
        return new Run(process.exitValue(), output);
    }

    /**
     * Starts the program and returns at once; its standard output and error go to the log file.
     */
    public static Process start(final File directory, final File log, final Class<?> main, final String... args)
        throws IOException
    {
        // The child uses this JVM's own java binary and classpath, so it sees the same classes and
        // resources as the test.
        List<String> command = new ArrayList<String>(Arrays.asList(
            new File(System.getProperty("java.home"), "bin/java").getPath(), "-cp",
            System.getProperty("java.class.path"), main.getName()));
        command.addAll(Arrays.asList(args));
        // Standard error is sent to the same log file as standard output.
        return new ProcessBuilder(command).directory(directory).redirectErrorStream(true)
            .redirectOutput(log).start();
    }
}
