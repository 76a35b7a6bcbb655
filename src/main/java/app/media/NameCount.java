/*
 * Pairs a name with a count set once at construction.
 */
package app.media;

public final class NameCount {

    private String name;
    private int count;

    public NameCount(String name, int count) {
        this.name = name;
        this.count = count;
    }
}
