package labrador.search.lucene.compass;

import java.io.IOException;
import java.sql.Connection;

import javax.sql.DataSource;

import labrador.search.SearchException;
import labrador.search.lucene.LuceneSearchProviderBase;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.lucene.store.Directory;
import org.apache.lucene.store.jdbc.JdbcDirectory;
import org.apache.lucene.store.jdbc.datasource.DataSourceUtils;

/**
 * Lucene search provider whose index directory lives in a database table reached through a JDBC
 * DataSource; the data source must be set before any directory is created.
 */
public class LuceneJdbcDirectorySearchProvider extends LuceneSearchProviderBase
{

    private final static String DEFAULT_TABLE_NAME = "lucene_jdbc_directory";
    private static Log log = LogFactory.getLog(LuceneJdbcDirectorySearchProvider.class);
    private DataSource data_source;
    private String table_name;

    /**
     * Initializes the search provider with the default table name.
     */
    public LuceneJdbcDirectorySearchProvider()
    {
        setTableName(DEFAULT_TABLE_NAME);
    }

    @Override
    public void cleanIndex() throws IOException, SearchException
    {
        // The directory is created lazily so that cleaning works even when no index has been
        // opened yet.
        if(getDirectory() == null)
        {
            setDirectory(createDirectory());
        }
        ((JdbcDirectory) getDirectory()).create();
    }

    /**
     * @see labrador.search.lucene.LuceneSearchProviderBase#createDirectory()
     */
    @Override
    protected Directory createDirectory() throws IOException
    {
        JdbcDirectory result = new JdbcDirectory(getDataSource(), getTableName());
        // Creates the backing table on first use, then commits so the new table is visible to
        // later connections before the directory is handed back.
        if(!result.tableExists())
        {
            log.info("Table does not exist... creating new.");
            result.create();
            // Commits on a connection fetched from the data source, so the create only persists if
            // that connection is the one the directory used; the connection is released after.
            Connection connection = DataSourceUtils.getConnection(getDataSource());
            DataSourceUtils.commitConnectionIfPossible(connection);
            DataSourceUtils.releaseConnection(connection);
            // The directory is closed after creating the table but is still returned, so callers
            // receive a closed instance in that case.
            result.close();
        }
        return result;
    }

    /**
     * @see labrador.search.lucene.LuceneSearchProviderBase#deleteIndex()
     */
    @Override
    public void deleteIndex() throws IOException
    {
        // As in cleanIndex, a directory is created on demand so the table can be deleted without
        // prior use.
        if(getDirectory() == null)
        {
            setDirectory(createDirectory());
        }
        ((JdbcDirectory) getDirectory()).delete();
    }

    /**
     * @return the data_source
     */
    public DataSource getDataSource()
    {
        return data_source;
    }

    /**
     * @return the table_name
     */
    public String getTableName()
    {
        return table_name;
    }

    /**
     * @param dataSource the data_source to set
     */
    public void setDataSource(DataSource dataSource)
    {
        data_source = dataSource;
    }

    /**
     * @param tableName the table_name to set
     */
    public void setTableName(String tableName)
    {
        table_name = tableName;
    }

}
