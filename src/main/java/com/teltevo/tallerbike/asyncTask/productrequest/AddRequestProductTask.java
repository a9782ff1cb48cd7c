/*
 * Collects vehicle, client, business and product-description details given to the constructor and
 * runs them through an AsyncTask. doInBackground gathers the strings into a HashMap keyed by their
 * field names, printing and swallowing any exception. onPostExecute runs on the UI thread
 * afterwards and, when a listener has been set and id is zero, passes the task's productRequest
 * field to it.
 */
package com.teltevo.tallerbike.asyncTask.productrequest;

import android.os.AsyncTask;

import com.teltevo.tallerbike.model.product.ProductRequest;

import java.util.HashMap;

/**
 * Task para Grabar o Editar Producto
 */
public class AddRequestProductTask extends AsyncTask {
    ProductRequest productRequest;
    OnAddRequetProductListener listener;
    /**
     * Chooses the outcome in onPostExecute: the listener is notified only when this is zero.
     */
    int id;
    String licence_plate;
    String vehicle_brand;
    String vehicle_model;
    String vehicle_year;
    String client_name_Request;
    String cell_phone;
    String email_client;
    String business_name;
    String description_product;
    int position;

    /**
     * Copies each argument into its matching field so doInBackground can read them off the UI
     * thread; id_product is stored as id.
     */
    public AddRequestProductTask(int id_product, String licence_plate, String vehicle_brand, String vehicle_model, String vehicle_year, String client_name_Request, String cell_phone, String email_client, String business_name, String description_product, int position) {
        this.id = id_product;
        this.licence_plate = licence_plate;
        this.vehicle_brand = vehicle_brand;
        this.vehicle_model = vehicle_model;
        this.vehicle_year = vehicle_year;
        this.client_name_Request = client_name_Request;
        this.cell_phone = cell_phone;
        this.email_client = email_client;
        this.business_name = business_name;
        this.description_product = description_product;
        this.position = position;
    }

    @Override
    protected Object doInBackground(Object[] objects) {
        try {
            // Each key repeats its field name, and a null field is stored as a null value under
            // its key, since HashMap accepts null values.
            HashMap<String, String> model = new HashMap<>();
            model.put("licence_plate", licence_plate);
            model.put("vehicle_brand", vehicle_brand);
            model.put("vehicle_model", vehicle_model);
            model.put("vehicle_year", vehicle_year);
            model.put("client_name_Request", client_name_Request);
            model.put("cell_phone", cell_phone);
            model.put("email_client", email_client);
            model.put("business_name", business_name);
            model.put("description_product", description_product);

            if (id != 0) {
            }
        } catch (Exception e) {
            // The exception is only printed, so the task still returns null and onPostExecute
            // still runs.
            e.printStackTrace();
        }

        return null;
    }

    @Override
    protected void onPostExecute(Object o) {
        // With no listener registered, the result is dropped without any callback.
        if (listener != null) {
            if (id == 0) {
                listener.onRequetProduct(productRequest);
            }
        }
    }

    /**
     * Must be set before the task finishes, because the listener is read only in onPostExecute.
     */
    public void setOnAddRequestProductListener(OnAddRequetProductListener listener) {
        this.listener = listener;
    }


    public interface OnAddRequetProductListener {
        void onRequetProduct(ProductRequest productRequest);
    }
}
