package labrador.engine;

import java.io.Serializable;

/**
 * Immutable pair of a file path and its search score.
 */
public class ResultImpl implements Result, Serializable {
    /**
     * Fixed so that serialized results stay readable while the fields are unchanged.
     */
    private static final long serialVersionUID = 7624892582548683811L;
    private String file_path;
    private float score;

    /**
     * Creates a new Result with the given filePath as its path.
     * 
     * @param filePath
     */
    public ResultImpl(final String filePath, final float score) {
        file_path = filePath;
        this.score = score;
    }

    /*
     * (non-Javadoc)
     * 
     * @see labrador.engine.Result#getFilePath()
     */
    public String getFilePath() {
        return file_path;
    }

    public float getScore() {
        return score;
    }
}
