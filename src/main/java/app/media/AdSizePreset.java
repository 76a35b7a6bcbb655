package app.media;

import com.google.android.gms.ads.AdSize;

/** An {@code AdSizePreset} instance represents an ad size and
 *  provides access to a set of predefined standard sizes for convenience.
 */
@Deprecated
public final class AdSizePreset {

    /** Ad size 320 x 50. */
    public static final AdSizePreset BANNER;

    /** Ad size 728 x 90. */
    public static final AdSizePreset LEADERBOARD;

    /** Ad size 300 x 250. */
    public static final AdSizePreset MEDIUM_RECTANGLE;

    /** Ad size 468 x 60. */
    public static final AdSizePreset FULL_BANNER;

    /** Ad size 160 x 600. */
    public static final AdSizePreset WIDE_SKYSCRAPER;

    /** Ad size of full width and automatic height. */
    public static final AdSizePreset FULL_WIDTH;

    static {
        // Width -1 and height -2 are the AdSize sentinels for full width and automatic height, not
        // pixel sizes.
        FULL_WIDTH = new AdSizePreset(-1, -2, "mb");
        BANNER = new AdSizePreset(320, 50, "mb");
        MEDIUM_RECTANGLE = new AdSizePreset(300, 250, "as");
        FULL_BANNER = new AdSizePreset(468, 60, "as");
        LEADERBOARD = new AdSizePreset(728, 90, "as");
        WIDE_SKYSCRAPER = new AdSizePreset(160, 600, "as");
    }

    public final AdSize adSize;

    /**
     * The tag argument is never stored, so two presets with equal sizes but different tags compare
     * equal.
     */
    private AdSizePreset(int width, int height, String adSizeTag) {
        this(new AdSize(width, height));
    }

    public AdSizePreset(AdSize adSize) {
        this.adSize = adSize;
    }

    /**
     * Equality and hashing both go only through the wrapped AdSize, so a preset equals any other
     * wrapping an equal size.
     */
    @Override
    public final boolean equals(Object obj) {
        if (!(obj instanceof AdSizePreset)) {
            return false;
        }
        AdSizePreset other = (AdSizePreset) obj;
        return this.adSize.equals(other.adSize);
    }

    @Override
    public final int hashCode() {
        return this.adSize.hashCode();
    }

    @Override
    public final String toString() {
        return this.adSize.toString();
    }
}
