package labrador.engine;

import java.io.File;

import org.compass.core.Compass;
import org.compass.core.config.CompassConfigurationFactory;
import org.hibernate.SessionFactory;
import org.hibernate.cfg.AnnotationConfiguration;

/**
 * This class builds the Hibernate SessionFactory and the Compass instance
 * used by the application from their configuration files, and closes them on
 * shutdown.
 * 
 */
public abstract class EngineLoader {
    /**
     * Both are built once when the class is first loaded and shared by every caller for the life
     * of the JVM.
     */
    private static final SessionFactory sessionFactory;
    private static final Compass compass;

    static {
        // The configuration files are resolved relative to the working directory, not the
        // classpath, so the program must be started from the directory that holds them.
        try {
            // Create the SessionFactory from hibernate.cfg.xml
            sessionFactory = new AnnotationConfiguration().configure(
                    new File("hibernate.cfg.xml")).buildSessionFactory();
            compass = CompassConfigurationFactory.newConfiguration().configure(
                    new File("compass.cfg.xml")).buildCompass();
        } catch (Throwable ex) {
            // Any failure here leaves the class unusable: later uses of EngineLoader fail with
            // NoClassDefFoundError instead of retrying.
            throw new ExceptionInInitializerError(ex);
        }
    }

    public static Compass getCompass() {
        return compass;
    }

    public static SessionFactory getSessionFactory() {
        return sessionFactory;
    }

    /**
     * Closes the session factory before Compass; if the first close throws, Compass is left open.
     */
    public static void shutdown() {
        // Close caches and connection pools
        getSessionFactory().close();
        getCompass().close();
    }
}
