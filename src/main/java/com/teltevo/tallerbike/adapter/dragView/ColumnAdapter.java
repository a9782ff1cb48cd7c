/*
 * Shows repair-order statuses as horizontal columns, each RepairtOrderStatus holding its own
 * vertical list of orders in an ItemAdapter. Binding a column loads page 0 from the
 * searchRepairOrder API and attaches a scroll listener that asks for the next page while fewer
 * orders are loaded than the total the server last reported. Each response is written into the
 * status's own item list, which the ItemAdapter shows, and the column header shows the total
 * capped at 99. Requests are filtered by status, slug, keyword and isCarwash, and also by the user
 * id from GlobalContext's getUser_2() when the user lacks "seerepairorders". Order clicks are
 * forwarded to the outer listener, and the host context must be a CarCareMainActivity because its
 * progress dialog is driven from here.
 */
package com.teltevo.tallerbike.adapter.dragView;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.teltevo.tallerbike.R;
import com.teltevo.tallerbike.activity.CarCareMainActivity;
import com.teltevo.tallerbike.api.api.ApiAdapter;
import com.teltevo.tallerbike.application.GlobalContext;
import com.teltevo.tallerbike.callback.dragView.DragColumn;
import com.teltevo.tallerbike.callback.order.OnAdapterOrder;
import com.teltevo.tallerbike.config.Config;
import com.teltevo.tallerbike.listener.OnScrollListener;
import com.teltevo.tallerbike.model.order.RepairOrder;
import com.teltevo.tallerbike.model.order.RepairOrderResult;
import com.teltevo.tallerbike.model.order.RepairtOrderStatus;
import com.teltevo.tallerbike.utility.PermissionUser;
import com.teltevo.tallerbike.utility.Utility;
import com.pnikosis.materialishprogress.ProgressWheel;

