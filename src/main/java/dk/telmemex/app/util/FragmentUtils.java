package dk.telmemex.app.util;

import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

import java.util.ArrayList;
import java.util.List;

/**
 * Fragment helpers.
 */
public final class FragmentUtils {

    private FragmentUtils() {
    }

    /**
     * The fragments currently added to the manager, in the order they were added, without the
     * empty slots the manager may report.
     */
    @NonNull
    public static List<Fragment> getFragments(@NonNull FragmentManager fragmentManager) {
        List<Fragment> fragments = new ArrayList<>();
        for (Fragment fragment : fragmentManager.getFragments()) {
            if (fragment != null) {
                fragments.add(fragment);
            }
        }
        return fragments;
    }
}
