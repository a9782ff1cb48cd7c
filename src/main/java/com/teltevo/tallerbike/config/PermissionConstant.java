/*
 * Defines the app's permission keys as string constants and builds one shared list that pairs each
 * key with a label from string resources and a 0 or 1 int. getPermission creates the static list
 * on first use and fills it only while it is empty, so later calls return that same mutable
 * instance with labels resolved from the Context given on the filling call. Each of the 58
 * constants is added exactly once, in an order that differs from the order of declaration.
 */
package com.teltevo.tallerbike.config;

import android.content.Context;

import com.teltevo.tallerbike.R;
import com.teltevo.tallerbike.model.company.Permission;

import java.util.ArrayList;
import java.util.Arrays;

public class PermissionConstant {
    /**
     * The string value, not the field name, is the key handed to Permission; in this group each
     * value also matches the name of its label resource, as seerepairorders does.
     */
    public static final String SEE_REPAIR_ORDERS = "seerepairorders";
    public static final String SEE_ORDER_REPAIR_SERVICES = "seeorderrepairservices";
    public static final String ADD_REPAIR_ORDER = "addrepairorder";
    public static final String ADD_REPAIR_SERVICES_ORDER = "addrepairservicesorder";
    public static final String EDIT_STATUS_REPAIR_SERVICES = "editstatusrepairservices";
    public static final String REQUIRED_SIGNATURE = "requiredsignature";
    public static final String DELIVER_PRODUCT_MECHANIC = "deliverproductmechanic";
    public static final String CANCEL_WORKSHOP_ORDER = "cancelworkshoporder";

    /**
     * Both labor payment keys carry flag 1 in getPermission, while SEE_REPORT_MECHANICS below
     * carries 0.
     */
    public static final String SEE_PAYMENT_OF_LABOR_TO_MECHANICS = "seepaymentoflabortomechanics";
    public static final String EDIT_PAYMENT_OF_LABOR_TO_MECHANICS = "editpaymentoflabortomechanics";

    public static final String SEE_REPORT_MECHANICS = "seereportmechanics";

    /**
     * SEE_DASHBOARD and SEE_CONTROL_PANEL are listed with flag 0, the two appointment keys with
     * flag 1.
     */
    public static final String SEE_DASHBOARD = "seedashboard";
    public static final String SEE_CONTROL_PANEL = "seecontrolpanel";
    public static final String ADD_APPOINTMENT="addappointment";
    public static final String SEE_APPOINTMENTS="seeappointments";


        /**
         * Keys for reports, services, prices and reviews; SEE_VERVICE holds seeservice and is the
         * only service key with flag 0, and SEE_CREDIT_REPORT holds seecreditpaymentreport.
         */
        public static final String SEE_GENERAL_WORKSHOP_REPORTS="seegeneralworkshopreports";
        public static final String EDIT_IF_APPLY_IVA="editifapplyiva";
        public static final String ADD_SERVICE = "addservice";
        public static final String EDIT_SERVICE = "editservice";
        public static final String DELETE_SERVICE = "deleteservice";
        public static final String SEE_VERVICE = "seeservice";
        public static final String ADD_MECHANIC_TO_REPAIR_SERVICE = "addmechanictorepairservice";
        public static final String SEE_PRICES_PDF = "seepricespdf";
        public static final String SEE_PRICES_WORKSHOP = "seepricesworkshop";
        public static final String ADD_REVIEW = "addreview";
        public static final String SEE_REVIEW = "seereview";
        public static final String SEE_CREDIT_REPORT = "seecreditpaymentreport";

        /**
         * All three price repair keys are listed with flag 1.
         */
        public static final String ADD_ANOTHER_PRICE_REPAIR_TO_SERVICE = "addanotherpricerepairtoservice";
        public static final String ADD_PRICE_REPAIR_TO_SERVICE = "addpricerepairtoservice";
        public static final String ADD_PRICE_REPAIR_TO_REVIEW = "addpricerepairtoreview";

        /**
         * All three proform keys carry flag 0; DELETE_PORFORM holds deleteproform.
         */
        public static final String ADD_PROFORMS = "addproform";
        public static final String SEE_PROFORMS = "seeproform";
        public static final String DELETE_PORFORM = "deleteproform";

        /**
         * All four customer keys carry flag 0, and their values read customer where the field
         * names read CLIENTS, as in addcustomer.
         */
        public static final String ADD_CLIENTS = "addcustomer";
        public static final String SEE_CLIENTS = "seecustomer";
        public static final String EDIT_CLIENTS = "editcustomer";
        public static final String SIGNATU_REREQUIRED_CLIENT = "signaturerequiredclient";

        /**
         * SEE_PRODUCTS and ADD_PRODUCT carry flag 0 and ADD_PRODUCT_FROM_OTHER_COMPANIES flag 1;
         * ADD_PRODUCT takes its label from add_products, not from its key.
         */
        public static final String SEE_PRODUCTS = "seeproduct";
        public static final String ADD_PRODUCT = "addproduct";
        public static final String ADD_PRODUCT_FROM_OTHER_COMPANIES = "addproductfromothercompanies";

