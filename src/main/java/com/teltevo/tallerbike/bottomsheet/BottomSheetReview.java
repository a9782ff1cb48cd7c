/*
 * Shows a bottom sheet with a four-column grid of actions for one Review at a given list position.
 * loadOrderItems builds the item list from the review's active flag and status id, adding contact
 * items only when the client has a phone number or email. The inner adapter renders each item as
 * an icon and a label. Tapping an item dismisses the sheet and runs action, which calls the
 * hosting ReviewMainActivity or ActionUtility, so the sheet must be shown from a
 * ReviewMainActivity. The review and position come from newInstance through the fragment
 * arguments.
 */
package com.teltevo.tallerbike.bottomsheet;

import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.teltevo.tallerbike.R;
import com.teltevo.tallerbike.activity.ReviewMainActivity;
import com.teltevo.tallerbike.config.Config;
import com.teltevo.tallerbike.model.review.Review;
import com.teltevo.tallerbike.utility.ActionUtility;
import com.teltevo.tallerbike.utility.Utility;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

import java.util.ArrayList;

public class BottomSheetReview extends BottomSheetDialogFragment {

    /**
     * Recycler view and his Adapter
     */
    private RecyclerView rv_list;
    private RecyclerView.Adapter adapter;
    /**
     * Filled by loadOrderItems and shared by reference with the adapter, so its order is the
     * on-screen order of the grid.
     */
    private ArrayList<OrderMenuItem> items;

    /**
     * Parameters
     */
    private Review review;
    /**
     * List position of the review, passed unchanged to the activity callbacks so they can update
     * that row.
     */
    private int position;

    public BottomSheetReview() {
        // Required empty public constructor
    }

