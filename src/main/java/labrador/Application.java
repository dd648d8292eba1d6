package labrador;

/**
 * 
 * This is the default interface for Applications that can be executed.  The actual actions performed
 * vary by the individual application.
 * 
 *
 */
public interface Application {
}
