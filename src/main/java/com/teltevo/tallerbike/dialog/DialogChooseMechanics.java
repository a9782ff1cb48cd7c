/*
 * Lets the user pick mechanics for one of three targets, chosen by which arguments are present: a
 * service item, a product, or the current repair order as a whole. onCreateDialog builds the list
 * and starts the first search. searchRepairMen chooses one of three API calls and fills the shared
 * items list that the inner adapter shows. Toggling a row's switch goes through
 * addOrDeleteMechanic. For a service item, that adds or removes an assignment on the server. For a
 * product, it only records one chosen mechanic locally. Otherwise, it assigns one mechanic to the
 * order on the server. On dismiss, the listener gets the position, the service item and the chosen
 * mechanic.
 */
package com.teltevo.tallerbike.dialog;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.appcompat.widget.SwitchCompat;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.teltevo.tallerbike.R;
import com.teltevo.tallerbike.api.api.ApiAdapter;
import com.teltevo.tallerbike.application.GlobalContext;
import com.teltevo.tallerbike.config.Config;
import com.teltevo.tallerbike.model.Mechanic;
import com.teltevo.tallerbike.model.MechanicResult;
import com.teltevo.tallerbike.model.product.Product;
import com.teltevo.tallerbike.model.service.ServiceItem;
import com.teltevo.tallerbike.utility.PermissionUser;
import com.teltevo.tallerbike.utility.Utility;
import com.pnikosis.materialishprogress.ProgressWheel;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * The fragment is its own click listener and its own dialog dismiss listener, so onClick and
 * onDismiss handle every button and every close.
 */
public class DialogChooseMechanics extends DialogFragment implements View.OnClickListener{
    /**
     * Stays null unless setDialogDismissListener is called; onDismiss then skips the callback.
     */
    private DialogDismissListener listener = null;
    /**
     * Whichever of service_item and product is non-null sets the mode; service_item is tested
     * first, and with neither set the dialog works on the whole current order.
     */
    private ServiceItem service_item;
    private Product product;
    private ImageButton ibtn_cancel, ibtn_save, ibtn_search;
    /**
     * position is the caller's row index and is only handed back in dialogDismiss; isCarwash
     * defaults to 0 and is forwarded to every search call.
     */
    private int position, isCarwash;
    /**
     * The same list object is given to the adapter, so the callbacks change it in place and then
     * notify the adapter.
     */
    private ArrayList<Mechanic> items;
    private ServiceMechanicAdapter adapter;
    private RecyclerView rv_list;
    private TextView tv_lbl_title;
    /**
     * Paging state sent with each search; when page is 0 a response replaces the list instead of
     * appending to it.
     */
    private int page, item_per_page, total_item;
    /**
     * In product mode this holds the single selected mechanic. It starts as an empty Mechanic and
     * is returned to the listener on dismiss.
     */
    private Mechanic mechanic;
    /**
     * Last searched text, compared with the field in onClick to decide whether a new search is
     * needed.
     */
    private String keyword;
    private ProgressWheel pw_loading;
    private AppCompatEditText txt_search;

