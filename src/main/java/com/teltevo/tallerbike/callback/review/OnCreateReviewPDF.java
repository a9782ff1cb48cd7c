/*
 * The success callback passes a Review, while the failure and permission-denied callbacks carry no
 * data.
 */
package com.teltevo.tallerbike.callback.review;

import com.teltevo.tallerbike.model.review.Review;

public interface OnCreateReviewPDF {

    void onReviewSuccess(Review review);

    void onReviewFail();

    void onOrderListenerPermissionDenied();

}