    /**
     * The keys "item" and "position" must match what onCreate reads.
     */
    public static BottomSheetReview newInstance(Review item, int position_item) {
        BottomSheetReview fragment = new BottomSheetReview();
        Bundle args = new Bundle();
        args.putSerializable("item", item);
        args.putInt("position", position_item);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            review = (Review) getArguments().getSerializable("item");
            position = getArguments().getInt("position");
        }
    }

    @Override
    public void setupDialog(Dialog dialog, int style) {

        View view = View.inflate(getContext(), R.layout.bottom_sheet_order_options, null);
        dialog.setContentView(view);

        CoordinatorLayout.LayoutParams layoutParams = (CoordinatorLayout.LayoutParams) ((View) view.getParent()).getLayoutParams();
        CoordinatorLayout.Behavior behavior = layoutParams.getBehavior();
        if (behavior != null && behavior instanceof BottomSheetBehavior) {
            final BottomSheetBehavior mBottomSheetBehavior = (BottomSheetBehavior) behavior;
            // Fires once, then sets the peek height to the full measured height so the whole grid
            // shows when the sheet opens.
            view.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    view.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                    final int measuredHeight = view.getMeasuredHeight();

                    mBottomSheetBehavior.setPeekHeight(measuredHeight);
                }
            });
        }

        // Must run before the adapter is built below, because the adapter keeps the list this
        // method assigns to items.
        loadOrderItems();
        rv_list = view.findViewById(R.id.rv_list);
        // Four columns: with eight items, as for an active status-2 review whose client has both
        // phone and email, the grid fills exactly two rows.
        GridLayoutManager gridLayoutManager = new GridLayoutManager(getActivity(), 4);
        rv_list.setLayoutManager(gridLayoutManager);
        rv_list.setHasFixedSize(true);

        adapter = new MenuItemAdapter(items);
        rv_list.setAdapter(adapter);
    }

    private void loadOrderItems () {

        // A fresh list on each call, so calling again replaces the items rather than appending to
        // them.
        items = new ArrayList<>();

        if (review.is_active()) {
            String name_bicycle_menu_item = "";
            // This value only sets the label of the EDIT_VEHICLE item, which exists only for
            // statuses 2 and 3; an unlisted type leaves the label empty, and setName shows that as
            // blank text.
            switch (Config.COMPANY_TYPE_BIKE) {
                case 2:
                case 4:
                    name_bicycle_menu_item = getResources().getString(R.string.details_bicycle);
                    break;
                case 5:
                case 6:
                    name_bicycle_menu_item = getResources().getString(R.string.details_motorcycle);
                    break;
                case 1:
                case 3:
                    name_bicycle_menu_item = getResources().getString(R.string.edit_order);
                    break;
                default:
                    name_bicycle_menu_item = "";
                    break;
            }
            // 1 = pending, 2 = in review, 3 = complete
            switch (review.getStatus_id()){
                // Status 1 offers edit, the contact items and cancel, but none of the vehicle,
                // share or conversion items.
                case 1:
                    items.add(new OrderMenuItem(OrderMenuItem.EDIT_REVIEW,
                            getResources().getString(R.string.edit_review),
                            R.drawable.ic_edit_gray));

                    addMoreItem();

                    items.add(new OrderMenuItem(OrderMenuItem.CANCEL_RTVIEW,
                            getResources().getString(R.string.cancel_review),
                            R.drawable.ic_delete_gray));

                    break;
                // Statuses 2 and 3 build the same list, except that status 2 also offers cancel,
                // placed right after the contact items.
                case 2:
                    items.add(new OrderMenuItem(OrderMenuItem.EDIT_REVIEW,
                            getResources().getString(R.string.edit_review),
                            R.drawable.ic_edit_gray));
                    items.add(new OrderMenuItem(OrderMenuItem.EDIT_VEHICLE,
                            name_bicycle_menu_item,
                            R.drawable.ic_bicycle_gray));
                    addMoreItem();

                    items.add(new OrderMenuItem(OrderMenuItem.CANCEL_RTVIEW,
                            getResources().getString(R.string.cancel_review),
                            R.drawable.ic_delete_gray));
                    items.add(new OrderMenuItem(OrderMenuItem.SHARE_REVIEW,
                            getResources().getString(R.string.share_review),
                            R.drawable.ic_share_gray));

                    items.add(new OrderMenuItem(OrderMenuItem.TO_ORDER_REPAIR,
                            getResources().getString(R.string.to_order),
                            R.drawable.ic_bicycle_gray));

                    items.add(new OrderMenuItem(OrderMenuItem.TO_PROFROMA,
                            getResources().getString(R.string.to_proforma),
                            R.drawable.ic_proforma_gray));

                    break;
                case 3:
                    items.add(new OrderMenuItem(OrderMenuItem.EDIT_REVIEW,
                            getResources().getString(R.string.edit_review),
                            R.drawable.ic_edit_gray));

                    items.add(new OrderMenuItem(OrderMenuItem.EDIT_VEHICLE,
                            name_bicycle_menu_item,
                            R.drawable.ic_bicycle_gray));

                    addMoreItem();

                    items.add(new OrderMenuItem(OrderMenuItem.SHARE_REVIEW,
                            getResources().getString(R.string.share_review),
                            R.drawable.ic_share_gray));

                    items.add(new OrderMenuItem(OrderMenuItem.TO_ORDER_REPAIR,
                            getResources().getString(R.string.to_order),
                            R.drawable.ic_bicycle_gray));

                    items.add(new OrderMenuItem(OrderMenuItem.TO_PROFROMA,
                            getResources().getString(R.string.to_proforma),
                            R.drawable.ic_proforma_gray));

                    break;
                // An active review with any other status gets an empty grid.
                default:
                    break;
            }
        } else {
            // An inactive review, whatever its status, gets only the activate item.
            items.add(new OrderMenuItem(OrderMenuItem.ACTIVATE_REVIEW,
                    getResources().getString(R.string.activate_review),
                    R.drawable.ic_change_gray));
        }
    }

    /**
     * Appends the call item and then the email item, each only when the client exists and the
     * helper reports that field as non-empty; with no client, neither item is added.
     */
    private void addMoreItem () {
        if(review.getClient() != null) {
            if (!Utility.IS_EMPTY_OR_NULL(review.getClient().getWhatsapp_number()) ) {
                items.add(new OrderMenuItem(OrderMenuItem.CALL_CLIENT,
                    getResources().getString(R.string.call_client),
                    R.drawable.ic_phone_gray));
            }
            if (!Utility.IS_EMPTY_OR_NULL( review.getClient().getEmail())) {
                items.add((new OrderMenuItem(OrderMenuItem.SEND_EMAIL,
                    getResources().getString(R.string.send_email),
                    R.drawable.ic_email_gray)));
            }
        }

    }

    /**
     * Holder for one grid entry: id picks the branch in action, name is the label and icon_id a
     * drawable resource. The ids are distinct, so each entry maps to exactly one case.
     */
    private class OrderMenuItem {

        private static final int CANCEL_RTVIEW = 1;
        private static final int CALL_CLIENT = 2;
        private static final int EDIT_REVIEW = 3;
        private static final int ACTIVATE_REVIEW = 4;
        private static final int SHARE_REVIEW = 5;
        private static final int SEND_EMAIL = 6;
        private static final int TO_ORDER_REPAIR = 7;
        private static final int EDIT_VEHICLE = 8;
        private static final int TO_PROFROMA = 9;

        int id;
        String name;
        int icon_id;

        public OrderMenuItem(int id, String name, int icon_id) {
            this.id =id ;
            this.name =name ;
            this.icon_id = icon_id ;
        }
    }

    /**
     * Single view type: every position inflates order_menu_item and binds its icon and label from
     * the shared list.
     */
    public class MenuItemAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        ArrayList<OrderMenuItem> items;

        public MenuItemAdapter (ArrayList<OrderMenuItem> items) {
            this.items = items;
        }

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.order_menu_item, parent, false);
            return new MenuItemViewHolder(view);
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            MenuItemViewHolder viewHolder = (MenuItemViewHolder) holder;

            viewHolder.setIcon(items.get(position).icon_id);
            viewHolder.setName(items.get(position).name);
        }

        @Override
        public int getItemCount() {
            return (items != null) ? items.size() : 0;
        }

        /**
         * View Holder
         */
        public class MenuItemViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

            private final ImageView img_icon;
            private final TextView tv_name;

            public MenuItemViewHolder(@NonNull View itemView) {
                super(itemView);

                img_icon = itemView.findViewById(R.id.img_icon);
                tv_name = itemView.findViewById(R.id.tv_name);

                itemView.setOnClickListener(this);
            }

            public void setIcon(int resource_id) {
                // Loads the drawable resource through Glide, bound to the host activity.
                Glide.with(getActivity()).load(resource_id).into(img_icon);
            }

            public void setName (String name) {
                // A null name shows as an empty label.
                tv_name.setText((name != null) ? name : "");
            }

            @Override
            public void onClick(View v) {
                // Looks up the entry at the holder's current adapter position in the adapter's
                // list and hands it to the outer action method.
                action(items.get(getAdapterPosition()));
            }
        }
    }

    /**
     * Trigger the action of item
     */
    public void action(OrderMenuItem item) {
        // dismiss commits the fragment removal asynchronously, so getContext still returns the
        // host activity while the chosen branch runs.
        dismiss();
        switch (item.id) {
            // Cancel and activate both go through updateIsActiveReview, passing 0 for cancel and 1
            // for activate along with the row position.
            case OrderMenuItem.CANCEL_RTVIEW:
                ((ReviewMainActivity)getContext()).updateIsActiveReview(review, position, 0);
                break;
            case OrderMenuItem.CALL_CLIENT:
                // The call item is only added when addMoreItem found a client with a non-empty
                // number, so the client is present on this path.
                ActionUtility.call(getContext(), review.getClient().getWhatsapp_number());
                break;
            case OrderMenuItem.EDIT_REVIEW:
                // The status ids match those used in loadOrderItems: 1 opens the add screen, 2 the
                // service screen and 3 the end-of-service screen; any other id does nothing.
                switch (review.getStatus_id()){
                    case 1:
                        ((ReviewMainActivity)getContext()).startActivityAddReview(review, position);
                        break;
                    case 2:
                        ((ReviewMainActivity)getContext()).startActivityReviewService(review, position);
                        break;
                    case 3:
                        ((ReviewMainActivity)getContext()).startActivityReviewServiceEND(review, position);
                        break;
                    default:
                        break;
                }
                break;
            case OrderMenuItem.ACTIVATE_REVIEW:
                ((ReviewMainActivity)getContext()).updateIsActiveReview(review, position, 1);
                break;
            case OrderMenuItem.SHARE_REVIEW:
                ((ReviewMainActivity)getContext()).startActivityViewPDF(review);
                break;
            case OrderMenuItem.SEND_EMAIL:
                ActionUtility.sendEmail(getContext(), review.getClient().getEmail());
                break;
            case OrderMenuItem.TO_ORDER_REPAIR:
                // A vehicle id of 0 sends the review to searchPlaque; any other id creates the
                // repair order directly.
                if (review.getVehicle().getVehicle_id() == 0)
                    ((ReviewMainActivity)getContext()).searchPlaque(review);
                else
                    ((ReviewMainActivity)getContext()).createRepairOrder(review);
                break;
            case OrderMenuItem.EDIT_VEHICLE :
                ((ReviewMainActivity)getContext()).startActivityEditReview(review, position);
                break;
            case OrderMenuItem.TO_PROFROMA :
                ((ReviewMainActivity)getContext()).toProforma(review);
                break;
            default:
                break;
        }
    }
}
