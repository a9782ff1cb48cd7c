/*
 * Shows a grid of vehicle assets for the current repair order and sends each change the user makes
 * to the server at once. loadAssets fetches the company's asset catalogue into items, then
 * getAssetsByOrder fetches the order's own assets, and onAssetsLoaded merges them by id and syncs
 * the select-all switch. Each row toggle goes through changeStatus, which adds or removes the
 * order link. Condition or quantity edits go through updateAsset. The fragment and its adapter
 * share one items list and the order object held in GlobalContext, and adapter positions index
 * straight into that list.
 */
package com.teltevo.tallerbike.fragment.carcare;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.widget.SwitchCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.teltevo.tallerbike.R;
import com.teltevo.tallerbike.api.api.ApiAdapter;
import com.teltevo.tallerbike.application.GlobalContext;
import com.teltevo.tallerbike.callback.OnStepStatusChange;
import com.teltevo.tallerbike.config.Config;
import com.teltevo.tallerbike.model.Vehicle.VehicleAsset;
import com.teltevo.tallerbike.model.order.RepairOrder;
import com.teltevo.tallerbike.utility.Utility;
import com.google.android.material.snackbar.Snackbar;
import com.pnikosis.materialishprogress.ProgressWheel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * The fragment is the checked-change listener for both of its own switches, and onCheckedChanged
 * tells them apart by view id.
 */
public class ChooseAssetsFragment extends CarCareBaseFragment implements CompoundButton.OnCheckedChangeListener {


    private Bundle args;
    /**
     * Read from the arguments; saveData sets the order's current step to 3 when this is true and
     * to 0 otherwise.
     */
    private boolean isUpdateCurrentStep;
    /**
     * The same list instance is handed to every adapter, so filling it and notifying the adapter
     * is enough to redraw the grid.
     */
    private List<VehicleAsset> items;


