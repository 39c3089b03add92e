package app.trojan;

/**
 * Where configs are kept.
 */
public interface ConfigStore {

    /**
     * Whoever waits for the results of a config test.
     */
    interface SourceHolder {
    }
}
