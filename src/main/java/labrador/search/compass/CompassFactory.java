package labrador.search.compass;

import org.compass.core.Compass;

/**
 * CompassFactory is an object that knows how to build {@link Compass} object.
 * Creating a Compass object for every search call is not necessary. Cache it
 * or store a reference everywhere where {@link CompassFactory#getCompass()} is
 * used.
 */
public interface CompassFactory
{

	/**
	 * @return {@link Compass} object that is set up and ready to use.
	 */
	public Compass getCompass();
}
