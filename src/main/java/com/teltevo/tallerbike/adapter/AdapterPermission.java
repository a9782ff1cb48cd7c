/*
 * Lists permissions in a RecyclerView, each row showing the permission's name and a coloured dot.
 * Binding reads the name and the slug at the position, and the holder, as an inner class, uses the
 * adapter's Context to load the dot drawable.
 */
package com.teltevo.tallerbike.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.teltevo.tallerbike.R;
import com.teltevo.tallerbike.model.company.Permission;
import com.teltevo.tallerbike.utility.PermissionUser;

import java.util.ArrayList;

public class AdapterPermission extends RecyclerView.Adapter<AdapterPermission.CreditViewHolder> {


    private ArrayList<Permission> items;
    private Context context;

    public AdapterPermission(ArrayList<Permission> items, Context context) {
        this.items = items;
        // The Context is used only to load drawables in the holders.
        this.context = context;
    }

    @Override
    public CreditViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_permission, parent, false);
        return new CreditViewHolder(view);
    }

    @Override
    public void onBindViewHolder(CreditViewHolder holder, int position) {
        // Name and dot are set on every bind, since a recycled holder may still show another
        // position's data.
        holder.setTv_name(items.get(position).getName());
        holder.setImg_is_permission(items.get(position).getSlug());
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty.
        return items != null ? items.size() : 0;
    }

    public class CreditViewHolder extends RecyclerView.ViewHolder {

        public TextView tv_name;
        public ImageView img_is_permission;

        public CreditViewHolder(View itemView) {
            super(itemView);

            tv_name = itemView.findViewById(R.id.tv_name);
            img_is_permission = itemView.findViewById(R.id.img_is_permission);
        }

        public void setTv_name(String name) {
            tv_name.setText(name);
        }

        public void setImg_is_permission(String permission) {
            // The dot is green when PermissionUser.isPermission returns true for the slug and gray
            // otherwise; both branches set a background, so a recycled row never keeps the
            // previous row's colour.
            if (PermissionUser.isPermission(permission)) {
                img_is_permission.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.oval_green));
            } else {
                img_is_permission.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.oval_gray_500));
            }

        }
    }
}
