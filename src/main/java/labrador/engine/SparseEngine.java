package labrador.engine;

import java.io.File;
import java.io.IOException;
import java.io.Serializable;
import java.util.List;

import labrador.search.SearchException;
import labrador.search.SearchProvider;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

import pandorasbox.dao.fscb.FscbDao;
import pandorasbox.dao.fscb.hibernate.FscbDaoHibernate;
import pandorasbox.filesystemchangebroadcasting.FileChangeEvent;
import pandorasbox.filesystemchangebroadcasting.FileChangeListener;
import pandorasbox.filesystemchangebroadcasting.FileSystemChangeBroadcaster;

/**
 * This bundles together the two relevant components of Labrador: search
 * services and filesystem change tracking.
 * 
 */
public class SparseEngine implements Engine {
    /**
     * Created and modified events are forwarded only for regular files, so events for directories
     * are dropped; deleted events are always forwarded, since a deleted file is gone from disk.
     */
    protected class MonitoredFileChangedListener
            implements FileChangeListener, Serializable {
        private static final long serialVersionUID = 4644562868613612415L;

        public void fileCreated(FileChangeEvent fileChange) {
            if (fileChange.getFile().isFile()) {
                addFileToIndex(fileChange.getFile());
            }
        }

        public void fileDeleted(FileChangeEvent fileChange) {
            removeFileFromIndex(fileChange.getFile());
        }

        public void fileModified(FileChangeEvent fileChange) {
            if (fileChange.getFile().isFile()) {
                updateFileInIndex(fileChange.getFile());
            }
        }
    }

    private static Log log = LogFactory.getLog(SparseEngine.class);
    /**
     * Counts modifications since the last checkpoint; it is reset only by a checkpoint that
     * completes without an exception.
     */
    private int modifications_since_checkpoint;
    /**
     * Keeps track of what files are supposed to be indexed.
     */
    private FileSystemChangeBroadcaster broadcaster;
    /**
     * We need to Hibernate an FSCB object.
     */
    private FscbDao fscb_dao;
    /**
     * Defines our listener for file changes.
     */
    private FileChangeListener listener;
    private SearchProvider search_provider;

    /**
     * Nothing in this class calls this method, so the counter only moves when a subclass or caller
     * does.
     */
    protected void incrementModificationsSinceCheckpoint() {
        modifications_since_checkpoint++;
        // The checkpoint runs on the 5001st modification, because the test is strictly greater
        // than 5000.
        if (modifications_since_checkpoint > 5000) {
            checkpoint();
        }
    }

    /**
     * Order matters: provider services are stopped and the listener detached before the
     * broadcaster is saved, so no events arrive mid-save; the index is optimized while services
     * are down, then the listener and services come back in reverse order.
     */
    protected void checkpoint() {
        try {
            System.out.println("CHECKPOINT");
            getSearchProvider().uninitiateProviderServices();
            getFscb().removeFileChangeListener(getListener());
            getFscbDao().setFscb(getFscb());
            optimizeIndex();
            getFscb().addFileChangeListener(getListener());
            getSearchProvider().initiateProviderServices();
            // On an exception the counter keeps its value, so the next increment tries another
            // checkpoint.
            modifications_since_checkpoint = 0;
        } catch (IOException ioe) {
            log.fatal("Could not checkpoint: " + ioe);
        } catch (SearchException se) {
            log.fatal("Could not checkpoint: " + se);
        }
    }

    /**
     * Creates a new SparseEngine.
     */
    public SparseEngine() {
        // Starts with a Hibernate DAO and a fresh listener; the builder may replace the DAO, and
        // the search provider stays null until it is set.
        setFscbDao(new FscbDaoHibernate());
        setListener(new MonitoredFileChangedListener());
    }

    /**
     * Adds the given file to the index.
     * 
     * @param file
     *            The file to be added.
     */
    protected void addFileToIndex(File file) {
        try {
            getSearchProvider().addFileToIndex(file);
        } catch (IOException ioe) {
            System.err.println("Could not add file: " + file.getAbsolutePath()
                    + " to index! Reason: " + ioe);
        } catch (SearchException se) {
            System.err.println("Could not add file: " + file.getAbsolutePath()
                    + " to index! Reason: " + se);
        }
    }

    /**
     * Each public file operation brackets its work with startup and shutdown so that the
     * broadcaster is loaded from the DAO and saved back on every call, keeping state across
     * service calls.
     */
    public void blacklistFile(File file) {
        // A failure in startup is only logged, so the next line can still run against a null
        // broadcaster and throw.
        synchronizationStartup();
        getFscb().getBlacklist().add(file);
        synchronizationShutdown();
    }

    public boolean blacklistsFile(File file) {
        synchronizationStartup();
        boolean result = getFscb().getBlacklist().contains(file);
        synchronizationShutdown();
        return result;
    }

    public void cleanIndex() {
        try {
            getSearchProvider().cleanIndex();
        } catch (IOException ioe) {
            log.fatal("Could not clean index: " + ioe);
        } catch (SearchException se) {
            log.fatal("Could not clean index: " + se);
        }
    }

    public void deleteIndex() {
        try {
            getSearchProvider().deleteIndex();
        } catch (IOException ioe) {
            log.fatal("Could not delete index: " + ioe);
        } catch (SearchException se) {
            log.fatal("Could not delete index: " + se);
        }
    }

