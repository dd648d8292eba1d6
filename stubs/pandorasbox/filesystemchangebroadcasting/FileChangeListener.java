/*
 * Stand-in for the outside pandorasbox library, which can't be had (see README.md).
 */
package pandorasbox.filesystemchangebroadcasting;

/**
 * Told by a {@link FileSystemChangeBroadcaster} of each change it finds while synchronizing.
 */
public interface FileChangeListener
{
    void fileCreated(FileChangeEvent fileChange);

    void fileDeleted(FileChangeEvent fileChange);

    void fileModified(FileChangeEvent fileChange);
}
