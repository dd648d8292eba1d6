package labrador.search.compass;

import javax.sql.DataSource;

import org.compass.core.Compass;
import org.compass.core.config.CompassConfiguration;
import org.compass.core.config.CompassConfigurationFactory;
import org.compass.core.lucene.engine.store.jdbc.ExternalDataSourceProvider;
import org.springframework.beans.BeansException;
import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationContextAware;

/**
 * <p>
 * SpringCompassFactory is an object built for use with the Spring framework.
 * This implementation of {@link CompassFactory} stores a reference to
 * {@link ApplicationContext} object and pulls out necessary values for
 * building a Compass object.
 * </p>
 */
public class SpringCompassFactory implements CompassFactory,
		ApplicationContextAware
{

	private ApplicationContext application_context;

	public SpringCompassFactory()
	{
	}

	public Compass getCompass()
	{
		// Every call builds and returns a new Compass from a fresh configuration, so callers are
		// expected to keep the result rather than call this per search.
		CompassConfiguration conf = CompassConfigurationFactory
				.newConfiguration().setSetting("compass.engine.connection",
						"lame").setSetting(
						"compass.engine.store.jdbc.connection.provider.class",
						"org.compass.core.lucene.engine.store.jdbc.ExternalDataSourceProvider")
				.addResource("codefile.cpm.xml").setSetting(
						"compass.engine.optimizer.type",
						"org.compass.core.lucene.engine.optimizer.AggressiveOptimizer").setSetting(
						"compass.engine.optimizer.schedule", "false").setSetting(
						"compass.engine.analyzer.default.factory",
						getApplicationContext().getBean("defaultAnalyzerFactory").getClass().getCanonicalName());

		
		 // The search analyzer uses the same bean class as the default analyzer; only the class
		 // name is passed, so Compass creates its own instance and the bean's state is not carried
		 // over.
		 conf.setSetting("compass.engine.analyzer.search.factory",
		 getApplicationContext().getBean("defaultAnalyzerFactory").getClass().getCanonicalName());
		
		/*
		 * The external data source provider takes its data source through a
		 * static setter rather than through the configuration.
		 */
		ExternalDataSourceProvider
				.setDataSource((DataSource) getApplicationContext()
						.getBean("defaultDataSource"));

		// The data source must be set on the provider before this call, since the configuration
		// only names the provider class.
		return conf.buildCompass();
	}

	public ApplicationContext getApplicationContext()
	{
		return application_context;
	}

	/**
	 * Called by Spring before use; getCompass fails with a NullPointerException if no context has
	 * been set.
	 */
	public void setApplicationContext(ApplicationContext applicationContext)
			throws BeansException
	{
		this.application_context = applicationContext;
	}

}
