/*
 * Stand-in for the outside pandorasbox library, which can't be had (see README.md).
 */
package pandorasbox.filesystemchangebroadcasting;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Keeps the tracked files and folders, the blacklist, and what it saw at its last
 * {@link #synchronize()}; each synchronize tells the listeners what changed since. It is stored
 * whole, so the listeners are not part of what is stored.
 */
public class FileSystemChangeBroadcaster implements Serializable
{
    private static final long serialVersionUID = 1L;

    private final Set<File> tracked_files = new HashSet<File>();
    private final Set<File> blacklist = new HashSet<File>();
    /** Last-modified time of each file seen at the last synchronize. */
    private Map<File, Long> seen_files = new HashMap<File, Long>();
    private transient List<FileChangeListener> listeners;

    public void trackFile(final File file)
    {
        tracked_files.add(file.getAbsoluteFile());
    }

    public boolean tracksFile(final File file)
    {
        return tracked_files.contains(file.getAbsoluteFile());
    }

    public void untrackFile(final File file)
    {
        tracked_files.remove(file.getAbsoluteFile());
    }

    public Set<File> getBlacklist()
    {
        return blacklist;
    }

    public void addFileChangeListener(final FileChangeListener listener)
    {
        getListeners().add(listener);
    }

    public void removeFileChangeListener(final FileChangeListener listener)
    {
        getListeners().remove(listener);
    }

    /**
     * Walks every tracked file and folder, tells the listeners of each file created, modified or
     * gone (deleted, untracked or blacklisted) since the last call, then records what it saw.
     */
    public void synchronize()
    {
        Map<File, Long> current = new HashMap<File, Long>();
        for(File tracked : tracked_files)
        {
            walk(tracked, current);
        }
        for(Map.Entry<File, Long> entry : current.entrySet())
        {
            Long before = seen_files.get(entry.getKey());
            if(before == null)
            {
                fire('c', entry.getKey());
            }
            else if(!before.equals(entry.getValue()))
            {
                fire('m', entry.getKey());
            }
        }
        for(File file : seen_files.keySet())
        {
            if(!current.containsKey(file))
            {
                fire('d', file);
            }
        }
        seen_files = current;
    }

    /**
     * Tells each listener of a change: 'c' created, 'm' modified, 'd' deleted.
     */
    private void fire(final char change, final File file)
    {
        FileChangeEvent event = new FileChangeEvent(file);
        for(FileChangeListener listener : new ArrayList<FileChangeListener>(getListeners()))
        {
            if(change == 'c')
            {
                listener.fileCreated(event);
            }
            else if(change == 'm')
            {
                listener.fileModified(event);
            }
            else
            {
                listener.fileDeleted(event);
            }
        }
    }

    private void walk(final File file, final Map<File, Long> current)
    {
        if(isBlacklisted(file))
        {
            return;
        }
        if(file.isDirectory())
        {
            File[] children = file.listFiles();
            if(children != null)
            {
                for(File child : children)
                {
                    walk(child, current);
                }
            }
        }
        else if(file.isFile())
        {
            current.put(file, Long.valueOf(file.lastModified()));
        }
    }

    /**
     * A file is blacklisted when it or a folder above it is on the blacklist.
     */
    private boolean isBlacklisted(final File file)
    {
        for(File listed : blacklist)
        {
            String path = listed.getAbsolutePath();
            if(file.getPath().equals(path) || file.getPath().startsWith(path + File.separator))
            {
                return true;
            }
        }
        return false;
    }

    private List<FileChangeListener> getListeners()
    {
        if(listeners == null)
        {
            listeners = new ArrayList<FileChangeListener>();
        }
        return listeners;
    }
}
