/*
 * Shows the service items of a review as cards, each with four switches that act as a single
 * choice of condition (good, regular, bad, does not have), plus buttons for notes, price and
 * delete. onBindViewHolder pushes the item's state into the holder while the holder's onBind flag
 * is false, so the switch changes made by setStatus are not treated as user input. The flag is set
 * again only after binding finishes. When the user flips a switch, onCheckedChanged reports a
 * status code from 1 to 4, with the adapter position, to the OnClickAdapterReviewServiceItem
 * listener. The notes, price and delete controls report their own events the same way.
 */
package com.teltevo.tallerbike.adapter.review;

import android.content.Context;
import android.content.res.ColorStateList;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;
import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.teltevo.tallerbike.R;
import com.teltevo.tallerbike.callback.review.OnClickAdapterReviewServiceItem;
import com.teltevo.tallerbike.model.review.ReviewServiceItem;
import com.teltevo.tallerbike.utility.PermissionUser;
import com.teltevo.tallerbike.utility.Utility;
import com.pnikosis.materialishprogress.ProgressWheel;

import java.util.ArrayList;

public class AdapterReviewServiceItem extends RecyclerView.Adapter<AdapterReviewServiceItem.ViewHolder> {


    private ArrayList<ReviewServiceItem> items;
    private Context context;

    private OnClickAdapterReviewServiceItem listener;