        /**
         * Sale keys; only POS_SEND_SALE carries flag 1, and TO_PAY's value is possalepayment.
         */
        public static final String CHANGE_THE_SELLING_PRICE_PRODUCT_POS = "changeproductsaleprice";
        public static final String EDIT_NAME_FROM_PRODUCT_TO_SALE = "editnamefromproducttosale";
        public static final String SEE_POS_SALES = "seepossale";
        public static final String POS_SEND_SALE = "possendsale";
        public static final String TO_PAY = "possalepayment";
        public static final String SEE_RECEIP = "seereceip";

        /**
         * These four keys all carry flag 0 and are added one after another at the end of the
         * second group.
         */
        public static final String SEE_CCURRENCY = "seeccurrency";
        public static final String ADD_CCURRENCY = "addccurrency";
        public static final String EDIT_CCURRENCY = "editccurrency";
        public static final String DELETE_CCURRENCY = "deleteccurrency";

        /**
         * Added in the last group of getPermission, each with flag 0 and a label from an
         * underscore-named resource.
         */
        public static final String DELETE_PRODUCT = "deleteproduct";
        public static final String EDIT_PRODUCT = "editproduct";
        public static final String ADD_QUICK_PRODUCT_POS = "addquickproductpos";


    // Carwasher permission
    public static final String SEE_CARWASH = "see_carwash";

    /**
     * SHOW_QR_TRACKING and SEE_CARWASH are the only values here with underscores; the three image
     * keys carry flag 1 and SHOW_QR_TRACKING carries 0.
     */
    public static final String ADD_IMAGES_DOC = "addimagesdoc";
    public static final String ADD_IMAGES_VEHICLE = "addimagesvehicle";
    public static final String ADD_IMAGES_CLIENT = "addimagesclient";
    public static final String SHOW_QR_TRACKING = "show_qr_tracking";


    /**
     * Null until the first getPermission call, then kept in this static field, so every caller
     * shares one list.
     */
    private static ArrayList<Permission> list;

