package labrador.engine;

/**
 * This is the interface for a factory to build the sort of Labrador Engine
 * desired. Though this is not required to build the Engines it is provided to
 * show to what degree a Factory pattern is generally built.
 * 
 * 
 */
public interface EngineBuilder {
    /**
     * Each call is expected to return an Engine with its DAO and search provider already set.
     */
    public Engine createEngine();
}
