/*
 * Callback interface with one no-argument onDelete method, returning nothing.
 */
package dk.telmemex.app.ui.settings;

public interface ImageDeleteListener {
    void onDelete();
}
