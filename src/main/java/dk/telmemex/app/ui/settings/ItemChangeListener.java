/*
 * Callback pair reporting an insertion or removal at an index.
 */
package dk.telmemex.app.ui.settings;

public interface ItemChangeListener {
    void onItemInserted(int index);
    void onItemRemoved(int index);
}
