package dk.telmemex.app.ui.main.chat;

import dk.telmemex.app.ui.main.MainFragment;

/**
 * Base of the pages hosted by ChatHostFragment: the three conversation lists and the mail list.
 * The host calls redraw when a page is shown again and reloadIfStale when it may reload.
 */
public abstract class ChatBaseScreen extends MainFragment {

    /**
     * Redraws the page from the data it already holds.
     */
    public abstract void redraw();

    /**
     * Lets the page fetch its data again when it decides the data is missing or stale.
     */
    public abstract void reloadIfStale();
}