    /**
     * Service-item mode: searches use the service-item endpoint, and toggles add or remove
     * assignments on that item.
     */
    public static DialogChooseMechanics newInstance(ServiceItem service_item, int position, int isCarwash) {

        DialogChooseMechanics f = new DialogChooseMechanics();
        Bundle args = new Bundle();
        args.putSerializable("item", service_item);
        args.putInt("child_position", position);
        args.putInt("is_carwash", isCarwash);
        f.setArguments(args);
        return f;
    }
    /**
     * Order-level mode: with no item or product, searches use the default endpoint and a toggle
     * sets the order's single mechanic.
     */
    public static DialogChooseMechanics newInstance(int isCarwash) {

        DialogChooseMechanics f = new DialogChooseMechanics();
        Bundle args = new Bundle();
        args.putInt("is_carwash", isCarwash);
        f.setArguments(args);
        return f;
    }
    /**
     * Product mode; is_carwash is not put in the arguments, so it reads back as 0.
     */
    public static DialogChooseMechanics newInstance(Product product, int position) {

        DialogChooseMechanics f = new DialogChooseMechanics();
        Bundle args = new Bundle();
        args.putSerializable("product", product);
        args.putInt("child_position", position);
        f.setArguments(args);
        return f;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Every newInstance sets arguments, so the empty mechanic placeholder is created for each
        // dialog built through them.
        if (getArguments() != null) {
            service_item = (ServiceItem) getArguments().getSerializable("item");
            product = (Product) getArguments().getSerializable("product");
            position = getArguments().getInt("child_position", 0);
            isCarwash = getArguments().getInt("is_carwash", 0);
            mechanic = new Mechanic();
        }
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(getActivity());
        LayoutInflater inflater = LayoutInflater.from(getActivity());
        // The layout is inflated without a parent because AlertDialog attaches it through setView.
        View view = inflater.inflate(R.layout.dialog_choose_service_mechanic, null, false);
        alertDialog.setView(view);
        // Found before the search below, because searchRepairMen shows this wheel immediately.
        pw_loading = view.findViewById(R.id.pw_loading);
        // A fresh dialog starts at page 0 with an empty keyword and fetches. A restored one reuses
        // the saved list and paging and sends no request. product and isCarwash are not in the
        // saved bundle and come from the arguments read in onCreate.
        if (savedInstanceState == null) {
            page = 0;
            item_per_page = 20;
            total_item = 0;
            this.keyword = "";
            items = new ArrayList<>();
            if (items.size() == 0) {
                // Runs before the adapter is assigned below; Retrofit on Android delivers enqueue
                // callbacks on the main thread after this method returns, so adapter is set by the
                // time they use it.
                searchRepairMen("");
            }
        } else {
            service_item = (ServiceItem) savedInstanceState.getSerializable("item");
            position = savedInstanceState.getInt("child_position");
            items = (ArrayList<Mechanic>) savedInstanceState.getSerializable("items");
            page = savedInstanceState.getInt("page");
            item_per_page = savedInstanceState.getInt("items_per_page");
            total_item = savedInstanceState.getInt("total_items");
            keyword = savedInstanceState.getString("keyword");
        }

        ibtn_search =  view.findViewById(R.id.ibtn_search);
        ibtn_search.setOnClickListener(this);
        txt_search =  view.findViewById(R.id.txt_search);
        tv_lbl_title = (TextView) view.findViewById(R.id.tv_lbl_title);
        rv_list = (RecyclerView) view.findViewById(R.id.rv_list);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
        rv_list.setLayoutManager(layoutManager);
        // Wraps the same items list, so later in-place changes only need a notify call.
        adapter = new ServiceMechanicAdapter(items);
        rv_list.setAdapter(adapter);

        ibtn_cancel = view.findViewById(R.id.ibtn_cancel);
        ibtn_save = view.findViewById(R.id.ibtn_save);
        ibtn_cancel.setOnClickListener(this);
        ibtn_save.setOnClickListener(this);
        alertDialog.setOnDismissListener(this);
        // Focus goes to the title so the search field is not focused when the dialog opens.
        tv_lbl_title.requestFocus();
        return alertDialog.create();
    }

    @Override
    public void onDismiss(final DialogInterface dialog) {
        // service_item may carry an updated total_mechanics count by now; in product mode mechanic
        // is the chosen one, or an empty Mechanic if none.
        if (listener != null) {
            listener.dialogDismiss(position, service_item, mechanic);
        }
        super.onDismiss(dialog);
    }

    public void setDialogDismissListener(DialogDismissListener listener) {
        this.listener = listener;
    }

    public interface DialogDismissListener {
        void dialogDismiss(int position, ServiceItem service_item, Mechanic mechanic);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Keys match those read back in onCreateDialog; items must stay serializable for this to
        // work.
        outState.putSerializable("item", service_item);
        outState.putSerializable("items", items);
        outState.putInt("child_position", position);
        outState.putInt("page", page);
        outState.putInt("items_per_page", item_per_page);
        outState.putInt("total_items", total_item);
        outState.putString("keyword", keyword);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Save and cancel both only close the dialog: service-item and order changes were already
        // sent on each toggle, and the result goes out through onDismiss.
        if (id == R.id.ibtn_save || id == R.id.ibtn_cancel) {
            dismiss();
        } else if (id == R.id.ibtn_search) {
            // Only search again when the keyword actually changed
            if ((!txt_search.getText().toString().trim().equals("") || !keyword.equals(""))
                    && !txt_search.getText().toString().trim().equals(keyword)) {
                // Example: keyword "" and field " ana " trims to "ana", so it searches. Pressing
                // again with "ana" does nothing. Clearing the field then gives "" against "ana",
                // which searches again with "".
                keyword = txt_search.getText().toString().trim();
                searchRepairMen(txt_search.getText().toString().trim());
            }
        }

    }

