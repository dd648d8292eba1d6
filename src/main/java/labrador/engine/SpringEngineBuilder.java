package labrador.engine;

import java.io.Serializable;

import labrador.search.SearchProvider;

import org.springframework.context.ApplicationContext;
import org.springframework.context.support.ClassPathXmlApplicationContext;

import pandorasbox.dao.fscb.FscbDao;

/**
 * This constructs the default Labrador-provided Engine, which has all its
 * properties set up from the current applicationContext.xml file. This single
 * factory takes care of all the cumbersome object instantiations that must
 * bother be performed.
 * 
 * 
 */
public class SpringEngineBuilder implements Serializable, EngineBuilder {
    private static final long serialVersionUID = -4546382654756097530L;

    public Engine createEngine() {
        Engine result = new SparseEngine();
        // Two separate contexts are loaded from the same file, so the DAO and provider beans come
        // from different containers and share no singletons.
        ApplicationContext fscb_context = new ClassPathXmlApplicationContext(
                "applicationContext.xml");
        result.setFscbDao((FscbDao) fscb_context.getBean("defaultFscbDao"));
        ApplicationContext search_context = new ClassPathXmlApplicationContext(
                "applicationContext.xml");
        result.setSearchProvider((SearchProvider) search_context
                .getBean("defaultSearchProvider"));
        return result;
    }
}
