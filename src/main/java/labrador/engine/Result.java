package labrador.engine;

import java.io.Serializable;

/**
 * This interface represents providable results from a Labrador Engine search service.
 * 
 * 
 */
public interface Result extends Serializable {
    /**
     * Returns the path of the file.
     * 
     * @return The file path of a Result.
     */
    public String getFilePath();

    /**
     * Returns the score of the Result.
     * 
     * @return The score of the Result.
     */
    public float getScore();
}
