/*
 * Makes the support library's MenuBuilder available as a public type of its own, with lint's
 * restricted API warning suppressed for this use.
 */
package dk.telmemex.app.ui.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.support.v7.view.menu.MenuBuilder;

/**
 * A Menu that only holds the items inflated into it, for views that lay out the items themselves
 * instead of showing them in an action bar or popup.
 */
@SuppressLint("RestrictedApi")
public class SimpleMenu extends MenuBuilder {

    public SimpleMenu(Context context) {
        super(context);
    }
}
