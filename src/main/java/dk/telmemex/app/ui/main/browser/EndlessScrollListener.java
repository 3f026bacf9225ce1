/*
 * Asks for the next page when the last visible item comes within visibleThreshold of the end of
 * the list. It keeps three pieces of state across scroll events: the page counter, the item count
 * at the last request, and a loading flag. A request is made only when the flag is clear, and the
 * flag clears only after the adapter's count grows. If the count shrinks, the counter starts again
 * from zero.
 */
package dk.telmemex.app.ui.main.browser;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

/**
 * Asks for the next page once the user has scrolled to within visibleThreshold items of the end of
 * the list. A new request is made only after the item count has grown since the last one.
 */
public abstract class EndlessScrollListener extends RecyclerView.OnScrollListener {
    private final LinearLayoutManager layoutManager;
    private final int visibleThreshold;

    private int currentPage = 0;
    /**
     * The item count seen when the last request was answered. A larger count proves the answer
     * arrived.
     */
    private int previousTotalItemCount = 0;
    /**
     * Starts true, so nothing is requested until the first items appear. A list that stays empty
     * never triggers onLoadMore.
     */
    private boolean loading = true;

    /**
     * Works with a LinearLayoutManager or any subclass, such as a GridLayoutManager.
     */
    public EndlessScrollListener(LinearLayoutManager layoutManager, int visibleThreshold) {
        this.layoutManager = layoutManager;
        this.visibleThreshold = visibleThreshold;
    }

    @Override
    public void onScrolled(RecyclerView view, int dx, int dy) {
        int totalItemCount = layoutManager.getItemCount();
        int lastVisibleItemPosition = layoutManager.findLastVisibleItemPosition();

        // The list was emptied, for example by a reset: start counting pages again.
        if (totalItemCount < previousTotalItemCount) {
            currentPage = 0;
            previousTotalItemCount = totalItemCount;
            // A list that shrank but still has items clears the flag at once, so the check below
            // may ask for page 1 in this same call.
            loading = totalItemCount == 0;
        }

        // The item count grew, so the last request has been answered.
        if (loading && totalItemCount > previousTotalItemCount) {
            loading = false;
            previousTotalItemCount = totalItemCount;
        }

        // Example with a threshold of 5 and 20 items: a last visible position of 15 gives 15 + 5
        // >= 20, so page currentPage + 1 is requested. A position of 14 gives 19 and requests
        // nothing.
        if (!loading && lastVisibleItemPosition + visibleThreshold >= totalItemCount) {
            currentPage++;
            loading = true;
            onLoadMore(currentPage, view);
        }
    }

    /**
     * Called when more items are wanted. page counts the requests made since the list was
     * (re)filled, starting at 1.
     */
    public abstract void onLoadMore(int page, RecyclerView view);
}
