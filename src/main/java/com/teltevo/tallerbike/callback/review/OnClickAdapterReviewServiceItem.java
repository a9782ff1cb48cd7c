package com.teltevo.tallerbike.callback.review;

public interface OnClickAdapterReviewServiceItem {

    void onClickAdapterReviewServiceItemDelete(int position);

    /**
     * The row position and the review status chosen for it.
     */
    void onClickAdapterReviewServiceItem(int position, int statusId);

    void onClickAdapterReviewServiceItemPrice(int position);

    void onClickAdapterReviewServiceItemObservation(int position);

}
