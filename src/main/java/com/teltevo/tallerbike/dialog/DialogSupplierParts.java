/*
 * Lists supplier products in a read-only dialog with a single close button; each row shows a
 * product's name and formatted quantity. newInstance stores the list in the arguments, and
 * onCreate reads it from there. When the fragment is being restored, onCreateDialog replaces that
 * list with the one saved by onSaveInstanceState. The inner ProductAdapter binds rows through
 * ProductViewHolder and treats a null list as having no rows.
 */
package com.teltevo.tallerbike.dialog;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.teltevo.tallerbike.R;
import com.teltevo.tallerbike.model.product.Product;
import com.teltevo.tallerbike.utility.PatternFormatUtility;

import java.util.ArrayList;

public class DialogSupplierParts  extends DialogFragment
{
    private ArrayList<Product> products;
    ProductAdapter adapter;

    /**
     * A null list leaves the fragment without any arguments, so products stays null and the list
     * shows zero rows.
     */
    public static DialogSupplierParts newInstance(ArrayList<Product> items)
    {
        DialogSupplierParts dialogProduct = new DialogSupplierParts();

        if (items != null) {
            Bundle args = new Bundle();
            args.putSerializable("items", items);
            dialogProduct.setArguments(args);
        }

        return  dialogProduct;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if(getArguments() != null)
        {
            // The value comes back as a Serializable and is cast back to the list type that
            // newInstance stored.
            products = (ArrayList<Product>) getArguments().getSerializable("items");
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState)
    {
        // onCreate runs before this method, so on recreation the list written by
        // onSaveInstanceState overrides the one just read from the arguments.
        if(savedInstanceState != null)
        {
            products = (ArrayList<Product>) savedInstanceState.getSerializable("items");
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        LayoutInflater inflater = LayoutInflater.from(getActivity());
        View view = inflater.inflate(R.layout.dialog_supplier_parts, null, false);
        builder.setView(view);

        RecyclerView recyclerView = view.findViewById(R.id.rv_list);
        // The list is vertical and not reversed, so the first product appears at the top.
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity(), RecyclerView.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);
        // The adapter receives the same list reference that products holds.
        adapter = new ProductAdapter(products);
        recyclerView.setAdapter(adapter);

        // The positive button closes the dialog without passing any result back to the caller.
        builder.setPositiveButton(R.string.dialog_close, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which)
            {
                dialog.dismiss();
            }

        });

        return builder.create();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {

        // The list is saved under the same "items" key that onCreateDialog reads back. A null list
        // is stored as null and restores as an empty display.
        outState.putSerializable("items", products);

        super.onSaveInstanceState(outState);
    }

     /*
        Product adapter
         */
    public class ProductAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        ArrayList<Product> items;

        public ProductAdapter(ArrayList<Product> items)
        {
            this.items = items;
        }

        @Override
        public RecyclerView.ViewHolder
          onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext())
                                      .inflate(R.layout.supplier_part_item, parent,
                                              false);
            return new ProductViewHolder(view);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder,
                                     int position)
        {
            ProductViewHolder productViewHolder = ((ProductViewHolder) holder);
            // RecyclerView binds only positions from 0 to getItemCount() - 1, so items is non-null
            // and the index is in range whenever this runs.
            productViewHolder.setName(items.get(position).getName());
            productViewHolder.setQuantity(items.get(position).getQuantity());
        }

        @Override
        public int getItemCount() {
            // A null list counts as zero rows, so onBindViewHolder is never reached with a null
            // items.
            return items != null ? items.size() : 0;
        }

        public class ProductViewHolder extends RecyclerView.ViewHolder  {

            private final TextView tv_name;
            private final TextView tv_quantity;

            public ProductViewHolder(View itemView) {
                super(itemView);
                tv_name = itemView.findViewById(R.id.tv_name);
                tv_quantity = itemView.findViewById(R.id.tv_quantity);
            }

            public void setName(String name) {
                // A null name is shown as an empty string instead of being passed to setText.
                tv_name.setText(name == null ? "" : name);
            }

            public void setQuantity(Double quantity)
            {
                tv_quantity.setText(PatternFormatUtility.NUMBER_FORMAT(quantity));
            }
        }
    }
}