    /**
     * Shows the wheel, then sends one of three searches by mode. Each response handler replaces
     * the list when page is 0, stores the total, redraws and hides the wheel. A failure only
     * redraws, hides the wheel and reports.
     */
    private void searchRepairMen(String search) {
        pw_loading.setVisibility(View.VISIBLE);
        if (service_item != null) {
            // Service-item search sends the current order id and the service item id alongside the
            // text and paging.
            ApiAdapter.getApi().getSearchRepairMechanics(Config.getToken(), Config.getCompanyId(), GlobalContext.getInstance().getCurrent_order().getId(), service_item.getId(), search, page, item_per_page, isCarwash).enqueue(new Callback<MechanicResult>() {
                @Override
                public void onResponse(Call<MechanicResult> call, Response<MechanicResult> response) {
                    Utility.LOG(call, response.body());
                    if (response.isSuccessful()) {
                        // Clearing only on page 0 lets later pages append to earlier results.
                        if (page == 0)
                            items.clear();
                        items.addAll(response.body().getResult());
                        total_item = response.body().getTotal_items();
                    } else {
                        Utility.SERVER_ERROR(call, response, getClass().getName(), "getSearchRepairMechanics");
                    }
                    // Runs on error too, so the wheel is hidden and the list redrawn whatever the
                    // outcome.
                    adapter.notifyDataSetChanged();
                    pw_loading.setVisibility(View.GONE);
                }

                @Override
                public void onFailure(Call<MechanicResult> call, Throwable t) {
                    adapter.notifyDataSetChanged();
                    pw_loading.setVisibility(View.GONE);
                    Utility.SERVER_ERROR(call, t, getClass().getName(), "getSearchRepairMechanics");
                }
            });
        } else if (product != null) {
            // Product search sends the product's order product id instead of the current order id.
            ApiAdapter.getApi().getSearchRepairMechanics(Config.getToken(), Config.getCompanyId(), product.getOrder_product_id(), search, page, item_per_page, isCarwash).enqueue(new Callback<MechanicResult>() {
                @Override
                public void onResponse(Call<MechanicResult> call, Response<MechanicResult> response) {
                    Utility.LOG(call, response.body());
                    if (response.isSuccessful()) {
                        if (page == 0)
                            items.clear();
                        items.addAll(response.body().getResult());
                        total_item = response.body().getTotal_items();
                        // Marks the product's responsible mechanic in the new list. Example:
                        // responsible id 7 selects the item with id 7, clears every other item and
                        // makes it the returned mechanic.
                        for (Mechanic item : items) {
                            if (product.getResponsible_mechanic_id() == item.getId()) {
                                mechanic = item;
                                item.setSelected(true);

                            } else {
                                item.setSelected(false);

                            }
                        }
                    } else {
                        Utility.SERVER_ERROR(call, response, getClass().getName(), "getSearchRepairMechanics");
                    }
                    adapter.notifyDataSetChanged();
                    pw_loading.setVisibility(View.GONE);
                }

                @Override
                public void onFailure(Call<MechanicResult> call, Throwable t) {
                    adapter.notifyDataSetChanged();
                    pw_loading.setVisibility(View.GONE);
                    Utility.SERVER_ERROR(call, t, getClass().getName(), "getSearchRepairMechanics");
                }
            });
        } else {
            // Order-level search uses the default endpoint, which takes no service item id.
            ApiAdapter.getApi().getSearchRepairMechanicsDefaul(Config.getToken(), Config.getCompanyId(), GlobalContext.getInstance().getCurrent_order().getId(), search, page, item_per_page, isCarwash).enqueue(new Callback<MechanicResult>() {
                @Override
                public void onResponse(Call<MechanicResult> call, Response<MechanicResult> response) {
                    Utility.LOG(call, response.body());
                    if (response.isSuccessful()) {
                        if (page == 0)
                            items.clear();
                        items.addAll(response.body().getResult());
                        total_item = response.body().getTotal_items();
                    } else {
                        Utility.SERVER_ERROR(call, response, getClass().getName(), "getSearchRepairMechanics");
                    }
                    adapter.notifyDataSetChanged();
                    pw_loading.setVisibility(View.GONE);
                }

                @Override
                public void onFailure(Call<MechanicResult> call, Throwable t) {
                    adapter.notifyDataSetChanged();
                    pw_loading.setVisibility(View.GONE);
                    Utility.SERVER_ERROR(call, t, getClass().getName(), "getSearchRepairMechanics");
                }
            });
        }
    }

