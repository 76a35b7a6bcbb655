/*
 * Orders names by the integer before their first dot, so "2.mp3" sorts before "10.mp3", where
 * plain string order would put it after.
 */
package app.media;

import com.lordevan.hyperlapse.activity.MusicListActivity_;

import java.util.Comparator;

public final class MusicNameComparator implements Comparator {
    private MusicListActivity_ activity;

    public MusicNameComparator(MusicListActivity_ owner) {
        this.activity = owner;
    }

    @Override
    public final int compare(Object obj, Object obj2) {
        String str = (String) obj;
        String str2 = (String) obj2;
        // names are ordered by their numeric prefix before the first dot
        int num1 = Integer.parseInt(str.split("\\.")[0]);
        int num2 = Integer.parseInt(str2.split("\\.")[0]);
        return Integer.compare(num1, num2);
    }
}
