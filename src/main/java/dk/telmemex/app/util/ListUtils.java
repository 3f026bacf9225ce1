package dk.telmemex.app.util;

import java.util.List;

/**
 * List helpers.
 */
public final class ListUtils {

    private ListUtils() {
    }

    /**
     * Index of the first position, within the length of the shorter list, where the two lists hold
     * unequal items (compared with equals); -1 when the shorter list matches the start of the
     * longer one. The index is therefore valid in both lists.
     */
    public static <T> int indexOfFirstDifference(List<? extends T> first, List<? extends T> second) {
        int common = Math.min(first.size(), second.size());
        for (int i = 0; i < common; i++) {
            T a = first.get(i);
            T b = second.get(i);
            if (a == null ? b != null : !a.equals(b)) {
                return i;
            }
        }
        return -1;
    }
}
