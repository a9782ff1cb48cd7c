/*
 * Drives endless scrolling for a list with a LinearLayoutManager: on every scroll it reads the
 * visible, total and first-visible item counts and calls the subclass's onLoadMore with the next
 * page number when the user nears the end. The loading flag blocks repeat requests until the item
 * count grows past previousTotal.
 */
package com.teltevo.tallerbike.listener;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

public abstract class OnScrollListener extends RecyclerView.OnScrollListener {

    public static String TAG = OnScrollListener.class.getSimpleName();
    int firstVisibleItem, visibleItemCount, totalItemCount;

    private int previousTotal = 0;
    private boolean loading = true;
    private int visibleThreshold = 5;
    private int current_page = 1;
    private LinearLayoutManager mLinearLayoutManager;

    public OnScrollListener(LinearLayoutManager linearLayoutManager) {
        this.mLinearLayoutManager = linearLayoutManager;
    }


    @Override
    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        super.onScrolled(recyclerView, dx, dy);

        visibleItemCount = recyclerView.getChildCount();
        totalItemCount = mLinearLayoutManager.getItemCount();
        firstVisibleItem = mLinearLayoutManager.findFirstVisibleItemPosition();

        // Loading clears only once the item count has grown since the last request, meaning the
        // new page has arrived.
        if (loading) {
            if (totalItemCount > previousTotal) {
                loading = false;
                previousTotal = totalItemCount;
            }
        }
        // Example: with 20 items, 6 visible and first visible at 9, 20 - 6 = 14 ≤ 9 + 5 = 14, so
        // page 2 is requested.
        if (!loading && (totalItemCount - visibleItemCount)
                <= (firstVisibleItem + visibleThreshold)) {
            // End has been reached

            current_page++;

            onLoadMore(current_page);

            loading = true;
        }
    }

    public abstract void onLoadMore(int current_page);

    /**
     * After the list is cleared, this lets a smaller item count still count as growth. Page number
     * and loading flag are left as they are.
     */
    public void resetPreviousTotal(){
        previousTotal = 0;
    }
}
