package labrador.analysis.compass;

import org.apache.lucene.analysis.Analyzer;
import org.compass.core.config.CompassSettings;
import org.compass.core.engine.SearchEngineException;
import org.compass.core.lucene.engine.analyzer.LuceneAnalyzerFactory;
import org.springframework.context.support.ClassPathXmlApplicationContext;

/**
 * This is a Factory that instantiates the default Analyzer that should be used
 * (as indicated by the applicationContext-analysis.xml file) and returns it.
 * This effectively gives Compass a measure of control so it can 
 * function properly.
 *
 */
public class DefaultAnalyzerFactory implements LuceneAnalyzerFactory {
	/** 
	 * Returns the default Analyzer; the given name and settings are ignored.
	 */
	public Analyzer createAnalyzer(String analyzerName, CompassSettings settings)
			throws SearchEngineException {
		// A new Spring context is built from applicationContext-analysis.xml on every call, so
		// each Analyzer comes from a fresh context and no bean instance is shared across calls.
		return (Analyzer) new ClassPathXmlApplicationContext("applicationContext-analysis.xml").getBean("defaultAnalyzer");
	}
}