    /**
     * Context is read only on a filling call: labels keep the language of the context passed then,
     * and a null context throws there but is never touched once the list holds entries.
     */
    public static ArrayList<Permission> getPermission(Context context){
        // The separate size check below also refills the list if a caller has cleared the shared
        // instance.
        if(list==null){
            list=new ArrayList<>();
        }

        // Filling only when empty means a second call never duplicates entries, but a caller that
        // puts even one element into an empty list stops the full set from being added.
        if(list.size()==0){
            // Insertion order is the order callers see; in this first group of 20, the first seven
            // entries and REQUIRED_SIGNATURE carry 1 and the rest carry 0.
            list.add(new Permission(ADD_PRICE_REPAIR_TO_SERVICE,context.getString(R.string.addpricerepairtoservice),1));
            list.add(new Permission(ADD_MECHANIC_TO_REPAIR_SERVICE,context.getString(R.string.addmechanictorepairservice),1));
            list.add(new Permission(ADD_REPAIR_ORDER,context.getString(R.string.addrepairorder),1));
            list.add(new Permission(SEE_REPAIR_ORDERS,context.getString(R.string.seerepairorders),1));
            list.add(new Permission(SEE_ORDER_REPAIR_SERVICES,context.getString(R.string.seeorderrepairservices),1));
            list.add(new Permission(ADD_REPAIR_SERVICES_ORDER,context.getString(R.string.addrepairservicesorder),1));
            list.add(new Permission(EDIT_STATUS_REPAIR_SERVICES,context.getString(R.string.editstatusrepairservices),1));
            list.add(new Permission(SEE_DASHBOARD,context.getString(R.string.seedashboard),0));
            list.add(new Permission(REQUIRED_SIGNATURE,context.getString(R.string.requiredsignature),1));
            list.add(new Permission(ADD_CLIENTS,context.getString(R.string.addcustomer),0));
            list.add(new Permission(ADD_PROFORMS,context.getString(R.string.addproform),0));
            list.add(new Permission(TO_PAY,context.getString(R.string.possalepayment),0));
            list.add(new Permission(SEE_CLIENTS,context.getString(R.string.seecustomer),0));
            list.add(new Permission(SEE_CONTROL_PANEL,context.getString(R.string.seecontrolpanel),0));
            list.add(new Permission(SEE_PRODUCTS,context.getString(R.string.seeproduct),0));
            list.add(new Permission(SEE_PROFORMS,context.getString(R.string.seeproform),0));
            list.add(new Permission(SEE_CREDIT_REPORT,context.getString(R.string.seecreditpaymentreport),0));
            list.add(new Permission(CHANGE_THE_SELLING_PRICE_PRODUCT_POS,context.getString(R.string.changeproductsaleprice),0));
            list.add(new Permission(EDIT_CLIENTS,context.getString(R.string.editcustomer),0));
            list.add(new Permission(SEE_REPORT_MECHANICS,context.getString(R.string.seereportmechanics),0));

            // Of the 29 entries in this group, 19 carry flag 1 and 10 carry 0.
            list.add(new Permission(SEE_GENERAL_WORKSHOP_REPORTS,context.getString(R.string.seegeneralworkshopreports),1));
            list.add(new Permission(SEE_PAYMENT_OF_LABOR_TO_MECHANICS,context.getString(R.string.seepaymentoflabortomechanics),1));
            list.add(new Permission(EDIT_PAYMENT_OF_LABOR_TO_MECHANICS,context.getString(R.string.editpaymentoflabortomechanics),1));
            list.add(new Permission(ADD_REVIEW,context.getString(R.string.addreview),1));
            list.add(new Permission(SEE_REVIEW,context.getString(R.string.seereview),1));
            list.add(new Permission(ADD_APPOINTMENT,context.getString(R.string.addappointment),1));
            list.add(new Permission(SEE_APPOINTMENTS,context.getString(R.string.seeappointments),1));
            list.add(new Permission(ADD_ANOTHER_PRICE_REPAIR_TO_SERVICE,context.getString(R.string.addanotherpricerepairtoservice),1));
            list.add(new Permission(SIGNATU_REREQUIRED_CLIENT,context.getString(R.string.signaturerequiredclient),0));
            list.add(new Permission(ADD_PRODUCT_FROM_OTHER_COMPANIES,context.getString(R.string.addproductfromothercompanies),1));
            list.add(new Permission(SEE_VERVICE,context.getString(R.string.seeservice),0));
            list.add(new Permission(EDIT_SERVICE,context.getString(R.string.editservice),1));
            list.add(new Permission(ADD_SERVICE,context.getString(R.string.addservice),1));
            list.add(new Permission(DELETE_SERVICE,context.getString(R.string.deleteservice),1));
            list.add(new Permission(SEE_PRICES_PDF,context.getString(R.string.seepricespdf),1));
            list.add(new Permission(EDIT_IF_APPLY_IVA,context.getString(R.string.editifapplyiva),1));
            list.add(new Permission(SEE_PRICES_WORKSHOP,context.getString(R.string.seepricesworkshop),1));
            list.add(new Permission(ADD_PRICE_REPAIR_TO_REVIEW,context.getString(R.string.addpricerepairtoreview),1));
            list.add(new Permission(DELETE_PORFORM,context.getString(R.string.deleteproform),0));
            list.add(new Permission(DELIVER_PRODUCT_MECHANIC,context.getString(R.string.deliverproductmechanic),1));
            list.add(new Permission(CANCEL_WORKSHOP_ORDER,context.getString(R.string.cancelworkshoporder),1));
            list.add(new Permission(SEE_POS_SALES,context.getString(R.string.seepossale),0));
            list.add(new Permission(EDIT_NAME_FROM_PRODUCT_TO_SALE,context.getString(R.string.editnamefromproducttosale),0));
            list.add(new Permission(POS_SEND_SALE,context.getString(R.string.possendsale),1));
            list.add(new Permission(SEE_RECEIP,context.getString(R.string.seereceip),0));
            list.add(new Permission(SEE_CCURRENCY,context.getString(R.string.seeccurrency),0));
            list.add(new Permission(ADD_CCURRENCY,context.getString(R.string.addccurrency),0));
            list.add(new Permission(EDIT_CCURRENCY,context.getString(R.string.editccurrency),0));
            list.add(new Permission(DELETE_CCURRENCY,context.getString(R.string.deleteccurrency),0));

            // These four labels come from resources whose names differ from the keys, such as key
            // addimagesdoc with label attach_document_images; all four carry flag 1.
            list.add(new Permission(ADD_IMAGES_DOC,context.getString(R.string.attach_document_images),1));
            list.add(new Permission(ADD_IMAGES_VEHICLE,context.getString(R.string.attach_vehicle_images),1));
            list.add(new Permission(ADD_IMAGES_CLIENT,context.getString(R.string.attach_customer_image),1));
            list.add(new Permission(SEE_CARWASH,context.getString(R.string.see_carwash) ,1));

            // Final group: all five carry flag 0. A new key shows up in the list only if it is
            // added inside this block, since declaring the constant alone adds nothing.
            list.add(new Permission(ADD_QUICK_PRODUCT_POS,context.getString(R.string.add_quick_product_pos) ,0));
            list.add(new Permission(ADD_PRODUCT,context.getString(R.string.add_products) ,0));
            list.add(new Permission(EDIT_PRODUCT,context.getString(R.string.edit_products) ,0));
            list.add(new Permission(DELETE_PRODUCT,context.getString(R.string.delete_products) ,0));
            list.add(new Permission(SHOW_QR_TRACKING,context.getString(R.string.show_qr_tracking) ,0));

        }

        Arrays.asList(list);

        // The shared instance itself is returned, so any change a caller makes to it is seen by
        // every later caller.
        return list;
    }


}
