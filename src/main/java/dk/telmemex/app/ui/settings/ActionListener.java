/*
 * Declares a single no-argument callback, onChanged, returning nothing.
 */
package dk.telmemex.app.ui.settings;

public interface ActionListener {
    void onChanged();
}
