/*
 * Watches scroll events on a linear list and calls onLoadMore with the next page number once the
 * last visible row comes within five rows of the end. A loading flag blocks further calls until
 * the item count grows.
 */
package in.aldabex.servicedealer.common.helpers;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

/**
 * Asks for the next page when the list is scrolled near its end. Pages count from 1; the first
 * page is the one the screen loads itself.
 */
public abstract class EndlessScrollListener extends RecyclerView.OnScrollListener {
    /**
     * With 20 items, position 15 gives 15 + 5 = 20, which is not above 20, so position 16 is the
     * first that asks for page 2.
     */
    private static final int VISIBLE_THRESHOLD = 5;
    private final LinearLayoutManager layoutManager;
    private int currentPage = 1;
    private int previousTotalItemCount = 0;
    private boolean loading = true;

    public EndlessScrollListener(LinearLayoutManager layoutManager) {
        this.layoutManager = layoutManager;
    }

    @Override
    public void onScrolled(RecyclerView view, int dx, int dy) {
        int totalItemCount = layoutManager.getItemCount();
        int lastVisibleItemPosition = layoutManager.findLastVisibleItemPosition();
        // A smaller count means the list was cleared or replaced, so paging starts again from page
        // 1.
        if (totalItemCount < previousTotalItemCount) {
            resetState();
        }
        // A grown count means the requested page has arrived. An empty page leaves the count
        // unchanged, loading stays true, and no further page is asked for.
        if (loading && totalItemCount > previousTotalItemCount) {
            loading = false;
            previousTotalItemCount = totalItemCount;
        }
        if (!loading && lastVisibleItemPosition + VISIBLE_THRESHOLD > totalItemCount) {
            // The page is raised before the call, so the first request after the screen's own page
            // 1 passes 2.
            currentPage++;
            onLoadMore(currentPage, totalItemCount);
            loading = true;
        }
    }

    /** Starts counting again from the first page, after the list has been loaded anew. */
    public void resetState() {
        currentPage = 1;
        previousTotalItemCount = 0;
        loading = true;
    }

    public abstract void onLoadMore(int page, int totalItemsCount);
}
