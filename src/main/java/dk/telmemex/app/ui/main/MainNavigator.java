package dk.telmemex.app.ui.main;

/**
 * Implemented by the host activity. MainFragment casts its context to this type in onAttach.
 */
public interface MainNavigator {
    void showBrowserFragment();

    void onLoadingChanged(boolean loading);

    void showChatTab();
}
