package labrador.search;

/**
 * A general exception that carries the true exceptions thrown by specific search
 * providers. 
 *
 */
public class SearchException extends Exception {
	/** A UID so that we don't get the missing UID warning.*/
	private static final long serialVersionUID = 199891205762994032L;
	
	
	/**
	 * Creates a new <code>SearchException</code> instance.
	 */
	public SearchException() {
		super();
	}

	
	/**
	 * Creates a new <code>SearchException</code> instance.
	 *
	 * @param message The exception message.
	 */
	public SearchException(String message) {
		super(message);
	}

	
	/**
	 * Creates a new <code>SearchException</code> instance.
	 *
	 * @param nestedException A lower level exception triggering this exception.
	 */
	public SearchException(Throwable nestedException) {
		// Wraps a provider-specific exception, such as a CompassException or a Lucene
		// CorruptIndexException, so callers only have to handle SearchException.
		super(nestedException);
	}

	
	/**
	 * Creates a new <code>SearchException</code> instance.
	 *
	 * @param message The exception message.
	 * @param nestedException A lower level exception triggering this exception.
	 */
	public SearchException(String message, Throwable nestedException) {
		// Keeps both a readable message and the provider's original exception as the cause.
		super(message, nestedException);
	}
}
