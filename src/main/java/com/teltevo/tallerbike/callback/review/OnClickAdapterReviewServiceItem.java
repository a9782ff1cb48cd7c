package com.teltevo.tallerbike.callback.review;

public interface OnClickAdapterReviewServiceItem {

    void onClickAdapterReviewServiceItemDelete(int position);

    /**
     * Two indices: position for the outer entry and itemPosition within it.
     */
    void onClickAdapterReviewServiceItem(int position, int itemPosition);

    void onClickAdapterReviewServiceItemPrice(int position);

    void onClickAdapterReviewServiceItemObservation(int position);

}
