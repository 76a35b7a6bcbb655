/*
 * Holds a date, a count, a set of ids, an enabled flag and an Android Location; its fields are set
 * only through the constructor.
 */
package app.media;

import android.location.Location;

import java.util.Date;
import java.util.HashSet;

@Deprecated
public final class LocationData {

    private Date date;
    private int count;
    private HashSet ids;
    private boolean enabled;
    private Location location;

    public LocationData() {}

    public LocationData(Date date, int count, HashSet ids, boolean enabled, Location location) {
        this.date = date;
        this.count = count;
        this.ids = ids;
        this.enabled = enabled;
        this.location = location;
    }
}