    /**
     * Shows one switch and photo per mechanic; position here is a row index into the shared items
     * list.
     */
    private class ServiceMechanicAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        ArrayList<Mechanic> items;

        public ServiceMechanicAdapter(ArrayList<Mechanic> items) {
            this.items = items;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.service_mechanic_item, parent, false);
            return new MechanicViewHolder(view);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            ((MechanicViewHolder) holder).onBind = true;
            ((MechanicViewHolder) holder).setSelected(items.get(position).getName(), items.get(position).isSelected());
            ((MechanicViewHolder) holder).setPhoto(items.get(position).getPhoto_url(), items.get(position).getGender());
            ((MechanicViewHolder) holder).onBind = false;
        }

        @Override
        public int getItemCount() {
            // A null list shows as zero rows.
            return items != null ? items.size() : 0;
        }

        public class MechanicViewHolder extends RecyclerView.ViewHolder implements CompoundButton.OnCheckedChangeListener {
            public boolean onBind;
            private final SwitchCompat sw_mechanic;
            private final CircleImageView cimg_photo;

            public MechanicViewHolder(final View itemView) {
                super(itemView);
                sw_mechanic = itemView.findViewById(R.id.sw_mechanic);
                // Checked once when the holder is created: for a finalized order, the switch
                // cannot be toggled by touch.
                if(Utility.IS_ORDER_FINALIZED())sw_mechanic.setClickable(false);
                cimg_photo = itemView.findViewById(R.id.cimg_photo);
                sw_mechanic.setOnCheckedChangeListener(this);

            }

            public void setSelected(String name, boolean selected) {
                // Checked on every bind: without the permission, the switch is made non-clickable.
                if(!PermissionUser.isPermission("addmechanictorepairservice")){
                    sw_mechanic.setClickable(false);
                }
                // A null name shows as empty text.
                sw_mechanic.setText(name == null ? "" : name);
                sw_mechanic.setChecked(selected);
            }

            public void setPhoto(String photo_url, int gender) {
                // A null URL is loaded as an empty string, so the placeholder stays; gender 1 gets
                // the male avatar and any other value the female one.
                Glide.with(getActivity()).load(photo_url == null ? "" : photo_url)
                        .placeholder(gender == 1 ? R.drawable.ic_avatar_male : R.drawable.ic_avatar_female).into(cimg_photo);
            }

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Only user taps reach here, because binding sets onBind first; the row index
                // comes from the holder's current adapter position.
                if (!onBind)
                    addOrDeleteMechanic(getAdapterPosition(), isChecked);
            }
        }
    }

    /**
     * For a service item, it sends an add or remove request, adjusts total_mechanics by one and
     * stores the new flag. For a product, it keeps one selection locally. Otherwise, it sets or
     * clears the order's mechanic on the server.
     */
    private void addOrDeleteMechanic(int position, boolean isChecked) {
        try {
            if (service_item != null) {
                if (isChecked) {
                    addMechanicToServiceItem(items.get(position));
                    // The count changes as soon as the request is sent, without waiting for the
                    // response.
                    service_item.setTotal_mechanics(service_item.getTotal_mechanics() + 1);
                } else {
                    removeMechanicFromServiceItem(items.get(position));
                    service_item.setTotal_mechanics(service_item.getTotal_mechanics() - 1);
                }
                // addMechanicToServiceItem's callback reads this flag to undo an add that was
                // switched off while it was pending.
                items.get(position).setSelected(isChecked);
                adapter.notifyItemChanged(position);
            } else {
                if (product != null) {
                    if (isChecked) {
                        // Product mode makes no server call; the choice is only returned to the
                        // listener when the dialog closes.
                        mechanic = items.get(position);
                        for (Mechanic item : items) {
                            item.setIs_selected(false);
                        }
                        items.get(position).setIs_selected(true);
                        // A full redraw clears the other rows' switches; the onBind guard keeps
                        // those redraws from triggering more toggles.
                        adapter.notifyDataSetChanged();
                    } else {
                        // Turning the switch off resets the result to an empty Mechanic.
                        mechanic = new Mechanic();
                        items.get(position).setIs_selected(false);
                    }
                } else {
                    if (isChecked) {
                        // Order-level mode sends the chosen id and redraws so only this row shows
                        // as selected.
                        addMechanicToRepairOrder(items.get(position).getId());
                        for (Mechanic item : items) {
                            item.setIs_selected(false);
                        }
                        items.get(position).setIs_selected(true);
                        adapter.notifyDataSetChanged();
                    } else {
                        // Id 0 is sent when the switch is turned off.
                        addMechanicToRepairOrder(0);
                        items.get(position).setIs_selected(false);
                    }
                }
            }

        } catch (Exception ignored) {
        }
    }

    /**
     * Uses the order_mechanic_id that addMechanicToServiceItem stores after a successful add.
     */
    private void removeMechanicFromServiceItem(final Mechanic mechanic) {

        ApiAdapter.getApi().removeMechanicFromServiceItem(Config.getToken(), mechanic.getOrder_mechanic_id()).enqueue(new Callback<Integer>() {
            @Override
            public void onResponse(Call<Integer> call, Response<Integer> response) {
                Utility.LOG(call, response.body());
                if (!response.isSuccessful()) {
                    Utility.SERVER_ERROR(call, response, getClass().getName(), "removeMechanicFromServiceItem");
                }
            }

            @Override
            public void onFailure(Call<Integer> call, Throwable t) {
                Utility.SERVER_ERROR(call, t, getClass().getName(), "removeMechanicFromServiceItem");
            }
        });
    }

    /**
     * Creates the assignment for the current order and service item; the server replies with the
     * new assignment id.
     */
    private void addMechanicToServiceItem(final Mechanic mechanic) {

        ApiAdapter.getApi().addMechanicToServiceItem(Config.getToken(),
                GlobalContext.getInstance().getCurrent_order().getId(), service_item.getId(), mechanic.getId()).enqueue(new Callback<Integer>() {
            @Override
            public void onResponse(@NonNull Call<Integer> call, @NonNull Response<Integer> response) {
                Utility.LOG(call, response.body());
                if (response.isSuccessful()) {
                    // A reply of 0 is treated as an error; any other value is stored so the
                    // assignment can be removed later.
                    if (response.body() != 0) {
                        mechanic.setOrder_mechanic_id(response.body());
                        // The switch may have been turned off while this request was pending.
                        if (!mechanic.isSelected()) {
                            removeMechanicFromServiceItem(mechanic);
                        }
                    } else {
                        Utility.SERVER_ERROR(call, response, getClass().getName(), "addMechanicToServiceItem");
                    }
                } else {
                    Utility.SERVER_ERROR(call, response, getClass().getName(), "addMechanicToServiceItem");
                }
            }

            @Override
            public void onFailure(@NonNull Call<Integer> call, @NonNull Throwable t) {
                Utility.SERVER_ERROR(call, t, getClass().getName(), "addMechanicToServiceItem");
            }
        });
    }

    /**
     * Sets the mechanic for the whole current order; the reply body is read but not stored.
     */
    private void addMechanicToRepairOrder(int mechanic_id) {

        ApiAdapter.getApi().addMechanicToRepairOrder(Config.getToken(), GlobalContext.getInstance().getCurrent_order().getId(), mechanic_id).enqueue(new Callback<Integer>() {
            @Override
            public void onResponse(Call<Integer> call, Response<Integer> response) {
                Utility.LOG(call, response.body());
                if (response.isSuccessful()) {
                    int order_mechanic_id = response.body();
                } else {
                    Utility.SERVER_ERROR(call, response, getClass().getName(), "addMechanicToRepairOrder");
                }
            }

            @Override
            public void onFailure(Call<Integer> call, Throwable t) {
                Utility.SERVER_ERROR(call, t, getClass().getName(), "addMechanicToRepairOrder");
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // Clearing these flags lets the search field bring up the soft keyboard inside the
        // AlertDialog.
        getDialog().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
    }
}
