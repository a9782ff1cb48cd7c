/*
 * Shows two vertical supplier lists, one for all suppliers and one for low-stock suppliers. Each
 * list is created empty in onCreateView and wrapped by its own SupplierAdapter. Each row shows a
 * photo, name, email and stock, and its buttons and the row itself open child dialogs for phones,
 * parts or editing. The add button opens the edit dialog with no supplier. Every dialog goes
 * through the same steps: remove any earlier dialog with the same tag, add the transaction to the
 * back stack, then show.
 */
package com.teltevo.tallerbike.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.teltevo.tallerbike.R;
import com.teltevo.tallerbike.dialog.DialogAddEditSupplier;
import com.teltevo.tallerbike.dialog.DialogPhones;
import com.teltevo.tallerbike.dialog.DialogSupplierParts;
import com.teltevo.tallerbike.model.Supplier;
import com.teltevo.tallerbike.model.client.Phone;
import com.teltevo.tallerbike.model.product.Product;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.snackbar.Snackbar;

import java.util.ArrayList;

public class SuppliersFragment extends Fragment implements View.OnClickListener {

    RecyclerView rv_all_suppliers;
    RecyclerView rv_suppliers_low_stock;
    ArrayList<Supplier> list_all_suppliers;
    ArrayList<Supplier> list_low_stock_supplier;
    /**
     * Each dialog has its own tag, which is how an earlier copy is found and removed before a new
     * one is shown.
     */
    private static final String DIALOG_ADD_EDIT_SUPPLIER = "dialog_add_edit_supplier";
    private static final String DIALOG_SUPPLIER_PHONES = "dialog_supplier_phones";
    private static final String DIALOG_SUPPLIER_PARTS = "dialog_supplier_parts";


    /**
     * Android recreates fragments through this public no-argument constructor.
     */
    public SuppliersFragment() {
        // Required empty public constructor
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View v = inflater.inflate(R.layout.fragment_suppliers, container, false);

        // The lists are created before the RecyclerViews are set up, because each adapter keeps
        // the list it is given.
        generatedListAllSuppliers();
        generatedListSuppliersLowStock();
        setRv_all_suppliers(v);
        setRv_suppliers_low_stock(v);

        FloatingActionButton fab_add = (FloatingActionButton) v.findViewById(R.id.fab_add_supplier);
        fab_add.setOnClickListener(this);
        return v;
    }

    private void setRv_all_suppliers(View v){
        rv_all_suppliers = (RecyclerView) v.findViewById(R.id.rv_all_suppliers);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity(),
                LinearLayoutManager.VERTICAL, false);
        rv_all_suppliers.setLayoutManager(linearLayoutManager);

