/*
 * Shows companies as cards with name, phones, email, address and a logo, and reports taps to an
 * OnAdapterCompany listener. Text comes straight from the Company objects, but the logo is filled
 * lazily. If a company has no photo URL yet, its api_path builds an API client whose getCompany
 * result supplies a photo URL and address, and these are written back into that same Company
 * object. Later binds of that company load the stored URL directly, with no further request.
 */
package com.teltevo.tallerbike.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.teltevo.tallerbike.R;
import com.teltevo.tallerbike.api.api.ApiAdapterRes;
import com.teltevo.tallerbike.callback.OnAdapterCompany;
import com.teltevo.tallerbike.model.company.Company;
import com.teltevo.tallerbike.model.company.CompanyResult;
import com.teltevo.tallerbike.utility.Utility;

import java.util.ArrayList;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class AdapterCompany extends RecyclerView.Adapter<AdapterCompany.CreditViewHolder> {

    private ArrayList<Company> items;
    private OnAdapterCompany listener;

    public AdapterCompany(ArrayList<Company> items, OnAdapterCompany listener) {
        this.items = items;
        this.listener = listener;
    }

    @Override
    public CreditViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_company, parent, false);
        return new CreditViewHolder(v);
    }

    @Override
    public void onBindViewHolder(CreditViewHolder holder, int position) {
        holder.tv_name.setText(items.get(position).getName());
        holder.tv_main_phone.setText(items.get(position).getMain_phone());
        holder.tv_cell_phone.setText(items.get(position).getCell_phone());
        holder.tv_email.setText(items.get(position).getEmail());
        holder.tv_address.setText(items.get(position).getAddress());
        // The logo is set last because setImg_logo reads the item at the holder's adapter position
        // and may overwrite the address text set just above.
        holder.setImg_logo(items.get(position).getApi_path());
    }


    @Override
    public int getItemCount() {
        return items != null ? items.size() : 0;
    }


    public class CreditViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        //-------------------- Components --------------------
        private final ImageView img_logo;

        //-------------------- References --------------------
        private TextView tv_name;
        private TextView tv_main_phone;
        private TextView tv_cell_phone;
        private TextView tv_email;
        private TextView tv_address;
        private Context context;

        public CreditViewHolder(final View itemView) {
            super(itemView);

            img_logo = itemView.findViewById(R.id.img_logo);
            tv_name = itemView.findViewById(R.id.tv_name);
            tv_main_phone = itemView.findViewById(R.id.tv_main_phone);
            tv_cell_phone = itemView.findViewById(R.id.tv_cell_phone);
            tv_email = itemView.findViewById(R.id.tv_email);
            tv_address = itemView.findViewById(R.id.tv_address);

            context = itemView.getContext();

            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            if (listener != null) {
                // Shows the adapter position in a long toast, then forwards the id of the clicked
                // view and the position rather than the Company itself.
                Toast.makeText(v.getContext(), "ITEM = " + this.getAdapterPosition(), Toast.LENGTH_LONG).show();
                listener.onClickAdapterCompany(v.getId(), this.getAdapterPosition());

            }
        }

        public void setImg_logo(String api_path) {

            // Clearing any pending Glide load and resetting to the no_image placeholder keeps a
            // recycled row from showing, or later receiving, the logo of the company it held
            // before.
            Glide.with(context).clear(img_logo);
            img_logo.setImageResource(R.drawable.no_image);

            // Without an api_path there is nothing to fetch, so the row keeps the placeholder.
            if(Utility.IS_EMPTY_OR_NULL(api_path)){
                return;
            }

            // A stored photo URL means an earlier request already succeeded for this company, so
            // the cached logo and address are shown without a network call.
            if (!Utility.IS_EMPTY_OR_NULL(items.get(this.getAdapterPosition()).getPhoto_url())){
                tv_address.setText(items.get(this.getAdapterPosition()).getAddress());
                Glide.with(context)
                        .load(items.get(this.getAdapterPosition()).getPhoto_url())
                        .error(R.drawable.no_image)
                        .into(img_logo);
            }else {

                Call<CompanyResult> call = ApiAdapterRes.getApi(api_path).getCompany();

                // The call is asynchronous. The answer belongs to the workshop that asked, and it is
                // shown only while this row still shows that workshop.
                final Company company = items.get(this.getAdapterPosition());
                call.enqueue(new Callback<CompanyResult>() {
                    @Override
                    public void onResponse(Call<CompanyResult> call, Response<CompanyResult> response) {

                        Utility.LOG(call, response.body());

                        // Only a successful response with at least one result is used, and only
                        // its first entry; an empty result leaves the placeholder in place.
                        if (response.isSuccessful() && response.body().getResult().size() > 0) {
                            // The values are saved on the Company even if the row has moved on, so
                            // the next bind of this company takes the cached branch above.
                            company.setPhoto_url(response.body().getResult().get(0).getPhoto_url());
                            company.setAddress(response.body().getResult().get(0).getAddress());
                            // Identity comparison: if the holder is detached (NO_POSITION) or was
                            // recycled for another company, the views are left untouched.
                            if (getAdapterPosition() != RecyclerView.NO_POSITION && items.get(getAdapterPosition()) == company) {
                                Glide.with(context)
                                        .load(company.getPhoto_url())
                                        .error(R.drawable.no_image)
                                        .into(img_logo);

                                tv_address.setText(company.getAddress());
                            }
                        }
                    }

                    // A failed request is ignored; the row keeps the placeholder, and the next
                    // bind tries again because no photo URL was stored.
                    @Override
                    public void onFailure(Call<CompanyResult> call, Throwable t) {

                    }
                });
            }

        }

    }

}