    private ProgressWheel pw_loading;
    private RecyclerView rv_list;
    private VehiclePartAdapter adapter;
    private RepairOrder order;
    /**
     * Keyed by asset id and filled from the order's asset list; if two entries share an id, the
     * later one wins.
     */
    private HashMap<Integer, VehicleAsset> selected_items;
    private OnStepStatusChange status_listener;
    private SwitchCompat sw_is_assets_enable;
    private SwitchCompat sw_select_all;
    /**
     * Gate for onCheckedChanged: an event that arrives while this is false is swallowed and sets
     * it back to true.
     */
    private boolean isBound;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_choose_assets, container, false);

        // Until the assets have loaded and isSelectAllItem has run, the first change on either
        // switch is swallowed by this flag.
        isBound = false;

        pw_loading = (ProgressWheel) view.findViewById(R.id.pw_loading);

        sw_select_all = (SwitchCompat) view.findViewById(R.id.sw_select_all);
        sw_select_all.setOnCheckedChangeListener(this);

        // The current order must already be set in GlobalContext, because it is dereferenced below
        // and in every server call.
        order = GlobalContext.getInstance().getCurrent_order();


        items = new ArrayList<>();
        selected_items = new HashMap<>();
        rv_list = (RecyclerView) view.findViewById(R.id.rv_list);
        // The number of columns comes from an integer resource, so it can differ by screen
        // configuration.
        GridLayoutManager mLayoutManager = new GridLayoutManager(getActivity(), getResources().getInteger(R.integer.choose_vehicle_part_count), LinearLayoutManager.VERTICAL, false);
        rv_list.setLayoutManager(mLayoutManager);
        adapter = new VehiclePartAdapter(items);
        rv_list.setAdapter(adapter);
        // The requests run in the background, so items is still empty when the view is returned;
        // the grid fills in later in onAssetsLoaded.
        loadAssets();


        order.setTotal_assets(10);
        GlobalContext.getInstance().getCurrent_order().setTotal_assets(10);

        args = getArguments();
        // getArguments must be non-null here; a missing key reads as false.
        isUpdateCurrentStep = args.getBoolean("isUpdateCurrentStep");
        sw_is_assets_enable = (SwitchCompat) view.findViewById(R.id.sw_is_assets_enable);
        // The saved flag is set before the listener is attached, so restoring it fires no change
        // event.
        sw_is_assets_enable.setChecked(order.is_assets_enable());
        sw_is_assets_enable.setOnCheckedChangeListener(this);

        // Only company types 2 and 4 relabel this switch; any other value keeps the layout's text.
        switch (Config.COMPANY_TYPE_BIKE) {
            case 2:
            case 4:
                sw_is_assets_enable.setText(R.string.show_parts_bicycle_pdf);
                break;
        }


        return view;
    }


    /**
     * Loads assets.
     */
    private void loadAssets() {
        // The spinner stays up across both chained requests and is hidden on each error path or at
        // the end of onAssetsLoaded.
        pw_loading.setVisibility(View.VISIBLE);
        ApiAdapter.getApi().getAssets(Config.getToken(), Config.getCompanyType()).enqueue(new Callback<ArrayList<VehicleAsset>>() {
            @Override
            public void onResponse(Call<ArrayList<VehicleAsset>> call, Response<ArrayList<VehicleAsset>> response) {
                Utility.LOG(call, response.body());
                if (response.isSuccessful()) {
                    // The whole catalogue is replaced, but the adapter is not notified until the
                    // order's assets have been merged.
                    items.clear();
                    items.addAll(response.body());
                    // The order's assets are requested only now, because onAssetsLoaded merges
                    // them into the catalogue that has just been stored.
                    getAssetsByOrder();
                } else {
                    Utility.SERVER_ERROR(call, response, getClass().getName(), "loadAssets");
                    pw_loading.setVisibility(View.GONE);
                }
            }

            @Override
            public void onFailure(Call<ArrayList<VehicleAsset>> call, Throwable t) {
                pw_loading.setVisibility(View.GONE);
                // The error is reported only while the fragment is still attached to an activity.
                if (call != null && t != null && getActivity() != null)
                    Utility.SERVER_ERROR(call, t, getClass().getName(), "loadAssets");
            }
        });
    }

    /**
     * Gets assets by order.
     */
    private void getAssetsByOrder() {
        ApiAdapter.getApi().getAssetsByOrder(Config.getToken(), order.getId()).enqueue(new Callback<ArrayList<VehicleAsset>>() {
            @Override
            public void onResponse(Call<ArrayList<VehicleAsset>> call, Response<ArrayList<VehicleAsset>> response) {
                Utility.LOG(call, response.body());

                if (response.isSuccessful()) {
                    onAssetsLoaded(response.body());
                } else {
                    pw_loading.setVisibility(View.GONE);
                    Utility.SERVER_ERROR(call, response, getClass().getName(), "loadAssets");
                }
            }

            @Override
            public void onFailure(Call<ArrayList<VehicleAsset>> call, Throwable t) {
                pw_loading.setVisibility(View.GONE);
                Utility.SERVER_ERROR(call, t, getClass().getName(), "loadAssets");
            }
        });
    }


    /**
     * Is select all item.
     */
    public void isSelectAllItem(ArrayList<VehicleAsset> list) {
        // An empty list gives count 0 equal to total 0, so the select-all switch ends up checked.
        int total_items = list.size();
        int count = 0;

        for (VehicleAsset va : list) {
            if (va.is_Seleted())
                count++;
        }
        // If setChecked changes the state, the event it fires is swallowed by the false flag. If
        // the state does not change, no event fires, so the flag is set true explicitly
        // afterwards.
        isBound = false;
        sw_select_all.setChecked((count == total_items));
        isBound = true;
    }

    /**
     * Executes after loading the assets.
     *
     * @param data the data
     */
    public void onAssetsLoaded(ArrayList<VehicleAsset> data) {
        // The order's entries are indexed by asset id, so each catalogue item can be matched in
        // one lookup.
        for (VehicleAsset va : data) {
            selected_items.put(va.getId(), va);
        }
        // For example, catalogue item 7 matched by an order entry with order_asset_id 42, status 2
        // and quantity 3 becomes selected with those three values. Items with no match keep their
        // loaded values.
        for (VehicleAsset va : items) {
            if (selected_items.get(va.getId()) != null) {
                va.setOrder_asset_id(selected_items.get(va.getId()).getOrder_asset_id());
                va.setSelected(true);
                va.setStatus_id(selected_items.get(va.getId()).getStatus_id());
                va.setQuantity(selected_items.get(va.getId()).getQuantity());
            }
        }

        // The cast holds because items is always created as an ArrayList in onCreateView.
        isSelectAllItem((ArrayList<VehicleAsset>) items);
        adapter.notifyDataSetChanged();
        pw_loading.setVisibility(View.GONE);
    }

    /**
     * Each row goes through changeStatus with status 1, so each selected row without a link gets
     * an add request and each unselected row with a link gets a remove request. The adapter is
     * then rebuilt so every row rebinds.
     */
    private void selectAllItem(Boolean selected) {

        for (int i = 0; i < items.size(); i++) {
            items.get(i).setSelected(selected);
            changeStatus(i, selected, 1);
        }

        // The request callbacks read the adapter field when they answer, so they notify this new
        // adapter.
        adapter = new VehiclePartAdapter(items);
        rv_list.setAdapter(adapter);
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

        if (!isBound) {
            isBound = true;
            return;
        }

        switch (buttonView.getId()) {
            case R.id.sw_select_all:

                // The switch's current state decides whether every row is selected or deselected.
                if (sw_select_all.isChecked())
                    selectAllItem(true);
                else
                    selectAllItem(false);

                break;
            case R.id.sw_is_assets_enable:

                // The flag is stored on the shared order as 1 or 0.
                order.setIs_assets_enable(isChecked ? 1 : 0);
                break;


        }

    }


    /**
     * Change the status of the selected vehicle asset.
     */
    private void changeStatus(int position, boolean isChecked, int status_id) {


        if (isChecked) {
            order.setTotal_assets(order.getTotal_assets() + 1);
        } else {
            order.setTotal_assets(order.getTotal_assets() + 1);
        }

        GlobalContext.getInstance().getCurrent_order().setTotal_assets(order.getTotal_assets() + 1);


        order.setTotal_assets(order.getTotal_assets() + 1);


        // Final so the request callbacks below can update this same asset object.
        final VehicleAsset asset = items.get(position);

        // Local state changes before any request, so the row shows the new selection even if the
        // request fails.
        asset.setStatus_id(status_id);
        asset.setSelected(isChecked);

        // An unlinked asset that is now selected gets a new order link, and the id the server
        // returns is stored as its order_asset_id.
        if (asset.getOrder_asset_id() == 0 && asset.is_Seleted()) {
            ApiAdapter.getApi().addOrderAsset(Config.getToken(), order.getId(), asset.getId(), status_id).enqueue(new Callback<Integer>() {
                @Override
                public void onResponse(Call<Integer> call, Response<Integer> response) {
                    Utility.LOG(call, response.body());
                    if (response.isSuccessful()) {
                        asset.setOrder_asset_id(response.body());
                        // The position was captured when the request was sent, so the row at that
                        // index is the one redrawn.
                        adapter.notifyItemChanged(position);
                    } else {
                        Utility.SERVER_ERROR(call, response, getClass().getName(), "changeStatus");
                        adapter.notifyItemChanged(position);
                    }
                }

                @Override
                public void onFailure(Call<Integer> call, Throwable t) {
                    Utility.SERVER_ERROR(call, t, getClass().getName(), "changeStatus");
                    adapter.notifyItemChanged(position);

                }
            });
        } else if (asset.getOrder_asset_id() != 0 && !asset.is_Seleted()) {
            // A deselected asset that has an order link gets that link removed.
            ApiAdapter.getApi().removeOrderAsset(Config.getToken(), order.getId(), asset.getOrder_asset_id()).enqueue(new Callback<Integer>() {
                @Override
                public void onResponse(Call<Integer> call, Response<Integer> response) {
                    Utility.LOG(call, response.body());
                    if (response.isSuccessful()) {
                        // Local state is reset only when the server answers 1. Any other
                        // successful body leaves the asset's fields as they are.
                        if (response.body() == 1) {
                            asset.setOrder_asset_id(0);
                            asset.setSelected(false);
                            asset.setQuantity(0);
                            asset.setStatus_id(0);
                        }
                        adapter.notifyItemChanged(position);
                    } else {
                        Utility.SERVER_ERROR(call, response, getClass().getName(), "changeStatus");
                        adapter.notifyItemChanged(position);
                    }
                }

                @Override
                public void onFailure(Call<Integer> call, Throwable t) {
                    Utility.SERVER_ERROR(call, t, getClass().getName(), "changeStatus");
                    adapter.notifyItemChanged(position);

                }
            });
        } else {
            // No request is needed when the link already matches the selection, for example when
            // an unlinked asset is unchecked.
            adapter.notifyItemChanged(position);
        }

        // The step-3 status reported is whether the order's total_assets is non-zero.
        if (status_listener != null)
            status_listener.updateStepStatus(3, order.getTotal_assets() != 0);
    }


    /**
     * An asset with no order link is added through changeStatus with the given status, and the
     * quantity is not sent in that case. A linked asset gets its status and quantity set locally,
     * and the whole object is sent. refresh is false for typed quantities, so the row being edited
     * is not rebound.
     */
    private void updateAsset(final int position, int status_id, int quantity, final boolean refresh) {
        if (items.get(position).getOrder_asset_id() == 0) {
            changeStatus(position, true, status_id);
        } else {
            items.get(position).setStatus_id(status_id);
            items.get(position).setQuantity(quantity);
            pw_loading.setVisibility(View.VISIBLE);
            ApiAdapter.getApi().updateRepairOrderAssets(Config.getToken(), items.get(position)).enqueue(new Callback<Integer>() {
                @Override
                public void onResponse(Call<Integer> call, Response<Integer> response) {
                    Utility.LOG(call, response.body());
                    if (response.isSuccessful()) {

                        if (refresh)
                            adapter.notifyItemChanged(position);

                    } else {
                        Utility.SERVER_ERROR(call, response, getActivity().getLocalClassName(), "updateAsset");
                        if (refresh)
                            adapter.notifyItemChanged(position);
                    }
                    pw_loading.setVisibility(View.GONE);
                }

                @Override
                public void onFailure(Call<Integer> call, Throwable t) {
                    pw_loading.setVisibility(View.GONE);
                    Utility.SERVER_ERROR(call, t, getActivity().getLocalClassName(), "updateAsset");
                    if (refresh)
                        adapter.notifyItemChanged(position);
                }
            });
        }
    }


    @Override
    public void saveData(int step, int next_step) {
        // Moving back to an earlier step saves nothing.
        if (step > next_step)
            return;

        // The order is sent only when moving past its recorded step. For example, with
        // current_step 2, saveData(3, 4) sets the step to 3, or to 0 when isUpdateCurrentStep is
        // false, and then sends the order.
        if (next_step > order.getCurrent_step()) {
            order.setCurrent_step(isUpdateCurrentStep ? 3 : 0);
            ApiAdapter.getApi().updateOrderBasicData(Config.getToken(), Config.getCompanyId(), order).enqueue(new Callback<Integer>() {
                @Override
                public void onResponse(Call<Integer> call, Response<Integer> response) {
                    Utility.LOG(call, response.body());
                    if (response.isSuccessful()) {
                        // A successful reply with body 0 is treated as a failure and shown to the
                        // user.
                        if (response.body() == 0)
                            Toast.makeText(GlobalContext.getInstance(), R.string.something_wrong_try_again, Toast.LENGTH_LONG).show();

                    } else {
                        Toast.makeText(GlobalContext.getInstance(), R.string.something_wrong_try_again, Toast.LENGTH_LONG).show();
                        Utility.SERVER_ERROR(call, response, getClass().getName(), "onActivityResult");
                    }
                }

                @Override
                public void onFailure(Call<Integer> call, Throwable t) {
                    Toast.makeText(GlobalContext.getInstance(), R.string.something_wrong_try_again, Toast.LENGTH_LONG).show();
                    Utility.SERVER_ERROR(call, t, getClass().getName(), "onActivityResult");
                }
            });
        }

    }

    @Override
    public void showErrors() {

        // The message depends on the company type; any value not listed shows nothing.
        switch (Config.COMPANY_TYPE_BIKE) {
            case 1:
            case 3:
            case 5:
            case 6:
                Snackbar.make(pw_loading, R.string.choose_assets_required, Snackbar.LENGTH_LONG).show();
                break;
            case 2:
            case 4:
                Snackbar.make(pw_loading, R.string.choose_assets_required_bike, Snackbar.LENGTH_LONG).show();
                break;
        }
    }

    /**
     * The listener receives step 3's status each time changeStatus runs.
     */
    public void setOnStepStatusChange(OnStepStatusChange onStepStatusChange) {
        this.status_listener = onStepStatusChange;
    }


    /**
     * Holds the same list as the fragment, so changes the fragment makes to items are what this
     * adapter binds.
     */
    private class VehiclePartAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        private List<VehicleAsset> items;

        public VehiclePartAdapter(List<VehicleAsset> items) {
            this.items = items;
        }


        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.vehicle_asset_item, parent, false);
            return new VehiclePartViewHolder(v);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            VehiclePartViewHolder vph = (VehiclePartViewHolder) holder;
            // While onBind is true, the holder's switch and text listeners return at once, so
            // filling the row in code sends no requests.
            vph.onBind = true;
            // Controls are disabled while binding and then re-enabled for selected rows. setStatus may disable them
            // again for unselected rows.
            vph.enabledView(false);
            vph.setPartName(items.get(position).getName());
            vph.setPartStatus(items.get(position).is_Seleted());

            // setStatus runs after setPartStatus, so it sees the row's selection and can clear and
            // disable the condition switches of unselected rows.
            vph.setStatus(items.get(position).getStatus_id(), items.get(position).is_Seleted());

            vph.setQuantity(items.get(position).getQuantity());
            vph.enabledView(items.get(position).is_Seleted());
            // Hides the row spinner that onCheckedChanged showed, so a rebind after a request
            // answers ends the loading state.
            vph.pw_loading.setVisibility(View.GONE);
            vph.onBind = false;

        }

        @Override
        public int getItemCount() {
            return this.items.size();
        }


        /**
         * The type Vehicle part view holder.
         */
        public class VehiclePartViewHolder extends RecyclerView.ViewHolder implements CompoundButton.OnCheckedChangeListener {

            private SwitchCompat sw_part;
            private SwitchCompat sw_good;
            private SwitchCompat sw_regular;
            private SwitchCompat sw_bad;
            private EditText txt_quantity;
            private ProgressWheel pw_loading;
            /**
             * True only inside onBindViewHolder, and used to ignore the events that binding itself
             * fires.
             */
            private boolean onBind;


            /**
             * Instantiates a new Vehicle part view holder.
             *
             * @param itemView the item view
             */
            public VehiclePartViewHolder(View itemView) {
                super(itemView);

                sw_part = (SwitchCompat) itemView.findViewById(R.id.sw_part);
                sw_good = (SwitchCompat) itemView.findViewById(R.id.sw_good);
                sw_regular = (SwitchCompat) itemView.findViewById(R.id.sw_regular);
                sw_bad = (SwitchCompat) itemView.findViewById(R.id.sw_bad);
                txt_quantity = (EditText) itemView.findViewById(R.id.txt_quantity);
                pw_loading = (ProgressWheel) itemView.findViewById(R.id.pw_loading);
                sw_part.setOnCheckedChangeListener(this);
                sw_good.setOnCheckedChangeListener(this);
                sw_regular.setOnCheckedChangeListener(this);
                sw_bad.setOnCheckedChangeListener(this);
                // One watcher is made per holder, and it looks up the bound position each time the
                // text changes, so it follows the holder when it is recycled.
                txt_quantity.addTextChangedListener(textWatcher());


            }

            private TextWatcher textWatcher() {
                return new TextWatcher() {
                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                    }

                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {


                    }

                    @Override
                    public void afterTextChanged(Editable s) {
                        if (onBind)
                            return;

                        // Typing is sent only for a selected row, and status 0 is sent as 1. For
                        // example, status 0 and text "5" give updateAsset(position, 1, 5, false).
                        if (sw_part.isChecked()) {
                            updateAsset(getAdapterPosition(), items.get(getAdapterPosition()).getStatus_id() == 0 ? 1 : items.get(getAdapterPosition()).getStatus_id(), Utility.GET_INTEGER_NUMBER(txt_quantity.getText().toString()), false);
                        }

                    }
                };
            }


            /**
             * Sets part name.
             *
             * @param name the name
             */
            public void setPartName(String name) {
                // A null name shows as empty text.
                this.sw_part.setText((name == null ? "" : name));
            }

            /**
             * Sets quantity.
             *
             * @param quantity the quantity
             */
            public void setQuantity(int quantity) {
                // A quantity of 0 shows as an empty field.
                this.txt_quantity.setText((quantity == 0 ? "" : String.valueOf(quantity)));
            }

            /**
             * Sets part status.
             *
             * @param status the status
             */
            public void setPartStatus(boolean status) {
                this.sw_part.setChecked(status);
                this.sw_part.setEnabled(true);
            }


            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // A negative adapter position means the holder is not bound to a row, so the event
                // is dropped.
                if (onBind || getAdapterPosition() < 0)
                    return;

                // The spinner shows and the toggled switch is disabled until the row is rebound.
                // On that bind, setPartStatus re-enables sw_part and enabledView sets the other
                // controls.
                pw_loading.setVisibility(View.VISIBLE);
                buttonView.setEnabled(false);
                switch (buttonView.getId()) {
                    case R.id.sw_part:

                        changeStatus(this.getAdapterPosition(), isChecked, 1);
                        break;
                    case R.id.sw_good:

                        // Checking one condition sends it and unchecks the other two. Those calls
                        // re-enter this method with false and leave the others off, because this
                        // switch is now checked.
                        if (isChecked) {
                            updateAsset(this.getAdapterPosition(), 1, Utility.GET_INTEGER_NUMBER(txt_quantity.getText().toString()), true);
                            // The condition controls stay disabled until the request answers and
                            // the row is rebound.
                            enabledView(false);
                            sw_regular.setChecked(false);
                            sw_bad.setChecked(false);
                        } else {
                            // Unchecking the only checked condition checks it again, which
                            // re-enters with true and sends status 1 again, so one condition
                            // always stays on.
                            sw_good.setChecked((sw_regular.isChecked() || sw_bad.isChecked() ? false : true));
                        }

                        break;
                    case R.id.sw_regular:
                        if (isChecked) {
                            updateAsset(this.getAdapterPosition(), 2, Utility.GET_INTEGER_NUMBER(txt_quantity.getText().toString()), true);
                            enabledView(false);
                            sw_good.setChecked(false);
                            sw_bad.setChecked(false);
                        } else {
                            sw_regular.setChecked((sw_good.isChecked() || sw_bad.isChecked() ? false : true));
                        }
                        break;
                    case R.id.sw_bad:
                        if (isChecked) {
                            updateAsset(this.getAdapterPosition(), 3, Utility.GET_INTEGER_NUMBER(txt_quantity.getText().toString()), true);
                            enabledView(false);
                            sw_good.setChecked(false);
                            sw_regular.setChecked(false);
                        } else {
                            sw_bad.setChecked((sw_good.isChecked() || sw_regular.isChecked() ? false : true));
                        }
                        break;
                }
            }

            /**
             * sw_part is not included, so the row can still be toggled while its condition
             * controls are off.
             */
            private void enabledView(boolean enabled) {
                sw_good.setEnabled(enabled);
                sw_regular.setEnabled(enabled);
                sw_bad.setEnabled(enabled);
                txt_quantity.setEnabled(enabled);
            }


            /**
             * Status 0 and unknown values leave the three switches as they were. For an unselected
             * row, all three are then cleared and disabled whatever the status.
             */
            private void setStatus(int status, boolean isChecked) {
                switch (status) {
                    case 0:

                        break;
                    case 1:
                        sw_good.setChecked(true);
                        sw_regular.setChecked(false);
                        sw_bad.setChecked(false);
                        break;
                    case 2:
                        sw_good.setChecked(false);
                        sw_regular.setChecked(true);
                        sw_bad.setChecked(false);
                        break;
                    case 3:
                        sw_good.setChecked(false);
                        sw_regular.setChecked(false);
                        sw_bad.setChecked(true);
                        break;
                    default:

                        break;
                }

                if (!isChecked) {
                    enabledView(isChecked);
                    sw_good.setChecked(isChecked);
                    sw_regular.setChecked(isChecked);
                    sw_bad.setChecked(isChecked);
                } else {
                    enabledView(isChecked);
                }
            }


        }


    }


}
