/*
 * Lets the user pick the vehicle style for the current repair order from a grid of styles fetched
 * from the server. The order is read from GlobalContext in onCreateView and shared by the fetch,
 * the click handler and saveData. On fetch, the style already on the vehicle is marked so its card
 * is highlighted. Tapping a card writes that style onto the order's vehicle, reports step 1 as
 * complete to the status listener and asks the host activity to move on. saveData receives the
 * current and target step and pushes the vehicle to the server only when moving forward or staying
 * on the same step.
 */
package com.teltevo.tallerbike.fragment.carcare;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.teltevo.tallerbike.R;
import com.teltevo.tallerbike.api.api.ApiAdapter;
import com.teltevo.tallerbike.application.GlobalContext;
import com.teltevo.tallerbike.callback.OnStepStatusChange;
import com.teltevo.tallerbike.config.ApiConstant;
import com.teltevo.tallerbike.config.Config;
import com.teltevo.tallerbike.custom.control.SquareImageButton;
import com.teltevo.tallerbike.model.Vehicle.VehicleStyle;
import com.teltevo.tallerbike.model.order.RepairOrder;
import com.teltevo.tallerbike.utility.Utility;
import com.google.gson.Gson;
import com.pnikosis.materialishprogress.ProgressWheel;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ChooseStyleFragment extends CarCareBaseFragment {
    /**
     * Set through setOnStepStatusChange; while null, clicks skip the step status update.
     */
    OnStepStatusChange status_listener;
    public ChooseStyleFragment() {
        // Required empty public constructor
    }

    List<VehicleStyle> items;

    ProgressWheel pw_loading;

    VehicleStyleAdapter adapter;

    /**
     * Host activity cast in onAttach and cleared in onDetach; while null, clicks skip onClickNext.
     */
    private OnFragmentInteractionListener mListener;

    /**
     * Current order read in onCreateView; loadSelected, saveData and the click handler dereference
     * it and its vehicle.
     */
    RepairOrder order;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_choose_style, container, false);
        order = GlobalContext.getInstance().getCurrent_order();
        pw_loading = (ProgressWheel) view.findViewById(R.id.pw_loading);

        RecyclerView recyclerView = ( RecyclerView) view.findViewById(R.id.rv_list);
        // Column count comes from an integer resource, so it can vary with resource qualifiers.
        recyclerView.setLayoutManager(new GridLayoutManager(getActivity(),getResources().getInteger(R.integer.choose_style_card_count), GridLayoutManager.VERTICAL, false));

        // A fresh screen, or a restored one whose bundle holds no "items", fetches styles;
        // otherwise a restored one reads "items" from the bundle.
        // getStyles assigns items before the adapter below is built, so the adapter and the
        // callback fill the same list.
        if(savedInstanceState == null || savedInstanceState.getSerializable("items") == null)
            getStyles();
        else
            items = (ArrayList<VehicleStyle>)savedInstanceState.getSerializable("items");

        adapter = new VehicleStyleAdapter(items);
        recyclerView.setAdapter(adapter);
        return view;
    }

    private void getStyles() {
        // A new list is created before the call, so the adapter built afterwards in onCreateView
        // holds this same list. A 2xx response with a null body adds nothing, but the spinner is
        // still hidden.
        items = new ArrayList<VehicleStyle>();
        pw_loading.setVisibility(View.VISIBLE);
        ApiAdapter.getApi().getStyles(Config.getToken(),Config.getCompanyType()).enqueue(new Callback<ArrayList<VehicleStyle>>() {
            @Override
            public void onResponse(Call<ArrayList<VehicleStyle>> call, Response<ArrayList<VehicleStyle>> response) {
                Utility.LOG(call,response.body());
                if (response.isSuccessful()){
                    if (response.body() != null){
                        items.addAll(response.body());
                        // Marking runs before the notify so the first draw already shows the
                        // highlight.
                        loadSelected();
                        adapter.notifyDataSetChanged();
                    }
                }else{
                    Utility.SERVER_ERROR(call,response,getClass().getName(),"onCreateView");
                }

                pw_loading.setVisibility(View.GONE);
            }

            @Override
            public void onFailure(Call<ArrayList<VehicleStyle>> call, Throwable t) {
                pw_loading.setVisibility(View.GONE);
                // Failures are reported only while the fragment is attached and both arguments are
                // present.
                if (call != null && t != null && getActivity() != null) {
                    Utility.SERVER_ERROR(call,t,getClass().getName(),"onCreateView");
                }
            }
        });
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // A failed cast is swallowed and leaves mListener unchanged, so a host that doesn't
        // implement the interface only loses the onClickNext call.
        try {
            mListener = (OnFragmentInteractionListener) activity;
        } catch (ClassCastException e) {

        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try {
            mListener = (OnFragmentInteractionListener) context;
        } catch (ClassCastException e) {
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    private void loadSelected(){
        // A style id of 0 means none is chosen. Otherwise the first style with a matching id is
        // flagged; for example, ids 3, 7 and 9 with stored id 7 flag the second. Other flags are
        // not cleared.
        int selected_style = order.getVehicle().getStyle_id();
        if (selected_style == 0)
            return;
        for (VehicleStyle style : items){
            if (style.getId() == selected_style){
                style.setIs_selected(true);
                break;
            }
        }
    }

    @Override
    public void saveData(final int currentStep,final int newStep) {
        // Going back saves nothing. Going forward raises the order's current_step but never lowers
        // it: with current_step 2, a move from 1 to 2 keeps 2 and a move from 2 to 3 sets 3.
        if (currentStep > newStep) return;

        if (newStep > order.getCurrent_step())
            order.setCurrent_step(newStep);
        ApiAdapter.getApi().updateVehicle(Config.getToken(),
                Config.getCompanyId(),order.getVehicle()).
                enqueue(new Callback<Integer>(){

            @Override
            public void onResponse(Call<Integer> call, Response<Integer> response) {
                Utility.LOG(call,new Gson().toJson(order.getVehicle()),response.body());
                if (response.isSuccessful()){
                    // A body of 0 counts as a failure; comparing through equals avoids unboxing,
                    // so a null body shows no toast.
                    if (Integer.valueOf(0).equals(response.body())){
                        // Toasts use the application context so they can still show after the
                        // fragment is gone.
                        Toast.makeText(GlobalContext.getInstance(),R.string.something_wrong_try_again,Toast.LENGTH_LONG).show();
                    }
                }else{
                    Toast.makeText(GlobalContext.getInstance(),R.string.something_wrong_try_again,Toast.LENGTH_LONG).show();
                    Utility.SERVER_ERROR(call,response,getClass().getName(),"saveData");
                }
            }

            @Override
            public void onFailure(Call<Integer> call, Throwable t) {
                Toast.makeText(GlobalContext.getInstance(),R.string.something_wrong_try_again,Toast.LENGTH_LONG).show();
                Utility.SERVER_ERROR(call,t,getClass().getName(),"saveData");
            }
        });
    }

    @Override
    public void showErrors() {
        // pw_loading is passed as the view to anchor the choose_a_style message.
        Utility.SHOW_MESSAGE_OK(pw_loading,R.string.choose_a_style);
    }

    public void setOnStepStatusChange(OnStepStatusChange status_listener){
        this.status_listener = status_listener;
    }

    /**
     * Lets the host activity move on once a style has been chosen.
     */
    public interface OnFragmentInteractionListener {
        public void onClickNext();
    }

    /**
     * Style adapter
     */
    private class VehicleStyleAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        /**
         * VehicleStyle list
         */
        private List<VehicleStyle> items;

        /**
         * Holds the fragment's list by reference, so items added by the fetch callback show after
         * a notify.
         */
        public VehicleStyleAdapter(List<VehicleStyle> items) {
            this.items = items;

        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View itemView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.style_item, parent, false);
            return new VehicleStyleViewHolder(itemView);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            VehicleStyleViewHolder vehicleStyleViewHolder = ((VehicleStyleViewHolder) holder);
            vehicleStyleViewHolder.setImg_photo(items.get(position).getPhoto_url());
            vehicleStyleViewHolder.setName(items.get(position).getName());
            vehicleStyleViewHolder.setSelected(items.get(position).is_selected());
        }

        @Override
        public int getItemCount() {
            return items.size();
        }

        /**
         * VehicleStyle ViewHolder
         */
        public class VehicleStyleViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

            private final SquareImageButton sbtn_VehicleStyle;

            private final TextView tv_name;

            private final CardView card_content;

            public VehicleStyleViewHolder(View itemView) {
                super(itemView);
                sbtn_VehicleStyle = (SquareImageButton) itemView.findViewById(R.id.sbtn_style);
                tv_name = (TextView) itemView.findViewById(R.id.tv_name);
                card_content = (CardView) itemView.findViewById(R.id.card_content);
                // The click listener is attached only if the order and its vehicle exist when the
                // holder is built; otherwise the card is not clickable.
                if (order != null && order.getVehicle() != null)
                    itemView.setOnClickListener(this);
            }

            public void setImg_photo(String url){
                // The switch has only a default branch, so each call takes it.
                switch (Config.COMPANY_TYPE_BIKE){
                    default:
                        // A null or empty url shows the local box_default image; otherwise the
                        // photo is loaded from the style photo base URL plus url, with no_image
                        // shown while loading and on error.
                        if (Utility.IS_EMPTY_OR_NULL(url)){
                            sbtn_VehicleStyle.setImageResource(R.drawable.box_default);
                        }else {
                            Glide.with(getActivity()).load(ApiConstant.URL_GET_STYLE_PHOTO + url).placeholder(R.drawable.no_image)
                                    .error(R.drawable.no_image).into(sbtn_VehicleStyle);
                        }
                        break;
                }
            }
            public void setName(String name) {
                tv_name.setText(name == null ? "" : name);
            }

            /**
             * Both branches set a color so a recycled card never keeps a previous highlight.
             */
            public void setSelected(boolean selected){
                if (selected){
                    card_content.setCardBackgroundColor(ContextCompat.getColor(getActivity(),R.color.primary_light));
                }else{
                    card_content.setCardBackgroundColor(ContextCompat.getColor(getActivity(),R.color.white));
                }
            }

            @Override
            public void onClick(View v) {
                // Any exception while writing the style is swallowed, and the step is still marked
                // complete and the host still moves on.
                try {
                    order.getVehicle().setStyle_id(items.get(getAdapterPosition()).getId());
                    order.getVehicle().setStyle_photo_url(items.get(getAdapterPosition()).getPhoto_url());
                } catch (Exception ignored) {

                }
                //Update step status
                if(status_listener != null)
                    status_listener.updateStepStatus(1, true);

                if (mListener != null)
                    mListener.onClickNext();
            }
        }
    }
}