import java.util.ArrayList;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ColumnAdapter extends HorizontalAdapter<ColumnAdapter.ViewHolder> implements OnAdapterOrder {

    /**
     * Page size sent with every request, which also caps how many orders one load-more step can
     * add.
     */
    private int item_per_page = 20;
    /**
     * Sent unchanged as a search parameter.
     */
    private int isCarwash;
    private OnAdapterOrder listener;
    private String keyword;

    public ColumnAdapter(Context context, OnAdapterOrder listener, String keyword, int isCarwash) {
        super(context);
        this.isCarwash = isCarwash;
        this.listener = listener;
        this.keyword = keyword;
    }


    @Override
    public void onBindContentViewHolder(ViewHolder contentHolder, final DragColumn column, int position) {

        // The column must be a RepairtOrderStatus, or this cast throws ClassCastException.
        final RepairtOrderStatus repairtOrderStatus = (RepairtOrderStatus) column;

        contentHolder.tv_title.setText(repairtOrderStatus.getName());

        // A new layout manager and a new ItemAdapter are created on each bind, so a recycled
        // holder's inner list starts from the new column's data.
        final MLinearLayoutManager layoutManager = new MLinearLayoutManager(context);

        contentHolder.rv_item.setLayoutManager(layoutManager);

        final ItemAdapter adapter = new ItemAdapter(context, dragHelper, this, repairtOrderStatus.getSlug(), repairtOrderStatus.getStatus(), repairtOrderStatus.getColor());

        adapter.setItemDragColumn(repairtOrderStatus.getItemList(), contentHolder.tv_total_items);
        // A one-element array lets the anonymous listener advance the page counter, and the
        // counter restarts at 0 on each bind.
        final int[] page = {0};
        OnScrollListener onScrollRVListener = new OnScrollListener(layoutManager) {
            @Override
            public void onLoadMore(final int current_page) {
                // Example: with a total of 45 and 20 orders loaded, page 1 is requested; at 40
                // loaded, page 2 is requested; at 45 nothing more is requested. The page comes
                // from the local counter, and current_page is not used.
                if (repairtOrderStatus.getItemList().size() < repairtOrderStatus.getTotalItems()) {
                    page[0]++;
                    contentHolder.rv_item.stopScroll();
                    if (page[0] != 0)
                        ((CarCareMainActivity) ColumnAdapter.this.context).progressDialogShow();
                    search(repairtOrderStatus, adapter, contentHolder, page[0]);
                }
            }
        };
        // Removing the listener added by the previous bind keeps an old column's loader from
        // firing on this recycled list.
        if (contentHolder.scrollListener != null)
            contentHolder.rv_item.removeOnScrollListener(contentHolder.scrollListener);
        contentHolder.scrollListener = onScrollRVListener;
        contentHolder.rv_item.addOnScrollListener(onScrollRVListener);
        contentHolder.rv_item.setAdapter(adapter);

        // Each bind reloads from page 0, and searchSuccess then replaces the status's item list.
        search(repairtOrderStatus, adapter, contentHolder, 0);
    }

    @Override
    public ViewHolder onCreateViewHolder(View v, int viewType) {
        return new ViewHolder(v, viewType);
    }

    private void search(RepairtOrderStatus status, ItemAdapter adapter, ViewHolder holder, final int page) {
        // A user_id of 0 means no user filter.
        int user_id = 0;
        if (!PermissionUser.isPermission("seerepairorders")) {
            user_id = GlobalContext.getInstance().getUser_2().getId();
        }
        // Shown here and hidden again by both callbacks.
        holder.pw_loading.setVisibility(View.VISIBLE);
        ApiAdapter.getApi().searchRepairOrder(
                Config.getToken(),
                Config.getCompanyId(),
                page,
                this.item_per_page,
                status.getStatus(),
                this.keyword,
                user_id,
                this.isCarwash,
                status.getSlug()
        ).enqueue(new Callback<RepairOrderResult>() {
            @Override
            public void onResponse(Call<RepairOrderResult> call, Response<RepairOrderResult> response) {
                Utility.LOG(call, response.body());
                // On success the body supplies the result list and the total.
                if (response.isSuccessful()) {
                    searchSuccess(response.body().getResult(), response.body().getTotal_items(), status, adapter, holder, page);
                } else {
                    Utility.SERVER_ERROR(call, response, getClass().getName(), "searchRepairOrder");
                }
                // The spinner and progress dialog are cleared after both success and a server
                // error, as they are in onFailure.
                holder.pw_loading.setVisibility(View.GONE);
                ((CarCareMainActivity) context).progressDialogDismiss();

            }

            @Override
            public void onFailure(Call<RepairOrderResult> call, Throwable t) {
                ((CarCareMainActivity) context).progressDialogDismiss();
                Utility.SERVER_ERROR(call, t, getClass().getName(), "searchRepairOrder");
                holder.pw_loading.setVisibility(View.GONE);
            }
        });
    }

    private void searchSuccess(ArrayList<RepairOrder> result, int total_items, RepairtOrderStatus status, ItemAdapter adapter, ViewHolder holder, int page) {
        // Taking the size before appending makes the inserted range start at the old end: 20
        // loaded plus 20 returned gives notifyItemRangeInserted(20, 20).
        int mItemCount = status.getItemList().size();
        status.setTotalItems(total_items);
        // Totals up to 98 are shown as they are; 99 or more show "99", so a total of 150 shows
        // "99".
        holder.tv_total_items.setText(total_items < 99 ? String.valueOf(total_items) : "99");
        // Page 0 replaces the list and redraws all of it; later pages append and report only the
        // new range.
        if (page == 0) {
            status.getItemList().clear();
            status.addItemList(result);
            adapter.notifyDataSetChanged();
        } else {
            try {
                // Halts any scroll in progress before the list grows.
                holder.rv_item.stopScroll();
                status.addItemList(result);
                adapter.notifyItemRangeInserted(mItemCount, status.getItemList().size() - mItemCount);
            } catch (Exception e) {

            }
        }
    }

    /**
     * Holds one column's views; scrollListener keeps the listener added by the last bind so the
     * next bind can remove it.
     */
    public class ViewHolder extends HorizontalAdapter.ViewHolder {

        TextView tv_title;
        TextView tv_total_items;
        RecyclerView rv_item;
        ProgressWheel pw_loading;
        OnScrollListener scrollListener;

        public ViewHolder(View itemView, int viewType) {
            super(itemView, viewType);
        }

        @Override
        public RecyclerView getRecyclerView() {
            return rv_item;
        }

        /**
         * Looks up the column's title, count, inner list and spinner inside rootView.
         */
        @Override
        public void findViewForContent(View rootView) {
            tv_title = (TextView) rootView.findViewById(R.id.tv_title);
            tv_total_items = (TextView) rootView.findViewById(R.id.tv_total_items);
            rv_item = (RecyclerView) rootView.findViewById(R.id.rv_items);
            pw_loading = (ProgressWheel) rootView.findViewById(R.id.pw_loading);

        }
    }

    /**
     * Forwards order clicks to the outer listener when one was given.
     */
    @Override
    public void onClickAdapterOrder(RepairOrder order, int position, int action) {

        if (listener != null)
            listener.onClickAdapterOrder(order, position, action);
    }

    /**
     * Long clicks on orders are ignored.
     */
    @Override
    public void onLongClickAdapterOrder(RepairOrder order, int position) {

    }

    /**
     * LinearLayoutManager for the inner order lists, with predictive item animations turned off.
     */
    private static class MLinearLayoutManager extends LinearLayoutManager {

        public MLinearLayoutManager(Context context) {
            super(context);
        }

        @Override
        public boolean supportsPredictiveItemAnimations() {
            return false;
        }
    }
}
