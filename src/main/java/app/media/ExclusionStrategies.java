package app.media;

/**
 * Holds the strategy type of ExclusionConfig's serialization and deserialization lists.
 */
final class ExclusionStrategies {
    /**
     * A holder only; the private constructor prevents instances.
     */
    private ExclusionStrategies() {
    }

    /**
     * A strategy's answers take no arguments, so they hold for every class and field alike.
     */
    interface Strategy {
        boolean isExcluded();

        boolean shouldSkipField();
    }
}
