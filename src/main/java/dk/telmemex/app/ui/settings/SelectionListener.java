/*
 * Callback pair reporting, by index, that an item was selected or deselected.
 */
package dk.telmemex.app.ui.settings;

public interface SelectionListener {
    void onSelect(int index);

    void onDeselect(int index);
}