    public FileSystemChangeBroadcaster getFscb() {
        return broadcaster;
    }

    public FscbDao getFscbDao() {
        return fscb_dao;
    }

    protected FileChangeListener getListener() {
        return listener;
    }

    /**
     * Loads the FSCB from the DAO and registers the listener on it.
     */
    protected void initiateHibernate() {
        // The broadcaster is reloaded from the DAO each time, so changes made through another
        // instance are picked up.
        setFscb(getFscbDao().getFscb());
        getFscb().addFileChangeListener(getListener());
    }

    public void monitorFile(File file) {
        synchronizationStartup();
        getFscb().trackFile(file);
        synchronizationShutdown();
    }

    public boolean monitorsFile(File file) {
        synchronizationStartup();
        boolean result = getFscb().tracksFile(file);
        synchronizationShutdown();
        return result;
    }

    public void optimizeIndex() {
        try {
            getSearchProvider().optimizeIndex();
        } catch (IOException ioe) {
            log.fatal("Could not optimize index: " + ioe);
        } catch (SearchException se) {
            log.fatal("Could not optimize index: " + se);
        }
    }

    /**
     * Handles a file that was deleted on the file system by passing it to the
     * search provider.
     * 
     * @param file
     *            The deleted file.
     */
    protected void removeFileFromIndex(File file) {
        try {
            getSearchProvider().removeFileFromIndex(file);
        } catch (IOException ioe) {
            System.err.println("Could not remove file: " + file.getAbsolutePath()
                    + " from index! Reason: " + ioe);
        } catch (SearchException se) {
            System.err.println("Could not remove file: " + file.getAbsolutePath()
                    + " from index! Reason: " + se);
        }
    }

    /**
     * Returns null, not an empty list, when the search fails; callers must check for it.
     */
    public List<Result> search(String searchString) {
        try {
            return getSearchProvider().search(searchString);
        } catch (IOException ioe) {
            log.fatal("Could not search index: " + ioe);
        } catch (SearchException se) {
            log.fatal("Could not search index: " + se);
        }
        return null;
    }

    public void setFscb(FileSystemChangeBroadcaster broadcaster) {
        this.broadcaster = broadcaster;
    }

    public void setFscbDao(FscbDao fscbDao) {
        fscb_dao = fscbDao;
    }

    protected void setListener(FileChangeListener listener) {
        this.listener = listener;
    }

    /**
     * This method undoes everything done by
     * {@link SparseEngine#synchronizationStartup()}, in order to make sure that
     * the index can be ready for concurrent access.
     */
    protected void synchronizationShutdown() {
        // If stopping the provider throws, uninitiateHibernate is skipped, so the broadcaster is
        // neither saved nor cleared.
        try {
            getSearchProvider().uninitiateProviderServices();
            uninitiateHibernate();
        } catch (IOException ioe) {
            log.fatal("Could not shutdown index: " + ioe);
        } catch (SearchException se) {
            log.fatal("Could not shutdown index: " + se);
        }
    }

    /**
     * This method initializes the index for a particular service to occur. Must
     * be called before doing anything with the index at all, but must be undone
     * by {@link SparseEngine#synchronizationShutdown()} to make sure the index
     * can be accessed concurrently.
     */
    protected void synchronizationStartup() {
        try {
            // The broadcaster is loaded and the listener attached before provider services start.
            initiateHibernate();
            getSearchProvider().initiateProviderServices();
        } catch (IOException ioe) {
            log.fatal("Could not startup index: " + ioe);
        } catch (SearchException se) {
            log.fatal("Could not startup index: " + se);
        }
    }

    public void synchronizeIndex() {
        synchronizationStartup();
        // This is the only operation run between startup and shutdown here; it may fire listener
        // events that reach the index.
        getFscb().synchronize();
        synchronizationShutdown();
    }

    public void unblacklistFile(File file) {
        synchronizationStartup();
        getFscb().getBlacklist().remove(file);
        synchronizationShutdown();
    }

    /**
     * Detaches the listener before saving so the stored broadcaster holds no reference to this
     * engine, then drops the in-memory copy; getFscb returns null until the next startup.
     */
    protected void uninitiateHibernate() {
        getFscb().removeFileChangeListener(getListener());
        getFscbDao().setFscb(getFscb());
        setFscb(null);
    }

    public void unmonitorFile(File file) {
        synchronizationStartup();
        getFscb().untrackFile(file);
        synchronizationShutdown();
    }

    /**
     * Updates the given file in the index by adding it again.
     * 
     * @param file
     *            The file to be updated.
     */
    protected void updateFileInIndex(File file) {
        try {
            // An update re-adds the whole file; the provider is relied on to replace any earlier
            // entry.
            getSearchProvider().addFileToIndex(file);
        } catch (IOException ioe) {
            System.err.println("Could not add file: " + file.getAbsolutePath()
                    + " to index! Reason: " + ioe);
        } catch (SearchException se) {
            System.err.println("Could not add file: " + file.getAbsolutePath()
                    + " to index! Reason: " + se);
        }
    }

    public SearchProvider getSearchProvider() {
        return search_provider;
    }

    public void setSearchProvider(final SearchProvider searchProvider) {
        search_provider = searchProvider;
    }
}
