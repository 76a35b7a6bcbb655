package app.media;

/**
 * A named filter effect and its native id.
 */
public final class FilterPreset {
    public final String name;
    public final int id;

    public FilterPreset(String name, int id) {
        this.name = name;
        this.id = id;
    }
}
