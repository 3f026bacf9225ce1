// Stand-in for Chateau's view finder (not served), under the obfuscated names the app uses:
// a(View) wraps a view, a(int) finds a child view by id.
package com.badoo.chateau.extras;

import android.view.View;

public class a_2 {

    private final View root;

    private a_2(View root) {
        this.root = root;
    }

    public static a_2 a(View root) {
        return new a_2(root);
    }

    public View a(int id) {
        return root.findViewById(id);
    }
}
