/*
 * Lists reviews of one status from the API in pages of 25 and appends further pages as the user
 * scrolls. The page and totalItems fields drive paging: the scroll listener raises page and
 * reloads only while fewer reviews are held than the server reports. Taps and long taps go either
 * to methods on the hosting ReviewMainActivity or to a bottom sheet, depending on the OPTION
 * argument and the status. addItem, updateItem and removeItem let the host edit the same list the
 * adapter shows.
 */
package com.teltevo.tallerbike.fragment.review;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.teltevo.tallerbike.R;
import com.teltevo.tallerbike.activity.ReviewMainActivity;
import com.teltevo.tallerbike.adapter.review.AdapterReview;
import com.teltevo.tallerbike.adapter.review.AdaterPagerReview;
import com.teltevo.tallerbike.api.api.ApiAdapter;
import com.teltevo.tallerbike.bottomsheet.BottomSheetReview;
import com.teltevo.tallerbike.callback.review.OnAdapterReview;
import com.teltevo.tallerbike.config.Config;
import com.teltevo.tallerbike.listener.OnScrollListener;
import com.teltevo.tallerbike.model.review.Review;
import com.teltevo.tallerbike.model.review.ReviewResult;
import com.teltevo.tallerbike.utility.Utility;
import com.pnikosis.materialishprogress.ProgressWheel;

import java.util.ArrayList;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ReviewFragment extends Fragment implements OnAdapterReview{

    private RecyclerView rv_list;
    private ArrayList<Review> items;
    private AdapterReview adapter;

    private int page;
    /**
     * Page size sent with each request.
     */
    private final int ITEMS_PER_PAGE = 25;
    private int status;
    /**
     * Server-reported total. It starts at 0, so onLoadMore does nothing until the first response
     * arrives.
     */
    private int totalItems;
    private LinearLayoutManager lay_manager;
    private ProgressWheel pw_loading;
    private int optionSelect;

    private TextView tv_plaque;
    private String keyword;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_review, container, false);

        totalItems = 0;
        page = 0;
        items = new ArrayList<>();

        // getArguments() must not be null here. status is required, while OPTION falls back to 0.
        status = getArguments().getInt("status");
        optionSelect = getArguments().getInt("OPTION", 0);

        // Read once from a static field when the view is built. Later changes to that field reach
        // this list only when the view is rebuilt.
        keyword = AdaterPagerReview.KEYWORD;

        rv_list = (RecyclerView) view.findViewById(R.id.rv_list);
        pw_loading = (ProgressWheel) view.findViewById(R.id.pw_loading);
        tv_plaque = (TextView) view.findViewById(R.id.tv_plaque);

        adapter = new AdapterReview(items, this ,getContext());

        lay_manager = new LinearLayoutManager(getContext());
        rv_list.setLayoutManager(lay_manager);
        rv_list.setAdapter(adapter);
        rv_list.addOnScrollListener(new OnScrollListener(lay_manager) {
            @Override
            public void onLoadMore(int current_page) {
                // Example: totalItems 60 and 50 held means page becomes 2 and loads; once 60 are
                // held, scrolling loads nothing more.
                if(items.size() < totalItems){
                    page++;
                    loadReview();
                }
            }
        });

        loadReview();

        // Company types 2 and 4 relabel the plaque header as bicycle. Other values keep the
        // layout's text.
        switch (Config.COMPANY_TYPE_BIKE){
            case 2:
            case 4:
                tv_plaque.setText(R.string.bicycle);
                break;
        }

        return view;
    }

    @Override
    public void onClickAdapter(int position) {

        // optionSelect 1 is a pick mode: the tapped review and its position are handed back to the
        // activity instead of opening anything.
        if (optionSelect == 1) {
            ((ReviewMainActivity) getContext()).chooseReview(items.get(position), position);
        } else {
            // Each status opens a different screen. A status outside 1 to 4 makes a tap do
            // nothing.
            switch (status) {
                case 1:
                    ((ReviewMainActivity) getContext()).startActivityAddReview(items.get(position), position);
                    break;
                case 2:
                    ((ReviewMainActivity) getContext()).startActivityReviewService(items.get(position), position);
                    break;
                case 3:
                    ((ReviewMainActivity) getContext()).startActivityViewPDF(items.get(position));
                    break;
                case 4:
                    bottonSheetShow(position);
                    break;
            }
        }

    }

    @Override
    public void onLongClickAdapter(int position) {
        // Outside pick mode a long press opens the bottom sheet for every status.
        if (optionSelect == 1) {
            ((ReviewMainActivity) getContext()).chooseReview(items.get(position), position);
        } else {
            bottonSheetShow(position);
        }
    }

    /**
     * The sheet gets the review together with its list position.
     */
    private void bottonSheetShow(int position) {
        BottomSheetReview bottomSheetReview = BottomSheetReview.newInstance(items.get(position), position);
        bottomSheetReview.show(getChildFragmentManager(), bottomSheetReview.getTag());
    }

    /**
     * Requests the page held in page with the current status and keyword. A successful response
     * with page 0 replaces the list, while a later page is appended.
     */
    private void loadReview(){
        pw_loading.setVisibility(View.VISIBLE);

        ApiAdapter.getApi().getAllReviewOrder(
                Config.getToken(),
                Config.getCompanyId(),
                status,
                page,
                ITEMS_PER_PAGE,keyword).enqueue(new Callback<ReviewResult>() {
            @Override
            public void onResponse(@NonNull Call<ReviewResult> call, @NonNull Response<ReviewResult> response) {

                Utility.LOG(call, response.body());

                if(response.isSuccessful()){
                    // Refreshed on every successful response, so the scroll limit follows the
                    // server's current total.
                    totalItems = response.body().getTotal_items();

                    if(response.body().getResult() != null) {
                        // Size before appending. Only the new range is notified; for example, 25
                        // held plus 25 received gives notifyItemRangeInserted(25, 25).
                        int init = items.size();

                        // Page 0 covers the first load and any reload from the start, so old rows
                        // are dropped rather than duplicated.
                        if(page == 0){
                            items.clear();
                            items.addAll(response.body().getResult());
                            adapter.notifyDataSetChanged();
                        }else{
                            items.addAll(response.body().getResult());
                            adapter.notifyItemRangeInserted(init, items.size() - init);
                        }
                    }
                }else if(getActivity() != null){
                    Utility.SERVER_ERROR(call, response, getActivity().getLocalClassName(), "loadReview");
                }

                pw_loading.setVisibility(View.GONE);
            }

            @Override
            public void onFailure(@NonNull Call<ReviewResult> call, @NonNull Throwable t) {
                if(call != null && t != null && getActivity() != null){
                    Utility.SERVER_ERROR(call, t, getActivity().getLocalClassName(), "loadReview");
                }
                pw_loading.setVisibility(View.GONE);
            }
        });

        // Runs straight after enqueue, before any response, so it only redraws the list as it
        // stands.
        adapter.notifyDataSetChanged();
    }

    public void addItem(Review review){
        // Inserting at index 0 shifts every position, hence the full refresh.
        items.add(0, review);
        adapter.notifyDataSetChanged();
    }

    public void updateItem(Review review, int position){
        // position must lie inside the list, or ArrayList.set throws IndexOutOfBoundsException.
        items.set(position, review);
        adapter.notifyItemChanged(position);
    }

    public void removeItem(int position){
        // Removal shifts every later item up one place, so the whole list is redrawn.
        items.remove(position);
        adapter.notifyDataSetChanged();
    }

}
