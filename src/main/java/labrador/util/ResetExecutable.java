package labrador.util;

import java.io.IOException;

import labrador.search.SearchException;
import labrador.search.SearchProvider;

import org.hibernate.impl.SessionFactoryImpl;
import org.springframework.context.ApplicationContext;
import org.springframework.context.support.ClassPathXmlApplicationContext;

import pandorasbox.dao.fscb.FscbDao;
import pandorasbox.filesystemchangebroadcasting.FileSystemChangeBroadcaster;

/**
 * An example of how to wrap Labrador in a plain ol' Java class.
 */
public class ResetExecutable
{
    
    /**
    * Resets the search index.
    * @param args Command-line arguments.
    * @throws IOException If an error occurs writing to the filesystem.
    * @throws SearchException If an error occurs cleaning the search index.
    */
    public static void main(String[] args) throws IOException, SearchException
    {
        // Loads every bean from applicationContext.xml on the classpath; a missing file fails
        // before any reset work.
        ApplicationContext context = new ClassPathXmlApplicationContext(
               "applicationContext.xml");
        
        // set up configured objects and sessions
        SearchProvider searchProvider = (SearchProvider)
        context.getBean("defaultSearchProvider");
        // Wipes the search index first, so it is cleared even if a later bean lookup fails.
        searchProvider.cleanIndex();
        
        SessionFactoryImpl hibernate = (SessionFactoryImpl)
                context.getBean("hibernateResetSessionFactory");
        // Closes this session factory before the broadcaster is set up.
        hibernate.close();
        
        FscbDao fscbDao = (FscbDao) context.getBean("defaultFscbDao");
        // Fetched after the index is cleaned; a wrong bean type here throws ClassCastException
        // with the index already wiped.
        FileSystemChangeBroadcaster fscb = (FileSystemChangeBroadcaster)
                context.getBean("defaultFscb");
        
        // hand the broadcaster to the FSCB DAO
        fscbDao.setFscb(fscb);
    }
    
}
