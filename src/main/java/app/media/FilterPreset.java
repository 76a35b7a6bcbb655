package app.media;

/**
 * A named filter effect and its native id (Filter lists them; nothing reads them).
 */
public final class FilterPreset {
    /**
     * Neither argument is stored, so all instances are alike.
     */
    public FilterPreset(String name, int id) {
    }
}
