/*
 * Stand-in for the outside pandorasbox library, which can't be had (see README.md).
 */
package pandorasbox.dao.fscb;

import pandorasbox.filesystemchangebroadcasting.FileSystemChangeBroadcaster;

/**
 * Loads and stores the one file system change broadcaster.
 */
public interface FscbDao
{
    /**
     * @return the stored broadcaster, or a new empty one when nothing is stored yet.
     */
    FileSystemChangeBroadcaster getFscb();

    void setFscb(FileSystemChangeBroadcaster fscb);
}
