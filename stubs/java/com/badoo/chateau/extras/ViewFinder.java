// Stand-in for Chateau's view finder (not served): from(View) wraps a view, findViewById(int)
// finds a child view by id.
package com.badoo.chateau.extras;

import android.view.View;

public class ViewFinder {

    private final View root;

    private ViewFinder(View root) {
        this.root = root;
    }

    public static ViewFinder from(View root) {
        return new ViewFinder(root);
    }

    public View findViewById(int id) {
        return root.findViewById(id);
    }
}
