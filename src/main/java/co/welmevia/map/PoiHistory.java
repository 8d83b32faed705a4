/*
 * Holds a process-wide static list of Share items ranked by like score. Items enter through add or
 * addAll, which skip any item whose share id is already listed. addAll and trim re-sort by
 * descending score, and trim then cuts the list down to maxSize.
 */
package co.welmevia.map;

import app.model2.Share;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

public final class PoiHistory {
    public static List<Share> entries = new ArrayList<>();
    public static HashMap<Long, Share> entriesById = new HashMap<>();
    public static int maxSize = 200;

    public static void addAll(List<Share> l) {
        for (int i = 0; i < l.size(); i++) {
            Share comment = l.get(i);
            add(comment);
        }
        sort();
    }

    public static void add(Share share) {
        // The duplicate check scans the whole list, so adding n items costs on the order of n
        // squared comparisons.
        if (isDuplicate(share) == false) {
            entries.add(share);
        }
    }

    private static boolean isDuplicate(Share share) {
        boolean isDuplicate = false;
        for (int i = 0, s = entries.size(); i < s; i++) {
            Share share2 = entries.get(i);
            if (share2.getShareId().equals(share.getShareId())) {
                isDuplicate = true;
            }
        }
        return isDuplicate;
    }

    public static void trim() {
        sort();
        List<Share> temp = new ArrayList<>();
        // Example: with 250 entries and maxSize 200, the 200 highest-scored entries are kept; a
        // list at or under the limit is only sorted.
        if (entries.size() > maxSize) {
            for (int i = 0; i < entries.size(); i++) {
                if (i < maxSize) {
                    temp.add(entries.get(i));
                }
            }
            entries = temp;
        }
    }

    public static void sort() {
        // Need highest numbers first.
        Collections.sort(entries, Collections.reverseOrder(new Comparator<Share>() {
            @Override
            public int compare(Share lhs, Share rhs) {
                // A null like score counts as 0, so scores 5, null, 9 sort to 9, 5, null.
                // Collections.sort is stable, so ties keep their insertion order.
                return Integer.compare(
                        (lhs.getLikeScore() == null) ? 0 : lhs.getLikeScore(),
                        (rhs.getLikeScore() == null) ? 0 : rhs.getLikeScore()
                );
            }
        }));
    }
}
