/*
 * Translates numeric status, step and chart codes into string resource ids for display, returning
 * R.string.empty when a code has no mapping, so callers always get a usable id. Labels that name a
 * vehicle depend on Config.COMPANY_TYPE_BIKE: types 1 and 3 use car wording, 2 and 4 bicycle
 * wording, and 5 and 6 motorcycle wording.
 */
package com.teltevo.tallerbike.utility;

import com.teltevo.tallerbike.R;
import com.teltevo.tallerbike.config.Config;
import com.teltevo.tallerbike.model.proforma.Proforma;

public class ResourceStringUtility {

    /**
     * Only Proforma.STATUS_INACTIVE and STATUS_ACTIVE have labels; any other status gives empty.
     */
    public static  int getProfromStatus (int status){
        switch (status){
            case Proforma.STATUS_INACTIVE:
                return R.string.inactive;
            case Proforma.STATUS_ACTIVE:
                return R.string.porform_active;
        }
        return R.string.empty;
    }

    /**
     * Codes 2 (finalized) and 3 or 4 (canceled) have labels; others, such as 0 or 1, give empty.
     */
    public static int getOrderStatus(int status){
        switch (status) {
            case 2:
                return R.string.finalized;
            case 3:
            case 4:
                return R.string.order_canceled;
        }
        return R.string.empty;
    }

    /**
     * Steps 0, 2 and 3 are resolved by company type first, and the generic switch below has no
     * case for them. So with an unlisted company type, e.g. 7, step 0 returns empty. All other
     * steps share one label across every type.
     */
    public static int getOrderStepId(int step) {
        switch (Config.COMPANY_TYPE_BIKE) {
            case 1:
            case 3:
                // Carro
                switch (step){
                    case 0:
                        return R.string.prompt_car_history;
                    case 2:
                        return R.string.car_details;
                    case 3:
                        return R.string.prompt_choose_parts;
                }
                // No match for this step in the vehicle switch, so control falls to the generic
                // labels below.
                break;
            case 2:
            case 4:
                //Bicicleta
                switch (step){
                    case 0:
                        return R.string.bike_history;
                    case 2:
                        return R.string.details_bicycle;
                    case 3:
                        return R.string.prompt_choose_parts_bike;
                }
                break;
            case 5:
            case 6:
                // Motocicleta
                switch (step){
                    case 0:
                        return R.string.motorcycle_history;
                    case 2:
                        return R.string.details_motorcycle;
                    case 3:
                        return R.string.prompt_choose_parts_motorcycle;
                }
                break;
            default:
                break;
        }

        switch (step) {
            case 1:
                return R.string.prompt_choose_style;
            case 4:
                return R.string.prompt_choose_photos;
            case 5:
                return R.string.prompt_damages_to_repair;
            case 6:
                return R.string.prompt_client_signature;
            case 7:
                return R.string.title_activity_car_repair;
            case 9:
                return R.string.title_parts_car;
            case 10:
                return R.string.straightening_painting;
            case 11:
                return R.string.select_customer;
            case 12:
                return R.string.authorized;
            // Steps 8 and 13 both show the invoice label.
            case 8:
            case 13:
                return R.string.prompt_invoice;
        }
        return R.string.empty;
    }

    /**
     * Codes 6 and 15 share the minimum-stock label. Code 8 is vehicle-specific and, for an
     * unlisted company type, falls back to sold_products, the same label as 9. Unmatched codes
     * such as 0 or 16 give empty.
     */
    public static int getChartTitle(int action){
        switch (action){
            case 1:
                return R.string.total_orders;
            case 2:
                return R.string.sales_total_orders;
            case 3:
                return R.string.active_credit_orders;
            case 4:
                return R.string.pending_orders;
            case 5:
                return R.string.invoice_orders;
            case 7:
                return R.string.stock_negative_ordes;
            case 6:
            case 15:
                return R.string.mini_stock_orders;
            case 8:
                switch (Config.COMPANY_TYPE_BIKE){
                    case 1:
                    case 3:
                        return R.string.car_care;
                    case 2:
                    case 4:
                        return R.string.bike_care;
                    case 5:
                    case 6:
                        return R.string.motorcycle_care;
                    default:
                        return R.string.sold_products;
                }
            case 9:
                return R.string.sold_products;
            case 10:
                return R.string.popular_products;
            case 11:
                return R.string.orders_by_state;
            case 12:
                return R.string.frequent_services;
            case 13:
                return R.string.performance_by_mechanic;
            case 14:
                return R.string.credits_per_client;


        }
        return R.string.empty;
    }
}
