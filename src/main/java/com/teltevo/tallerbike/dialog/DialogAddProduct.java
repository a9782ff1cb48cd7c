/*
 * Dialog fragment that collects a typed product line (name, price, quantity, unit type and an
 * optional tax) and hands it to one of three destinations chosen by the option byte: a service
 * item of an order, a proforma, or a point-of-sale cart. On creation it starts three independent
 * Retrofit requests for tax types, tax rates and unit types, and fills each dropdown as its reply
 * arrives. Editing the price field recomputes the sub-total field and the reverse, with the isBind
 * flag keeping the two text watchers from triggering each other. The single ItemTax in listTax is
 * shared state: the tax spinners write it, and every calculation, the validation and all save
 * paths read it. Order and proforma saves post to the server behind a blocking progress dialog and
 * report to their listener only on success, while the point-of-sale save builds its item locally.
 */
package com.teltevo.tallerbike.dialog;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.SwitchCompat;
import androidx.fragment.app.DialogFragment;

import com.teltevo.tallerbike.R;
import com.teltevo.tallerbike.api.api.ApiAdapter;
import com.teltevo.tallerbike.application.GlobalContext;
import com.teltevo.tallerbike.callback.order.OnDialogAddProduct;
import com.teltevo.tallerbike.callback.order.OnDialogAddProformaItem;
import com.teltevo.tallerbike.callback.pos.OnDialogAddProductPos;
import com.teltevo.tallerbike.config.Config;
import com.teltevo.tallerbike.model.pos.PosItem;
import com.teltevo.tallerbike.model.product.Product;
import com.teltevo.tallerbike.model.product.ProductUnitType;
import com.teltevo.tallerbike.model.proforma.ProformaItem;
import com.teltevo.tallerbike.model.service.ItemTax;
import com.teltevo.tallerbike.model.tax.Tax;
import com.teltevo.tallerbike.model.tax.TaxRate;
import com.teltevo.tallerbike.utility.PatternFormatUtility;
import com.teltevo.tallerbike.utility.Utility;
import com.google.android.material.textfield.TextInputEditText;
import com.pnikosis.materialishprogress.ProgressWheel;
import com.weiwangcn.betterspinner.library.BetterSpinner;

