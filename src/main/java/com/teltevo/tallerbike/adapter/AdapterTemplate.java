/*
 * Lists order PDF templates with a name, a preview image loaded by Glide and a mark on the
 * selected one. The placeholder image is picked once, at construction, from
 * Config.COMPANY_TYPE_BIKE. The Context Glide needs comes from a holder's view when the holder is
 * created, and a tap hands the clicked OrdenTemplatePDF itself to the OnAdapterOrderTemplate
 * listener.
 */
package com.teltevo.tallerbike.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.teltevo.tallerbike.R;
import com.teltevo.tallerbike.callback.OnAdapterOrderTemplate;
import com.teltevo.tallerbike.config.ApiConstant;
import com.teltevo.tallerbike.config.Config;
import com.teltevo.tallerbike.model.setting.OrdenTemplatePDF;

import java.util.ArrayList;

public class AdapterTemplate extends RecyclerView.Adapter<AdapterTemplate.ViewHolder> {

    private ArrayList<OrdenTemplatePDF> items;
    private OnAdapterOrderTemplate listener;
    private int placeholder;

    //to glide for image
    private Context context;

    public AdapterTemplate(ArrayList<OrdenTemplatePDF> items, OnAdapterOrderTemplate listener) {
        this.items = items;
        this.listener = listener;

        //placeholder image depends on the business type
        switch (Config.COMPANY_TYPE_BIKE) {
            case 1:
            case 3:
                placeholder = R.drawable.car;
                break;
            case 2:
            case 4:
                placeholder = R.drawable.bike;
                break;
            case 5:
            case 6:
                placeholder = R.drawable.moto;
                break;
            default:
                break;
        }
    }

    @Override
    public AdapterTemplate.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_order_template, parent, false);
        return new AdapterTemplate.ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        holder.setTxtName(items.get(position).getName());
        // Only an is_select of exactly 1 shows the mark; 0 or any other number hides it.
        holder.setIvIsSelect(items.get(position).getIs_select() == 1);

        // The URL is the base constant with the file name appended directly, with no separator
        // added here; the placeholder shows while loading and the exclamation image on failure.
        Glide.with(context)
                .load(ApiConstant.URL_ORDEN_TEMPLATE + items.get(position).getFile_name())
                .placeholder(placeholder)
                .error(R.drawable.exclamation)
                .into(holder.iv_photo);
    }

    @Override
    public int getItemCount() {
        return items != null ? items.size() : 0;
    }


    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private TextView tv_name;
        private ImageView iv_is_select;
        private ImageView iv_photo;

        private ViewHolder(View itemView) {
            super(itemView);

            tv_name = itemView.findViewById(R.id.tv_name);
            iv_is_select = itemView.findViewById(R.id.iv_is_select);
            iv_photo = itemView.findViewById(R.id.iv_photo);

            // This fills the adapter's context field; onCreateViewHolder always runs before a
            // bind, so Glide has a Context by the time onBindViewHolder needs it.
            context = itemView.getContext();

            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            int position = getAdapterPosition();
            // A row that was removed or is awaiting layout has no position, so the click is
            // dropped instead of indexing the list.
            if (position == RecyclerView.NO_POSITION) {
                return;
            }
            listener.onClickAdapterOrderTemplate(items.get(position));
        }

        public void setTxtName(String name) {
            tv_name.setText(name);
        }

        public void setIvIsSelect(boolean isSelect) {
            if (isSelect) {
                iv_is_select.setVisibility(View.VISIBLE);
            } else {
                iv_is_select.setVisibility(View.INVISIBLE);
            }
        }

    }
}