        // The adapter holds list_all_suppliers itself, not a copy, so later changes to the list
        // show after a notify.
        SupplierAdapter supplierAdapter = new SupplierAdapter(list_all_suppliers);
        rv_all_suppliers.setAdapter(supplierAdapter);
    }

    private void setRv_suppliers_low_stock(View v){
        rv_suppliers_low_stock = (RecyclerView) v.findViewById(R.id.rv_suppliers_low_stock);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity(),  LinearLayoutManager.VERTICAL, false);
        rv_suppliers_low_stock.setLayoutManager(linearLayoutManager);

        SupplierAdapter supplierAdapter = new SupplierAdapter(list_low_stock_supplier);
        rv_suppliers_low_stock.setAdapter(supplierAdapter);
    }

    private void generatedListAllSuppliers() {
        list_all_suppliers = new ArrayList<>();
    }

    private void generatedListSuppliersLowStock(){

        list_low_stock_supplier = new ArrayList<>();

    }

    private ArrayList<Phone> getPhones(){
        ArrayList<Phone> phones = new ArrayList<>(3);

        return phones;
    }


    private ArrayList<Product> getProducts(){
        ArrayList<Product> products = new ArrayList<>(4);

        return products;
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.fab_add_supplier:
                // Passes null instead of a supplier, while a row tap passes that row's supplier.
                showDialogAddEdit(null);
                break;
        }
    }

    public void showDialogAddEdit(Supplier supplier) {
        try {
            // The child fragment manager ties the dialog to this fragment. Any exception while
            // showing it is printed and ignored.
            FragmentTransaction ft = getChildFragmentManager().beginTransaction();
            Fragment prev = getChildFragmentManager().findFragmentByTag(DIALOG_ADD_EDIT_SUPPLIER);
            if (prev != null) {
                ft.remove(prev);
            }
            // With the transaction on the back stack, Back dismisses the dialog by popping it.
            ft.addToBackStack(null);

            DialogAddEditSupplier newFragment = DialogAddEditSupplier.newInstance(supplier);


            newFragment.show(ft, DIALOG_ADD_EDIT_SUPPLIER);
        }
        catch (Exception ex){
            ex.printStackTrace();
        }
    }

    public void showDialogPhones(Supplier supplier) {
        try {
            FragmentTransaction ft = getChildFragmentManager().beginTransaction();
            Fragment prev = getChildFragmentManager().findFragmentByTag(DIALOG_SUPPLIER_PHONES);
            if (prev != null) {
                ft.remove(prev);
            }
            ft.addToBackStack(null);

            // Row clicks call this only after checking that the phone list is non-null and
            // non-empty.
            DialogPhones newFragment = DialogPhones.newInstance(supplier.getPhones());

            newFragment.show(ft, DIALOG_SUPPLIER_PHONES);
        }
        catch (Exception ex){
            ex.printStackTrace();
        }
    }

    public void showDialogParts(Supplier supplier) {
        try {
            FragmentTransaction ft = getChildFragmentManager().beginTransaction();
            Fragment prev = getChildFragmentManager().findFragmentByTag(DIALOG_SUPPLIER_PARTS);
            if (prev != null) {
                ft.remove(prev);
            }
            ft.addToBackStack(null);

            // Row clicks call this only after checking that the product list is non-null and
            // non-empty.
            DialogSupplierParts newFragment = DialogSupplierParts.newInstance(supplier.getProducts());

            newFragment.show(ft, DIALOG_SUPPLIER_PARTS);
        }
        catch (Exception ex){
            ex.printStackTrace();
        }
    }


    /**
     * Binds suppliers into supplier_item rows, and the same class serves both lists.
     */
    private class SupplierAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        private ArrayList<Supplier> items;


        public SupplierAdapter(ArrayList<Supplier> items) {
            this.items = items;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
            View view = LayoutInflater.from(viewGroup.getContext())
                    .inflate(R.layout.supplier_item, viewGroup, false);

            return new SupplierViewHolder(view);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
            SupplierViewHolder holder = (SupplierViewHolder) viewHolder;
            holder.setImg_photo(items.get(position).getPhoto());
            holder.setName(items.get(position).getName());
            holder.setEmail(items.get(position).getEmail());
            holder.setStock(items.get(position).getStock());
        }

        @Override
        public int getItemCount() {
            return items.size();
        }


        /**
         * Handles clicks on the email, parts and phone buttons and on the whole row.
         */
        public class SupplierViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener{

            private final ImageView img_photo;
            private final TextView tv_name;
            private final TextView tv_email;
            private final TextView tv_stock;

            private final ImageButton ibtn_email;
            private final ImageButton ibtn_parts;
            private final ImageButton ibtn_phone;

            public SupplierViewHolder(View view) {
                super(view);

                img_photo = (ImageView) view.findViewById(R.id.img_photo);
                tv_name = (TextView) view.findViewById(R.id.tv_name);
                tv_email = (TextView) view.findViewById(R.id.tv_email);
                tv_stock = (TextView) view.findViewById(R.id.tv_stock);
                ibtn_email = (ImageButton) view.findViewById(R.id.ibtn_email);
                ibtn_parts = (ImageButton) view.findViewById(R.id.ibtn_parts);
                ibtn_phone = (ImageButton) view.findViewById(R.id.ibtn_phone);

                ibtn_email.setOnClickListener(this);
                ibtn_parts.setOnClickListener(this);
                ibtn_phone.setOnClickListener(this);
                view.setOnClickListener(this);
            }

            public void setImg_photo(String url) {
                // A null URL is replaced by an empty string, and the placeholder logo shows while
                // the image loads.
                Glide.with(getActivity())
                        .load(url == null ? "" : url)
                        .placeholder(R.drawable.logo_workshop).into(img_photo);
            }

            public void setName(String nombre) {
                tv_name.setText(nombre == null ? "" : nombre);
            }

            public void setEmail(String email) {
                tv_email.setText(email == null ? "" : email);
            }

            public void setStock(float stock) {
                // Stock is cast to int, which drops the fraction: 7.9 shows as 7 and -2.5 as -2.
                tv_stock.setText(String.valueOf((int)stock));
            }

            @Override
            public void onClick(View v) {
                switch (v.getId()){
                    case R.id.ibtn_email:
                        Snackbar.make(v, "Acción de enviar email", Snackbar.LENGTH_LONG).show();
                        break;

                    case R.id.ibtn_phone:
                        // A null or empty phone list gets a message instead of a dialog.
                        if (items.get(getAdapterPosition()).getPhones() == null ||
                                items.get(getAdapterPosition()).getPhones().size() == 0) {
                            Snackbar.make(v, "El proveedor no tiene teléfonos asignados", Snackbar.LENGTH_LONG).show();
                            return;
                        }
                        showDialogPhones(items.get(getAdapterPosition()));
                        break;
                    case R.id.ibtn_parts:
                        if (items.get(getAdapterPosition()).getProducts() == null ||
                                items.get(getAdapterPosition()).getProducts().size() == 0) {
                            Snackbar.make(v, "No existen productos de este proveedor", Snackbar.LENGTH_SHORT).show();
                            return;
                        }
                        showDialogParts(items.get(getAdapterPosition()));
                        break;

                    // Any other click, which is the row itself, opens the edit dialog for this
                    // row's supplier.
                    default:
                        showDialogAddEdit(items.get(getAdapterPosition()));
                }
            }
        }
    }
}