import java.util.ArrayList;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class DialogAddProduct extends DialogFragment implements View.OnClickListener, SwitchCompat.OnCheckedChangeListener {

    private ImageButton ibtn_cancel, ibtn_save;
    private LinearLayout ly_tax, ly_tax_rate;
    private TextInputEditText txt_product, txt_price, txt_quantity, txt_price_sub_total;
    private TextView tv_total;
    /**
     * Id of the chosen unit type. It is reset to 0 in onCreateDialog, stays 0 when nothing is
     * picked, and is sent with order and point-of-sale items.
     */
    private int product_unit_type_id;

    private ProgressDialog pd_dialog;
    /**
     * Built by addProductToOrder and kept in a field because the asynchronous reply writes its
     * server id into it before onProductSave hands it to the listener.
     */
    private Product product;

    private OnDialogAddProduct listenerProduct;
    private SwitchCompat sw_apply_iva;
    private BetterSpinner sp_tax, sp_tax_rate, sp_unit_type;

    private ProgressWheel pw_loading_tax, pw_loading_tax_rate, pw_loading_unit_type;

    /**
     * Backing lists for the three dropdowns. They are created empty in onCreateDialog and refilled
     * in place by the API callbacks.
     */
    private ArrayList<Tax> itemsTax;
    private ArrayList<TaxRate> itemsTaxRates;
    private ArrayList<ProductUnitType> itemProductUnitType;

    /**
     * Holds exactly one ItemTax at index 0, seeded in onCreateDialog. Spinner selections change
     * that element, and the whole list goes to the tax calculations and is attached to saved
     * items.
     */
    private ArrayList<ItemTax> listTax;

    /**
     * order_id and service_item_id come from the arguments and default to 0; packageId is sent
     * only with proforma items.
     */
    private int order_id, service_item_id, packageId;

    // variables to add product to proforma
    private int proforma_id;
    /**
     * Kept in a field so the request callback can pass this same object to the proforma listener.
     */
    private ProformaItem proformaItem;
    private OnDialogAddProformaItem listenerProformaItem;

    // property
    private int option;

    // add product to pos
    private OnDialogAddProductPos listenerProductPos;
    /**
     * Pre-fills the product text field; it is empty unless the proforma factory supplied it.
     */
    private String name;

    /**
     * True while a calculation is writing into the price or sub-total field, so the text watchers
     * skip that change instead of recalculating in a loop.
     */
    private Boolean isBind;

    /**
     * Factory carrying only the option, so the order and service item ids read in onCreate fall
     * back to 0.
     */
    public static DialogAddProduct newInstance(byte option) {

        DialogAddProduct frag = new DialogAddProduct();
        Bundle args = new Bundle();
        args.putByte("OPTION", option);
        frag.setArguments(args);
        return frag;

    }

    /**
     * Factory for adding a product to an order's service item; save sends it to the order endpoint
     * only when option is 2.
     */
    public static DialogAddProduct newInstance(int order_id, int order_service_item_id, byte option) {

        DialogAddProduct frag = new DialogAddProduct();
        Bundle args = new Bundle();
        args.putInt("order_id", order_id);
        args.putInt("order_service_item_id", order_service_item_id);
        args.putByte("OPTION", option);
        frag.setArguments(args);
        return frag;

    }

    /* START adding product to proforma module */
    public static DialogAddProduct newInstance(int order_id, int order_service_item_id, String name, byte option, int packageId) {

        DialogAddProduct frag = new DialogAddProduct();
        Bundle args = new Bundle();
        args.putByte("OPTION", option);
        // The first parameter is stored under proforma_id, not order_id, so order_id stays 0 on
        // this path. The name pre-fills the product field, and package_id goes with the proforma
        // request.
        args.putInt("proforma_id", order_id);
        args.putInt("order_service_item_id", order_service_item_id);
        args.putString("name", name);
        args.putInt("package_id", packageId);
        frag.setArguments(args);
        return frag;

    }
    /* END adding product to proforma module */

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        // Missing keys fall back to 0 or an empty name, so the same reading code serves every
        // factory.
        if (getArguments() != null) {

            order_id = getArguments().getInt("order_id", 0);
            service_item_id = getArguments().getInt("order_service_item_id", 0);
            option = getArguments().getByte("OPTION", (byte) 0);
            proforma_id = getArguments().getInt("proforma_id", 0); // adding product to proforma
            name = getArguments().getString("name", "");
            packageId = getArguments().getInt("package_id", 0);

        }

        // Not cancelable: back presses and outside taps do not close it. Only the cancel button or
        // a successful save with a listener dismisses it.
        setCancelable(false);

    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        AlertDialog.Builder alert = new AlertDialog.Builder(getActivity());

        LayoutInflater inflater = LayoutInflater.from(getActivity());
        View view = inflater.inflate(R.layout.dialog_add_product, null);

        alert.setView(view);

        // The window is sized to 80 percent of the screen width, for example 864 px on a 1080 px
        // wide display, and keeps its current height. The size is applied after show().
        int width = (int) (getResources().getDisplayMetrics().widthPixels * 0.80);
        final AlertDialog dialog = alert.create();
        WindowManager.LayoutParams layoutParams = dialog.getWindow().getAttributes();
        dialog.show();
        dialog.getWindow().setLayout(width, layoutParams.height);

        ibtn_cancel = view.findViewById(R.id.ibtn_cancel);
        ibtn_save = view.findViewById(R.id.ibtn_save);
        txt_product = view.findViewById(R.id.txt_product);
        txt_price = view.findViewById(R.id.txt_price);
        txt_price_sub_total = view.findViewById(R.id.txt_price_sub_total);
        txt_quantity = view.findViewById(R.id.txt_quantity);
        tv_total = view.findViewById(R.id.tv_total);
        sw_apply_iva = view.findViewById(R.id.sw_apply_iva);
        sp_tax = view.findViewById(R.id.sp_tax);
        sp_unit_type = view.findViewById(R.id.sp_unit_type);
        sp_tax_rate = view.findViewById(R.id.sp_tax_rate);
        ly_tax_rate = view.findViewById(R.id.ly_tax_rate);
        pw_loading_tax = view.findViewById(R.id.pw_loading_tax);
        pw_loading_tax_rate = view.findViewById(R.id.pw_loading_tax_rate);
        pw_loading_unit_type = view.findViewById(R.id.pw_loading_unit_type);
        ly_tax = view.findViewById(R.id.ly_tax);

        // set default data
        txt_quantity.setText("1");

        itemsTax = new ArrayList<>();
        itemsTaxRates = new ArrayList<>();
        itemProductUnitType = new ArrayList<>();

        // Seeds the single shared tax entry so index 0 exists before any spinner click,
        // calculation or validation reads it.
        listTax = new ArrayList<>();
        listTax.add(new ItemTax());

        product_unit_type_id = 0;
        txt_product.setText(name);

        // set events
        ibtn_cancel.setOnClickListener(this);
        ibtn_save.setOnClickListener(this);
        sw_apply_iva.setOnCheckedChangeListener(this);
        // The watchers are attached after the quantity default is written, so that first text
        // triggers no calculation. Price edits drive the sub-total, while sub-total and quantity
        // edits drive the price and the total.
        txt_price.addTextChangedListener(textWatcherSutTotal());
        txt_price_sub_total.addTextChangedListener(textWatcherTotal());
        txt_quantity.addTextChangedListener(textWatcherTotal());

        // This must be assigned before any watched field changes, because the watchers unbox this
        // Boolean.
        isBind = false;

        // api calls
        getTaxTax();
        getTaxTaxRate();
        getProductUnitType();

        // set spinner
        setSp_rate(itemsTaxRates);
        setSp_tax(itemsTax);
        setSp_unit_type(itemProductUnitType);

        return dialog;

    }

    private void getProductUnitType() {

        // Unit types are requested without a country id, unlike the two tax lists.
        ApiAdapter.getApi().getProductUnitType(Config.getToken()).enqueue(new Callback<ArrayList<ProductUnitType>>() {
            @Override
            public void onResponse(Call<ArrayList<ProductUnitType>> call, Response<ArrayList<ProductUnitType>> response) {

                Utility.LOG(call, response.body());

                if (response.isSuccessful()) {

                    // Cleared before adding, so a reply replaces the list contents rather than
                    // appending to them.
                    itemProductUnitType.clear();
                    itemProductUnitType.addAll(response.body());
                    setSp_unit_type(itemProductUnitType);

                } else
                    Utility.SERVER_ERROR(call, response, getClass().getName(),"getProductUnitType");

            }

            @Override
            public void onFailure(Call<ArrayList<ProductUnitType>> call, Throwable t) {
                Utility.SERVER_ERROR(call, t, getClass().getName(),"getProductUnitType");
            }
        });

    }

    /**
     * GET TAX TAX LIST OF ITEMS FROM API
     */
    private void getTaxTax() {

        // Tax types are requested for the country id held in the global settings.
        ApiAdapter.getApi().getTaxTax(Config.getToken(), GlobalContext.getInstance().getSetting().getCountry_id()).enqueue(new Callback<ArrayList<Tax>>() {
            @Override
            public void onResponse(Call<ArrayList<Tax>> call, Response<ArrayList<Tax>> response) {

                Utility.LOG(call, response.body());

                if (response.isSuccessful()) {

                    itemsTax.clear();
                    itemsTax.addAll(response.body());
                    setSp_tax(itemsTax);

                } else
                    Utility.SERVER_ERROR(call, response, getClass().getName(), "getTaxTax");

            }

            @Override
            public void onFailure(Call<ArrayList<Tax>> call, Throwable t) {
                Utility.SERVER_ERROR(call, t, getClass().getName(), "getTaxTax");
            }
        });

    }

    /**
     * GET TAX TAX RATE FROM API
     */
    private void getTaxTaxRate() {

        // Tax rates use the same country id as the tax types, so both lists belong to one country.
        ApiAdapter.getApi().getTaxTaxRate(Config.getToken(), GlobalContext.getInstance().getSetting().getCountry_id()).enqueue(new Callback<ArrayList<TaxRate>>() {
            @Override
            public void onResponse(Call<ArrayList<TaxRate>> call, Response<ArrayList<TaxRate>> response) {

                Utility.LOG(call, response.body());

                if (response.isSuccessful()) {

                    itemsTaxRates.clear();
                    itemsTaxRates.addAll(response.body());
                    setSp_rate(itemsTaxRates);

                } else
                    Utility.SERVER_ERROR(call, response, getClass().getName(), "getTaxTaxRate");

            }

            @Override
            public void onFailure(Call<ArrayList<TaxRate>> call, Throwable t) {
                Utility.SERVER_ERROR(call, t, getClass().getName(), "getTaxTaxRate");
            }
        });

    }

    /**
     * Binds a new adapter over the given list. It returns early when the fragment has no context,
     * for example when a reply arrives after the dialog is gone. Choosing a tax reveals the
     * tax-rate row and copies the tax id and code into the shared entry, but it does not
     * recalculate.
     */
    public void setSp_tax(final ArrayList<Tax> itemsTax) {

        if (getContext() == null)
            return;

        // hide progressbar
        pw_loading_tax.setVisibility(View.GONE);

        ArrayAdapter<Tax> adapter = new ArrayAdapter<>(getContext(), android.R.layout.simple_dropdown_item_1line, itemsTax);
        sp_tax.setAdapter(adapter);
        adapter.notifyDataSetChanged();
        sp_tax.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                ly_tax_rate.setVisibility(View.VISIBLE);
                listTax.get(0).setTax_id(itemsTax.get(position).getId());
                listTax.get(0).setTax_code(itemsTax.get(position).getCode());

            }
        });

    }

    /**
     * Choosing a rate copies its id, code and percent into the shared entry, then recalculates the
     * price from the sub-total field so the new percent takes effect at once.
     */
    public void setSp_rate(final ArrayList<TaxRate> itemsRate) {

        if (getContext() == null)
            return;

        // hide progressbar
        pw_loading_tax_rate.setVisibility(View.GONE);

        ArrayAdapter<TaxRate> adapter = new ArrayAdapter<>(getContext(), android.R.layout.simple_dropdown_item_1line, itemsRate);
        sp_tax_rate.setAdapter(adapter);
        adapter.notifyDataSetChanged();
        sp_tax_rate.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                listTax.get(0).setTax_rate_id(itemsRate.get(position).getId());
                listTax.get(0).setTax_rate_code(itemsRate.get(position).getCode());
                listTax.get(0).setPercent(itemsRate.get(position).getPercent());

                calculateTotalUnit();

            }
        });

    }

    /**
     * Choosing a unit type only records its id. The order and point-of-sale saves send it, but
     * proforma items never receive it.
     */
    public void setSp_unit_type(final ArrayList<ProductUnitType> list) {

        if (getContext() == null)
            return;

        // hide progressbar
        pw_loading_unit_type.setVisibility(View.GONE);

        ArrayAdapter<ProductUnitType> adapter = new ArrayAdapter<>
                (getContext(), android.R.layout.simple_dropdown_item_1line, list);
        sp_unit_type.setAdapter(adapter);
        adapter.notifyDataSetChanged();
        sp_unit_type.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                product_unit_type_id = list.get(position).getId();
            }
        });

    }

    /**
     * WATCHER TO PRICE UNIT
     * CUANDO SE MODIFICA EL PRECIO CON IVA SE MODIFICA EL PRECIO SIN IVA
     *
     * @return TextWatcher
     */
    private TextWatcher textWatcherSutTotal() {

        // Only afterTextChanged acts. It skips changes made by the calculations themselves, which
        // run with isBind set.
        return new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if (!isBind)
                    calculateSutTotal();
            }

        };
    }

    /**
     * WATCHER TO SUB TOTAL
     * CUANDO SE MODIFICA EL PRECIO SIN IVA SE MODIFICA EL PRECIO CON IVA
     *
     * @return TextWatcher
     */
    private TextWatcher textWatcherTotal() {

        // Shared by the sub-total and quantity fields: a change in either one recalculates the
        // price field and the total from the sub-total.
        return new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if (!isBind)
                    calculateTotalUnit();
            }

        };
    }

    /**
     * CALCULAR PRECIO UNITARIO SIN IVA
     */
    private void calculateSutTotal() {

        // Raising the flag first keeps the sub-total write below from firing textWatcherTotal,
        // which would otherwise rewrite the price field the user is typing in.
        isBind = true;

        Double price = Utility.GET_DOUBLE_NUMBER(txt_price.getText().toString());
        Double subTotal = Utility.CALCULATE_PRICE_IVA(listTax, price, sw_apply_iva.isChecked());
        txt_price_sub_total.setText(PatternFormatUtility.NUMBER_FORMAT(subTotal));

        // The total is based on the derived sub-total, not on the typed price.
        calculateTotal(subTotal);

        // Cleared only after both writes, so later user edits are watched again.
        isBind = false;
    }

    /**
     * CALCULAR TOTAL
     *
     * @param subTotal subtotal del producto
     */
    private void calculateTotal(Double subTotal) {

        // The line amount is the unit sub-total times the quantity. For example, a sub-total of 10
        // and a quantity of 3 pass 30 to CALCULATE_TOTAL, together with the tax entry and the
        // switch state.
        Double quantity = Utility.GET_DOUBLE_NUMBER(txt_quantity.getText().toString());
        Double total = Utility.CALCULATE_TOTAL(listTax, (subTotal * quantity), sw_apply_iva.isChecked());
        tv_total.setText(String.format("%s  %s",
                getContext().getResources().getString(R.string.total),
                PatternFormatUtility.CURRENCY_FORMAT_POS(total)));
    }

    /**
     * CALCULAR TOTAL CUANDO SE MODIFICA EL SUB TOTAL
     */
    private void calculateTotalUnit() {

        // The reverse of calculateSutTotal: here the sub-total field is the source and the price
        // field is rewritten, again under isBind so the price watcher stays quiet.
        isBind  =true;
        Double subTotal = Utility.GET_DOUBLE_NUMBER(txt_price_sub_total.getText().toString());
        Double price = Utility.CALCULATE_TOTAL(listTax, subTotal, sw_apply_iva.isChecked());
        txt_price.setText(PatternFormatUtility.NUMBER_FORMAT(price));

        // The total comes from the sub-total that was read, so the price write above does not feed
        // back into it.
        calculateTotal(subTotal);

        isBind = false;
    }

    /**
     * Listener for option 2. Without it, a successful order save hides the progress dialog but
     * neither reports the product nor closes this dialog.
     */
    public void setListenerProduct(OnDialogAddProduct listenerProduct) {
        this.listenerProduct = listenerProduct;
    }

    /* START adding product to proforma module */
    public void setListenerProformaItem(OnDialogAddProformaItem listenerProformaItem) {
        // Listener for option 3. As with the order listener, this dialog closes after a proforma
        // insert only when the listener is set.
        this.listenerProformaItem = listenerProformaItem;
    }

    /* START adding product to pos module */
    public void setListenerProductPos(OnDialogAddProductPos listenerProductPos) {
        // Listener for option 10. Without it, a valid point-of-sale save builds nothing and closes
        // nothing.
        this.listenerProductPos = listenerProductPos;
    }

    @Override
    public void onClick(View v) {

        // Save is routed by the option from the arguments: 2 for an order, 3 for a proforma and 10
        // for point of sale. Any other value makes save do nothing.
        switch (v.getId()) {
            case R.id.ibtn_cancel:
                dismiss();
                break;
            case R.id.ibtn_save:

                switch (option) {
                    case 2:
                        addProductToOrder();
                        break;
                    case 3: // add product to proforma
                        addProductToProforma();
                        break;
                    case 10: // add product to pos
                        addProductToPos();
                        break;

                }

                break;

        }

    }

    /**
     * Builds the point-of-sale item locally with no server call, then hands it to the listener and
     * closes the dialog.
     */
    private void addProductToPos() {

        if (!isValidField())
            return;

        if (listenerProductPos != null) {

            Double price = Utility.GET_DOUBLE_NUMBER(txt_price.getText().toString());
            Double quantity = Utility.GET_DOUBLE_NUMBER(txt_quantity.getText().toString());

            Double subTotal = Utility.GET_DOUBLE_NUMBER(txt_price_sub_total.getText().toString());
            // For example, a sub-total of 10 and a quantity of 2 give a subTotalUnit of 20.
            // totalUnit is that same amount passed through CALCULATE_TOTAL.
            Double subTotalUnit = subTotal * quantity;
            Double totalUnit = Utility.CALCULATE_TOTAL(listTax, (subTotal * quantity), sw_apply_iva.isChecked());

            PosItem posItem = new PosItem(sw_apply_iva.isChecked() ? 1 : 0, Config.getCompanyId(),
                    price, quantity, subTotalUnit, totalUnit,
                    txt_product.getText().toString(), subTotal);
            // The shared tax entry goes with the item only when tax applies; otherwise the item
            // carries null rather than the unfilled default entry.
            if (sw_apply_iva.isChecked())
                posItem.setTax_list(listTax);
            else
                posItem.setTax_list(null);

            posItem.setProduct_unit_type_id(product_unit_type_id);
            listenerProductPos.onAddProduct(posItem);
            dismiss();

        }

    }

    /**
     * METHOD TO ADD PRODUCT TO PROFORMA
     */
    private void addProductToProforma() {

        // Validation runs before the progress dialog, so an invalid form never shows it.
        if (!isValidField())
            return;

        showDialog();

        // instance product to add in proforma
        proformaItem = new ProformaItem(proforma_id, txt_product.getText().toString(),
                Utility.GET_DOUBLE_NUMBER(txt_price.getText().toString()),
                Utility.GET_DOUBLE_NUMBER(txt_quantity.getText().toString()),
                (Utility.GET_DOUBLE_NUMBER(txt_price_sub_total.getText().toString()) * Utility.GET_FLOAT_NUMBER(txt_quantity.getText().toString())),
                Config.getCompanyId(), (sw_apply_iva.isChecked() ? 1 : 0));
        // Unlike the point-of-sale path, the tax list is attached whatever the switch state; the
        // switch value is passed separately as 1 or 0.
        proformaItem.setTax_list(listTax);

        // service_item_id and packageId go as request parameters alongside the item. Any
        // successful status counts as inserted, and the returned Integer is not read.
        ApiAdapter.getApi().addProformaItem(Config.getToken(), proformaItem, service_item_id, packageId).enqueue(new Callback<Integer>() {
            @Override
            public void onResponse(Call<Integer> call, Response<Integer> response) {
                Utility.LOG(call, response.body());

                if (response.isSuccessful())
                    onInsertedItem();
                else {

                    // A failed insert only hides the progress dialog and leaves the form open for
                    // another try.
                    onInsertItemFail();
                    Utility.SERVER_ERROR(call, response, getClass().getName(), "addProductToProforma");

                }

            }

            @Override
            public void onFailure(Call<Integer> call, Throwable t) {

                onInsertItemFail();
                Utility.SERVER_ERROR(call, t, getClass().getName(), "addProductToProforma");

            }
        });

    }

    /**
     * METHOD TO ADD PRODUCT TO ITEM ORDER
     */
    private void addProductToOrder() {

        if (!isValidField())
            return;

        showDialog();

        // The model sent to the server is built from the typed price and quantity, not from the
        // derived sub-total.
        product = new Product(txt_product.getText().toString(), Utility.GET_DOUBLE_NUMBER(txt_price.getText().toString()),
                Utility.GET_DOUBLE_NUMBER(txt_quantity.getText().toString()), Config.getCompanyId(),
                (sw_apply_iva.isChecked() ? 1 : 0));
        product.setTax_list(listTax);
        product.setProduct_unit_type_id(product_unit_type_id);

        // Posts to the order and service item from the arguments, authenticated with the stored
        // token.
        ApiAdapter.getApi().addOrderProduct(Config.getToken(), order_id, service_item_id, product).enqueue(new Callback<Integer>() {
            @Override
            public void onResponse(Call<Integer> call, Response<Integer> response) {

                Utility.LOG(call, response.body());

                if (response.isSuccessful()) {

                    // The returned Integer becomes order_product_id, and the product is marked
                    // selected before the listener receives it.
                    product.setOrder_product_id(response.body());
                    product.setIs_selected(true);
                    // dismiss progressDialog and return value to activity
                    onProductSave(0);

                } else {
                    // On failure the progress dialog is hidden but this dialog stays open with its
                    // input intact.
                    dismissDialog();
                    Utility.SERVER_ERROR(call, response, getClass().getName(), "addProductToOrder");
                }

            }

            @Override
            public void onFailure(Call<Integer> call, Throwable t) {
                dismissDialog();
                Utility.SERVER_ERROR(call, t, getClass().getName(), "addProductToOrder");
            }
        });


    }

    /**
     * method callback of dialog_addProduct when product was saved
     *
     * @param result unused
     */
    public void onProductSave(int result) {

        // hide progressDialog
        dismissDialog();

        // return product to activity
        if (listenerProduct != null) {
            // Hands over the same object whose server id the request callback has just set.
            listenerProduct.onAddProduct(product);
            dismiss();
        }

    }

    /**
     * show progress dialog indicating that changes are saving
     */
    private void showDialog() {

        // A new progress dialog is created on each call. It cannot be cancelled, so the user waits
        // for the request callback that hides it.
        pd_dialog = new ProgressDialog(getActivity());
        pd_dialog.setTitle(R.string.title_saving_changes);
        pd_dialog.setMessage(getResources().getString(R.string.message_saving_changes));
        pd_dialog.setCancelable(false);
        pd_dialog.show();

    }

    /**
     * dismiss progress dialog when changes are saved
     */
    private void dismissDialog() {
        // Does nothing if no progress dialog was created or it is already hidden, so every reply
        // path can call it.
        if (pd_dialog != null && pd_dialog.isShowing())
            pd_dialog.dismiss();
    }

    /**
     * check if the fields of dialog are valid
     *
     * @return true or false
     */
    private boolean isValidField() {

        txt_product.setError(null);
        txt_price.setError(null);
        txt_quantity.setError(null);

        // Every check runs even after one fails, so all the missing fields are marked at once.
        boolean valid = true;

        if (Utility.IS_EMPTY_OR_NULL(txt_product.getText().toString())) {
            txt_product.setError(getString(R.string.required_field));
            valid = false;
        }

        if (Utility.IS_EMPTY_OR_NULL(txt_price.getText().toString())) {
            txt_price.setError(getString(R.string.required_field));
            valid = false;
        }

        if (Utility.IS_EMPTY_OR_NULL(txt_quantity.getText().toString())) {
            txt_quantity.setError(getString(R.string.required_field));
            valid = false;
        }

        // The tax and the rate are required only when tax applies. They are read from the shared
        // entry that the spinner clicks fill.
        if (sw_apply_iva.isChecked()) {
            if (Utility.IS_EMPTY_OR_NULL(listTax.get(0).getTax_id())) {
                sp_tax.setError(getString(R.string.required_field));
                valid = false;
            }

            if (Utility.IS_EMPTY_OR_NULL(listTax.get(0).getTax_rate_id())) {
                sp_tax_rate.setError(getString(R.string.required_field));
                valid = false;
            }
        }

        return valid;

    }

    /* START inserting product to proforma module */
    public void onInsertedItem() {

        // The progress dialog is hidden first. This dialog then closes only if a proforma listener
        // exists to receive the item.
        dismissDialog();
        if (listenerProformaItem != null) {
            listenerProformaItem.onAddProformaItem(proformaItem);
            // cerrar dialogo
            dismiss();
        }

    }

    public void onInsertItemFail() {
        dismissDialog();
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

        // Toggling tax recalculates the price from the current sub-total, with or without tax,
        // before showing or hiding the tax row.
        switch (buttonView.getId()) {
            case R.id.sw_apply_iva:
                // calcular precio unitario
                calculateTotalUnit();
                ly_tax.setVisibility(isChecked ? View.VISIBLE : View.GONE);
                break;

        }

    }

    @Override
    public void onResume() {
        super.onResume();

        // Clearing these window flags lets the dialog's text fields take focus and bring up the
        // soft keyboard.
        getDialog().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                | WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
    }

}
