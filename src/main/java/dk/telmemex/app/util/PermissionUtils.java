/*
 * Checks whether a named permission was granted in a permission-request result, where names and
 * results are parallel arrays.
 */
package dk.telmemex.app.util;

import android.content.pm.PackageManager;

public class PermissionUtils {
    public static boolean isGranted(String permission, String[] permissions, int[] grantResults) {
        boolean granted = false;

        for (int i=0; i<permissions.length; i++) {
            String perm = permissions[i];
            // Index i links a name to its result; the first granted match ends the search.
            if (perm.equals(permission) && grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                granted = true;
                break;
            }
        }

        return granted;
    }
}
