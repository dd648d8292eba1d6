/*
 * Stand-in for the outside pandorasbox library, which can't be had (see README.md).
 */
package pandorasbox.filesystemchangebroadcasting;

import java.io.File;

/**
 * A change to one file, found by a {@link FileSystemChangeBroadcaster}.
 */
public class FileChangeEvent
{
    private final File file;

    public FileChangeEvent(final File file)
    {
        this.file = file;
    }

    public File getFile()
    {
        return file;
    }
}