    public AdapterReviewServiceItem(ArrayList<ReviewServiceItem> items, Context context, OnClickAdapterReviewServiceItem listener) {
        this.items = items;
        this.context = context;
        this.listener = listener;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_review_service_item, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {

        // Clearing onBind first makes onCheckedChanged ignore the setChecked calls inside
        // setStatus. Without it, binding a recycled holder would report the stored state back to
        // the listener as a new choice.
        holder.onBind = false;
        // The switches are disabled during the update and re-enabled afterwards, which also undoes
        // the disabling that onCheckedChanged leaves behind after a user choice.
        holder.enabledView(false);

        holder.tv_name.setText(items.get(position).getName());
        holder.tv_service_name.setText(items.get(position).getService_name());
        // setStatus must run before the notes and price setters, because it may hide the toolbar
        // while those two can only make it visible. Swapping the order would let a missing status
        // hide a toolbar that a note or price should show.
        holder.setStatus(items.get(position).getStatus_id());
        holder.setNotesServices(items.get(position).getObservation());

        holder.enabledView(true);

        holder.setPrice(items.get(position).getPrice());

        // From here on, switch changes come from the user.
        holder.onBind = true;

        // Even rows get gray_100 and odd rows get the card's layout colour, which was captured in
        // the constructor. Both branches are needed because recycled holders keep the previous
        // row's colour.
        if ((position % 2) == 0) {
            holder.container.setCardBackgroundColor(context.getResources().getColor(R.color.gray_100));
        } else {
            holder.container.setCardBackgroundColor(holder.defaultCardBackground);
        }

    }

    @Override
    public int getItemCount() {
        // A null list counts as empty.
        return items != null ? items.size() : 0;
    }

    public class ViewHolder extends RecyclerView.ViewHolder implements SwitchCompat.OnCheckedChangeListener, View.OnClickListener, Toolbar.OnMenuItemClickListener {

        /**
         * False while the adapter or this holder changes switch states in code; onCheckedChanged
         * acts only when it is true.
         */
        private boolean onBind = false;
        private TextView tv_name;
        private TextView tv_service_name;

        private SwitchCompat sw_review_good;
        private SwitchCompat sw_review_regular;
        private SwitchCompat sw_review_bad;
        private SwitchCompat sw_review_does_not_have;

        private ImageButton ibtn_notes;
        private ImageButton ibtn_price;
        private CardView container;
        /**
         * Read from the inflated layout before any bind changes it, so odd rows can return to the
         * original colour.
         */
        private ColorStateList defaultCardBackground;

        private Toolbar toolbarCard;
        private ProgressWheel pw_loading;


        public ViewHolder(View itemView) {
            super(itemView);

            tv_name = (TextView) itemView.findViewById(R.id.tv_name);
            tv_service_name = (TextView) itemView.findViewById(R.id.tv_service_name);
            sw_review_good = (SwitchCompat) itemView.findViewById(R.id.sw_review_good);
            sw_review_regular = (SwitchCompat) itemView.findViewById(R.id.sw_review_regular);
            sw_review_bad = (SwitchCompat) itemView.findViewById(R.id.sw_review_bad);
            sw_review_does_not_have = (SwitchCompat) itemView.findViewById(R.id.sw_review_does_not_have);
            ibtn_notes = (ImageButton) itemView.findViewById(R.id.ibtn_notes);
            ibtn_price = (ImageButton) itemView.findViewById(R.id.ibtn_price);
            container = (CardView) itemView.findViewById(R.id.container);
            defaultCardBackground = container.getCardBackgroundColor();
            toolbarCard = (Toolbar) itemView.findViewById(R.id.toolbarCard);

            toolbarCard.inflateMenu(R.menu.menu_delete);
            toolbarCard.setOnMenuItemClickListener(this);

            sw_review_good.setOnCheckedChangeListener(this);
            sw_review_regular.setOnCheckedChangeListener(this);
            sw_review_bad.setOnCheckedChangeListener(this);
            sw_review_does_not_have.setOnCheckedChangeListener(this);

            ibtn_notes.setOnClickListener(this);
            ibtn_price.setOnClickListener(this);

            pw_loading = (ProgressWheel) itemView.findViewById(R.id.pw_loading);

        }


        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

            // Changes that arrive while onBind is false come from binding or from this method's
            // own setChecked calls, and are ignored.
            if (onBind) {


                // Cleared while this handler unchecks the other switches or rechecks this one, so
                // those changes do not re-enter the handler and report extra statuses. Each case
                // sets it back to true before its break.
                onBind = false;

                switch (buttonView.getId()) {

                    case R.id.sw_review_good:

                        // Checking a switch reports its code and silently unchecks the other
                        // three; for example, checking good on the row at adapter position 2 calls
                        // the listener with (2, 1). Unchecking the selected switch is undone by
                        // checking it again, so the user cannot clear a choice by tapping it.
                        if (isChecked) {
                            listener.onClickAdapterReviewServiceItem(getAdapterPosition(), 1);
                            // The good, regular and bad switches stay disabled after a choice
                            // until the row is bound again.
                            enabledView(false);
                            sw_review_regular.setChecked(false);
                            sw_review_bad.setChecked(false);
                            sw_review_does_not_have.setChecked(false);
                        } else {
                            sw_review_good.setChecked(true);
                        }
                        onBind = true;
                        break;

                    // Regular reports code 2, and bad and does not have below report 3 and 4,
                    // which are the same codes setStatus reads back.
                    case R.id.sw_review_regular:

                        if (isChecked) {
                            listener.onClickAdapterReviewServiceItem(getAdapterPosition(), 2);
                            enabledView(false);
                            sw_review_good.setChecked(false);
                            sw_review_bad.setChecked(false);
                            sw_review_does_not_have.setChecked(false);
                        } else {
                            sw_review_regular.setChecked(true);
                        }
                        onBind = true;
                        break;

                    case R.id.sw_review_bad:
                        if (isChecked) {
                            listener.onClickAdapterReviewServiceItem(getAdapterPosition(), 3);
                            enabledView(false);
                            sw_review_good.setChecked(false);
                            sw_review_regular.setChecked(false);
                            sw_review_does_not_have.setChecked(false);
                        } else {
                            sw_review_bad.setChecked(true);
                        }
                        onBind = true;
                        break;

                    case R.id.sw_review_does_not_have:
                        if (isChecked) {
                            listener.onClickAdapterReviewServiceItem(getAdapterPosition(), 4);
                            enabledView(false);
                            sw_review_good.setChecked(false);
                            sw_review_regular.setChecked(false);
                            sw_review_bad.setChecked(false);
                        } else {
                            sw_review_does_not_have.setChecked(true);
                        }
                        onBind = true;
                        break;

                }

            }

        }

        /**
         * An empty or null observation paints the notes button red. A non-empty one paints it
         * green and makes the toolbar visible, while the empty branch leaves the toolbar as
         * setStatus set it.
         */
        public void setNotesServices(String observation) {

            if (Utility.IS_EMPTY_OR_NULL(observation)) {
                ibtn_notes.setBackgroundResource(R.drawable.selectable_transparent_border_red);
                ibtn_notes.setImageResource(R.drawable.ic_note_red);

            } else {
                ibtn_notes.setBackgroundResource(R.drawable.selectable_transparent_border_accent);
                ibtn_notes.setImageResource(R.drawable.ic_note_green);
                toolbarCard.setVisibility(View.VISIBLE);
            }

        }

        /**
         * Works like the notes button, with emptiness decided by Utility.IS_EMPTY_OR_NULL on the
         * Double. The button is also shown only when the user holds the addpricerepairtoreview
         * permission, checked on every bind; otherwise it is set to GONE.
         */
        public void setPrice(Double price) {

            if (Utility.IS_EMPTY_OR_NULL(price)) {
                ibtn_price.setBackgroundResource(R.drawable.selectable_transparent_border_red);
                ibtn_price.setImageResource(R.drawable.ic_price_red);
            } else {
                ibtn_price.setBackgroundResource(R.drawable.selectable_transparent_border_accent);
                ibtn_price.setImageResource(R.drawable.ic_price_green);
                toolbarCard.setVisibility(View.VISIBLE);
            }

            if (PermissionUser.isPermission("addpricerepairtoreview")) {
                ibtn_price.setVisibility(View.VISIBLE);
            } else {
                ibtn_price.setVisibility(View.GONE);
            }

        }

        /**
         * Codes 1 to 4 leave exactly one switch checked and the toolbar visible. Any other code,
         * such as 0, unchecks all four and makes the toolbar INVISIBLE, which keeps its space in
         * the layout.
         */
        private void setStatus(int status) {

            switch (status) {
                // good
                case 1: {

                    sw_review_good.setChecked(true);
                    sw_review_regular.setChecked(false);
                    sw_review_bad.setChecked(false);
                    sw_review_does_not_have.setChecked(false);

                    toolbarCard.setVisibility(View.VISIBLE);

                    break;
                }
                // regular
                case 2: {
                    sw_review_good.setChecked(false);
                    sw_review_regular.setChecked(true);
                    sw_review_bad.setChecked(false);
                    sw_review_does_not_have.setChecked(false);

                    toolbarCard.setVisibility(View.VISIBLE);

                    break;
                }
                // bad
                case 3: {
                    sw_review_good.setChecked(false);
                    sw_review_regular.setChecked(false);
                    sw_review_bad.setChecked(true);
                    sw_review_does_not_have.setChecked(false);

                    toolbarCard.setVisibility(View.VISIBLE);

                    break;
                }
                // does not have
                case 4: {
                    sw_review_good.setChecked(false);
                    sw_review_regular.setChecked(false);
                    sw_review_bad.setChecked(false);
                    sw_review_does_not_have.setChecked(true);

                    toolbarCard.setVisibility(View.VISIBLE);

                    break;
                }
                // no status yet
                default: {
                    sw_review_good.setChecked(false);
                    sw_review_regular.setChecked(false);
                    sw_review_bad.setChecked(false);
                    sw_review_does_not_have.setChecked(false);

                    toolbarCard.setVisibility(View.INVISIBLE);
                    break;
                }
            }

        }

        /**
         * Changes only the good, regular and bad switches; the does-not-have switch keeps its
         * current enabled state.
         */
        private void enabledView(boolean bool) {

            sw_review_good.setEnabled(bool);
            sw_review_regular.setEnabled(bool);
            sw_review_bad.setEnabled(bool);
        }

        @Override
        public void onClick(View v) {
            // Each call is skipped when no listener was given. The position is read at click time,
            // so it reflects any moves since binding.
            switch (v.getId()) {
                case R.id.ibtn_notes:
                    if (null != listener)
                        listener.onClickAdapterReviewServiceItemObservation(getAdapterPosition());
                    break;
                case R.id.ibtn_price:
                    if (null != listener)
                        listener.onClickAdapterReviewServiceItemPrice(getAdapterPosition());
                    break;
            }
        }

        @Override
        public boolean onMenuItemClick(MenuItem item) {

            // Delete reports the position to the listener, and the method returns false for every
            // item.
            switch (item.getItemId()) {
                case R.id.item_delete:
                    if (null != listener)
                        listener.onClickAdapterReviewServiceItemDelete(getAdapterPosition());
                    break;
            }

            return false;
        }
    }

}
