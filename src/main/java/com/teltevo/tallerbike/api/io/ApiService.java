/*
 * Declares the app's client-side contract with the workshop back end's HTTP API. Each method maps
 * one POST endpoint path, relative to the Retrofit base URL, onto a typed Call. Scalar arguments
 * go out as URL query parameters, model objects as a serialized request body, and image data as
 * form-encoded fields. Retrofit builds the implementation from these annotations, and calling a
 * method only prepares a Call; nothing is sent until execute() or enqueue() runs on it. Every
 * endpoint except login, recoverPassword and updatePasswordByEmail takes a token query value, and
 * many also take company_id and paging values, so callers need that session state first.
 */
package com.teltevo.tallerbike.api.io;

import com.teltevo.tallerbike.model.CashAdmin;
import com.teltevo.tallerbike.model.Insurance;
import com.teltevo.tallerbike.model.Mechanic;
import com.teltevo.tallerbike.model.MechanicResult;
import com.teltevo.tallerbike.model.Photo;
import com.teltevo.tallerbike.model.Vehicle.Vehicle;
import com.teltevo.tallerbike.model.Vehicle.VehicleAsset;
import com.teltevo.tallerbike.model.Vehicle.VehicleBrand;
import com.teltevo.tallerbike.model.Vehicle.VehicleFuel;
import com.teltevo.tallerbike.model.Vehicle.VehicleModel;
import com.teltevo.tallerbike.model.Vehicle.VehicleResult;
import com.teltevo.tallerbike.model.Vehicle.VehicleStyle;
import com.teltevo.tallerbike.model.Vehicle.VehicleTransmission;
import com.teltevo.tallerbike.model.client.CivilStatus;
import com.teltevo.tallerbike.model.client.Client;
import com.teltevo.tallerbike.model.client.ClientResult;
import com.teltevo.tallerbike.model.client.ClientTitle;
import com.teltevo.tallerbike.model.client.IdentificationType;
import com.teltevo.tallerbike.model.client.InsuranceContact;
import com.teltevo.tallerbike.model.client.Phone;
import com.teltevo.tallerbike.model.client.Zone;
import com.teltevo.tallerbike.model.company.Company;
import com.teltevo.tallerbike.model.company.Permission;
import com.teltevo.tallerbike.model.company.TermsConditions;
import com.teltevo.tallerbike.model.company.User;
import com.teltevo.tallerbike.model.company.UserSignature;
import com.teltevo.tallerbike.model.country.Canton;
import com.teltevo.tallerbike.model.country.Countries;
import com.teltevo.tallerbike.model.country.District;
import com.teltevo.tallerbike.model.country.Province;
import com.teltevo.tallerbike.model.credit.Credit;
import com.teltevo.tallerbike.model.credit.CreditDetail;
import com.teltevo.tallerbike.model.credit.CreditResult;
import com.teltevo.tallerbike.model.currency.Currency;
import com.teltevo.tallerbike.model.electronicBilling.DocumentType;
import com.teltevo.tallerbike.model.electronicBilling.ElectronicBillingResult;
import com.teltevo.tallerbike.model.electronicBilling.ElectronicNote;
import com.teltevo.tallerbike.model.graphic.ActiveCreditResult;
import com.teltevo.tallerbike.model.graphic.Chart;
import com.teltevo.tallerbike.model.graphic.MechanicsByServiceResult;
import com.teltevo.tallerbike.model.graphic.MinStockNegativeResult;
import com.teltevo.tallerbike.model.graphic.MinStockResult;
import com.teltevo.tallerbike.model.graphic.OrdersByInvoiceResult;
import com.teltevo.tallerbike.model.graphic.SalesTotalResult;
import com.teltevo.tallerbike.model.graphic.VehicleCareByDateResult;
import com.teltevo.tallerbike.model.invoice.EconomicActivityCode;
import com.teltevo.tallerbike.model.invoice.Invoice;
import com.teltevo.tallerbike.model.invoice.InvoiceItem;
import com.teltevo.tallerbike.model.order.RepairOrder;
import com.teltevo.tallerbike.model.order.RepairOrderResult;
import com.teltevo.tallerbike.model.order.RepairOrderStep;
import com.teltevo.tallerbike.model.order.ReparationState;
import com.teltevo.tallerbike.model.pos.Badge;
import com.teltevo.tallerbike.model.pos.PosItem;
import com.teltevo.tallerbike.model.pos.PosItemsResult;
import com.teltevo.tallerbike.model.pos.ProformaPos;
import com.teltevo.tallerbike.model.pos.SalePosOrder;
import com.teltevo.tallerbike.model.printer.PrinterBrand;
import com.teltevo.tallerbike.model.printer.PrinterDevice;
import com.teltevo.tallerbike.model.printer.PrinterSize;
import com.teltevo.tallerbike.model.printer.PrinterTemplate;
import com.teltevo.tallerbike.model.printer.PrinterType;
import com.teltevo.tallerbike.model.product.Product;
import com.teltevo.tallerbike.model.product.ProductCategory;
import com.teltevo.tallerbike.model.product.ProductResult;
import com.teltevo.tallerbike.model.product.ProductUnitType;
import com.teltevo.tallerbike.model.proforma.Proforma;
import com.teltevo.tallerbike.model.proforma.ProformaItem;
import com.teltevo.tallerbike.model.proforma.ProformaItemResult;
import com.teltevo.tallerbike.model.proforma.ProformaResult;
import com.teltevo.tallerbike.model.reportsMechanic.MechanicChart;
import com.teltevo.tallerbike.model.review.Review;
import com.teltevo.tallerbike.model.review.ReviewPackage;
import com.teltevo.tallerbike.model.review.ReviewResult;
import com.teltevo.tallerbike.model.review.ReviewServiceItem;
import com.teltevo.tallerbike.model.review.ServiceTitle;
import com.teltevo.tallerbike.model.schedule.Schedule;
import com.teltevo.tallerbike.model.schedule.ScheduleEvent;
import com.teltevo.tallerbike.model.search.AddTaskSearchResult;
import com.teltevo.tallerbike.model.service.ItemTax;
import com.teltevo.tallerbike.model.service.Service;
import com.teltevo.tallerbike.model.service.ServiceCost;
import com.teltevo.tallerbike.model.service.ServiceItem;
import com.teltevo.tallerbike.model.service.ServiceItemResult;
import com.teltevo.tallerbike.model.service.ServicePrice;
import com.teltevo.tallerbike.model.service.ServiceResult;
import com.teltevo.tallerbike.model.setting.OrdenTemplatePDF;
import com.teltevo.tallerbike.model.setting.Setting;
import com.teltevo.tallerbike.model.straighteningPainting.ServiceReparationState;
import com.teltevo.tallerbike.model.tax.Tax;
import com.teltevo.tallerbike.model.tax.TaxRate;

import java.util.ArrayList;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;
import retrofit2.http.Query;

public interface ApiService {
    /**
     * One of only three methods with no token, so it can run before a session exists. Both
     * credentials are sent as query values on the request URL rather than in a body, and the
     * response body is decoded into a User by the converter registered with Retrofit.
     */
    @POST("auth")
    Call<User> login(@Query("email") String email, @Query("password") String password);

    /**
     * user_id is a primitive int, so Retrofit always adds it to the query, even when it is 0. A
     * null email is left out of the URL entirely, and the server sees no email parameter at all.
     */
    @POST("user/is_email_user")
    Call<Integer> isEmailUser(@Query("token") String token, @Query("email") String email, @Query("user_id") int user_id);

    /**
     * Takes no token. If resetEmail is null, Retrofit drops the reset_email parameter and the
     * request goes out with no query string.
     */
    @POST("reset/email_reset_password")
    Call<Integer> recoverPassword(@Query("reset_email") String resetEmail);

    /**
     * Posts the current token to refresh_token and reads the body as a String. Whether a bare or a
     * JSON-quoted body decodes depends on the converter registered with Retrofit, not on this
     * declaration.
     */
    @POST("refresh_token")
    Call<String> isToken(@Query("token") String token);

    /**
     * Like login, it carries no token, and both values travel as query parameters.
     */
    @POST("update_password_by_email")
    Call<Integer> updatePasswordByEmail(@Query("email") String email, @Query("password") String password);

    /**
     * Only the token is sent, so the server has to work out the user from the token alone.
     * getCompaniesAll below names the user explicitly and pages the results.
     */
    @POST("company/get_all_by_user")
    Call<ArrayList<Company>> getCompaniesByUser(@Query("token") String token);

    /**
     * Uses the page plus items_per_page pair that recurs on most list endpoints here. Both are
     * ints, so each request names a page; for example, page 2 with items_per_page 20 sends
     * page=2&items_per_page=20.
     */
    @POST("company/get_all_company")
    Call<ArrayList<Company>> getCompaniesAll(@Query("token") String token, @Query("user_id") int user_id, @Query("page") int page, @Query("items_per_page") int items_per_page);

    @POST("user/get_permmission_by_user")
    Call<ArrayList<Permission>> getPermissionByUser(@Query("token") String token, @Query("user_id") int user_id);

    /**
     * The id and user_id both go out as query values, and the reply is decoded as a list of
     * Mechanic objects rather than status objects.
     */
    @POST("status/get_status_by_service_item")
    Call<ArrayList<Mechanic>> getStatusByServiceItem(@Query("token") String token, @Query("id") int id, @Query("user_id") int user_id);

    /**
     * keyword and slug are Strings, so a null is omitted, while status_id, user_id and is_carwash
     * are ints and always sent. Overloaded with the five-argument form further down, which posts
     * to pos/get_order instead of order/search.
     */
    @POST("order/search")
    Call<RepairOrderResult> searchRepairOrder(@Query("token") String token, @Query("company_id") int company_id, @Query("page") int page, @Query("items_per_page") int items_per_page,
                                              @Query("status_id") int status_id, @Query("keyword") String keyword, @Query("user_id") int user_id, @Query("is_carwash") int is_carwash,
                                              @Query("slug") String slug);

    /**
     * type_id is sent next to company_id. The reply is a list, so a company may get several
     * templates back for one type.
     */
    @POST("setting/get_orden_template_pdf")
    Call<ArrayList<OrdenTemplatePDF>> getOrdenTemplateDPF(@Query("token") String token, @Query("company_id") int company_id, @Query("type_id") int type_id);

    /**
     * app_id also appears on getStyles, getVehicleBrand, loadOrderDataForPDF and getOrderPhotos.
     * The caller must pass the same app identifier to each of them.
     */
    @POST("asset/all")
    Call<ArrayList<VehicleAsset>> getAssets(@Query("token") String token, @Query("app_id") int app_id);

    /**
     * Unlike getAssets, which lists assets by app_id, this one lists them for one order_id.
     * Entries from this list are what removeOrderAsset and updateRepairOrderAssets act on.
     */
    @POST("order/get_assets_by_order")
    Call<ArrayList<VehicleAsset>> getAssetsByOrder(@Query("token") String token, @Query("order_id") int order_id);

    /**
     * The paged mechanic lookup returns a MechanicResult wrapper rather than a bare list.
     * searchMechanics, getSearchRepairMechanicsDefaul and both getSearchRepairMechanics overloads
     * use the same wrapper.
     */
    @POST("mechanic/get_mechanic")
    Call<MechanicResult> getMechanic(@Query("token") String token, @Query("company_id") int company_id, @Query("keyword") String keyword, @Query("page") int page, @Query("items_per_page") int items_per_page);

    /**
     * size is sent next to the order id. getProducts, loadOrderDataForPDF, getOrderPhotos and the
     * photo uploads all take the same size argument.
     */
    @POST("order/find_by_id")
    Call<RepairOrder> getRepairOrder(@Query("token") String token, @Query("company_id") int company_id, @Query("id") int id, @Query("size") int size);

    @POST("order/get_order_product")
    Call<ArrayList<InvoiceItem>> getProductByOrder(@Query("token") String token, @Query("order_id") int order_id);

    /**
     * The state comes back as a bare Integer rather than a RepairOrder, so callers can poll it
     * cheaply.
     */
    @POST("order/get_order_state")
    Call<Integer> getOrderState(@Query("token") String token, @Query("order_id") int order_id);

    /**
     * The whole RepairOrder is serialized into the request body by the converter, and only token
     * and company_id go in the query.
     */
    @POST("order/do_invoice")
    Call<Integer> doInvoice(@Query("token") String token, @Query("company_id") int company_id, @Body RepairOrder repairOrder);

    /**
     * Each payment method has an int flag, a boxed Double amount and, except cash, a reference
     * String. A null amount or reference is dropped from the URL. For example, paying 30.0 by card
     * and 20.0 in cash with the other amounts null sends amount_card=30.0&amount_cash=20.0 with no
     * transfer or check amounts. The int flags and cash_id are always present, and the Invoice
     * goes in the body.
     */
    @POST("pos/do_invoice")
    Call<Integer> doInvoicePos(@Query("token") String token, @Query("company_id") int company_id,
                               @Query("payed_with_card") int payed_with_card, @Query("payed_with_cash") int payed_with_cash, @Query("payed_with_transfer") int payed_with_transfer, @Query("payed_with_check") int payed_with_cheks,
                               @Query("amount_card") Double amount_card, @Query("amount_cash") Double amount_cash, @Query("amount_transfer") Double amount_transfer, @Query("amount_check") Double amount_cheks,
                               @Query("cash_id")int caschId,
                               @Query("reference_card_number") String reference_card_number, @Query("reference_transfer_number") String reference_transfer_number, @Query("reference_check_number") String reference_check_number,
                               @Body Invoice invoice);

    /**
     * The lookups below form a chain: the country id feeds getProvince, a province id feeds
     * getCanton, and a canton id feeds getDistrict. Each level is fetched with the id chosen at
     * the level above.
     */
    @POST("country/get_country")
    Call<ArrayList<Countries>> getCountry(@Query("token") String token);

    @POST("country/get_province")
    Call<ArrayList<Province>> getProvince(@Query("token") String token, @Query("country") int country);

    /**
     * The Java parameter is named country, but its value is sent under the query name province.
     * getDistrict below likewise sends its argument as canton.
     */
    @POST("country/get_canton")
    Call<ArrayList<Canton>> getCanton(@Query("token") String token, @Query("province") int country);

    @POST("country/get_district")
    Call<ArrayList<District>> getDistrict(@Query("token") String token, @Query("canton") int country);

    /**
     * This method and deleteClientInsurancePolicy below take the same client_id and
     * insurance_policy_id pair, and differ only in path.
     */
    @POST("client/add_client_insurance_policy")
    Call<Integer> addClientInsurancePolicy(@Query("token") String token, @Query("client_id") int client_id, @Query("insurance_policy_id") int insurance_policy_id);

    @POST("client/delete_client_insurance_policy")
    Call<Integer> deleteClientInsurancePolicy(@Query("token") String token, @Query("client_id") int client_id, @Query("insurance_policy_id") int insurance_policy_id);

    /**
     * History is paged and filtered by keyword like the other searches. It returns the same
     * RepairOrderResult wrapper as searchRepairOrder and getVehicleHistory.
     */
    @POST("client/get_client_history")
    Call<RepairOrderResult> getClientHistory(@Query("token") String token, @Query("company_id") int company_id,
                                             @Query("id") int id, @Query("keyword") String keyword, @Query("page") int page, @Query("items_per_page") int items_per_page);

    @POST("client/phones_by_client")
    Call<ArrayList<Phone>> getPhonesByClient(@Query("token") String token, @Query("client_id") int client_id);

    /**
     * Searches vehicles by the plaque string alone, with no company_id. A null plaque leaves the
     * parameter out.
     */
    @POST("vehicle/get_search_vehicle")
    Call<VehicleResult> getSearchVehicle(@Query("token") String token, @Query("plaque") String plaque, @Query("page") int page, @Query("items_per_page") int items_per_page);

    /**
     * Same shape as getClientHistory, except that id here names a vehicle; the reply is again a
     * RepairOrderResult.
     */
    @POST("vehicle/get_vehicle_history")
    Call<RepairOrderResult> getVehicleHistory(@Query("token") String token, @Query("company_id") int company_id, @Query("id") int id, @Query("keyword") String keyword, @Query("page") int page, @Query("items_per_page") int items_per_page);

    /**
     * The lookup criteria travel inside the serialized Review body rather than as query values,
     * and the reply is another Review.
     */
    @POST("review/get_review_order")
    Call<Review> getReviewOrder(@Query("token") String token, @Body Review review);

    /**
     * The Java argument licence_no is sent under the query name keyword, and plaque narrows the
     * search further. see_more is an int and always present.
     */
    @POST("client/search")
    Call<ClientResult> getSearchClient(@Query("token") String token, @Query("company_id") int company_id, @Query("keyword") String licence_no, @Query("page") int page, @Query("items_per_page") int items_per_page,
                                       @Query("plaque") String plaque, @Query("see_more") int see_more);

    @POST("client/find_by_id")
    Call<Client> getClientById(@Query("token") String token, @Query("id") int clientID);

    /**
     * Links an existing client and vehicle to an order that already exists; addOrder instead
     * creates a new order.
     */
    @POST("order/add_client_to_order")
    Call<Integer> addClientToOrder(@Query("token") String token, @Query("order_id") int order_id, @Query("vehicle_id") int vehicle_id, @Query("client_id") int client_id);

    /**
     * Overloaded with the eight-argument addOrder that posts to order/add_from_schedule. Passing
     * brand_id, model_id and damages selects that other endpoint.
     */
    @POST("order/add")
    Call<Integer> addOrder(@Query("token") String token, @Query("company_id") int company_id, @Query("vehicle_id") int vehicle_id, @Query("client_id") int client_id, @Query("is_carwash") int is_carwash);

    @POST("client/get_zone")
    Call<ArrayList<Zone>> getZone(@Query("token") String token, @Query("company_id") int company_id);

    @POST("client/get_civil_status")
    Call<ArrayList<CivilStatus>> getAllCivilStatus(@Query("token") String token);

    @POST("client/get_identification_type")
    Call<ArrayList<IdentificationType>> getIdentificationType(@Query("token") String token);

    @POST("client/get_person_title")
    Call<ArrayList<ClientTitle>> getPersonTitle(@Query("token") String token);

    /**
     * Sends the Client as the body and decodes the saved Client from the reply. updateClient has
     * the same request and reply types.
     */
    @POST("client/add")
    Call<Client> addClient(@Query("token") String token, @Body Client client);

    /**
     * Creates a vehicle from its plaque alone and returns the decoded Vehicle. Further details go
     * through updateVehicle.
     */
    @POST("vehicle/add")
    Call<Vehicle> addVehicle(@Query("token") String token, @Query("plaque") String plaque);

    /**
     * Adds an asset with a status to an order; removeOrderAsset undoes it by the order_asset_id of
     * the link, not by asset_id.
     */
    @POST("order/add_asset")
    Call<Integer> addOrderAsset(@Query("token") String token, @Query("order_id") int order_id, @Query("asset_id") int asset_id, @Query("status_id") int status_id);

    @POST("order/remove_asset")
    Call<Integer> removeOrderAsset(@Query("token") String token, @Query("order_id") int order_id, @Query("order_asset_id") int order_asset_id);

    @POST("order/update_asset")
    Call<Integer> updateRepairOrderAssets(@Query("token") String token, @Body VehicleAsset asset);

    /**
     * Passes client_id next to the email, so the server can tell the client being edited from the
     * others. The Integer reply is decoded as sent.
     */
    @POST("client/is_email_client")
    Call<Integer> isEmailClient(@Query("token") String token, @Query("company_id") int company_id, @Query("client_id") int client_id, @Query("email") String email);

    @POST("client/update")
    Call<Client> updateClient(@Query("token") String token, @Body Client client);

    /**
     * Hours and minutes are sent as two separate ints rather than one duration, so a time of 1h30
     * goes out as hours=1&minutes=30.
     */
    @POST("mechanic/update_repair_order_mechanic_time")
    Call<Integer> updateRepairOrderMechanicTime(@Query("token") String token, @Query("mechanic_id") int mechanic_id, @Query("hours") int hours, @Query("minutes") int minutes);

    /**
     * payment is a boxed Double, so passing null leaves the payment parameter out of the request.
     */
    @POST("order/update_repair_order_mechanic")
    Call<Integer> updateRepairOrderMechanic(@Query("token") String token, @Query("id") int id, @Query("payment") Double payment);

    @POST("mechanic/search")
    Call<MechanicResult> searchMechanics(@Query("token") String token, @Query("company_id") int company_id, @Query("order_id") int order_id, @Query("page") int page, @Query("items_per_page") int items_per_page, @Query("keyword") String keyword);

    /**
     * Unlike the getSearchRepairMechanics overloads, this form has no service item or product id,
     * and only searches within the order.
     */
    @POST("order/search_mechanics_default")
    Call<MechanicResult> getSearchRepairMechanicsDefaul(@Query("token") String token, @Query("company_id") int company_id, @Query("order_id") int order_id, @Query("keyword") String keyword, @Query("page") int page, @Query("items_per_page") int items_per_page, @Query("is_carwash") int is_carwash);

    /**
     * Overloaded with the seven-argument form below. This one filters by order_id and
     * service_item_id on order/search_mechanics, while the other filters by product_id on a
     * separate path.
     */
    @POST("order/search_mechanics")
    Call<MechanicResult> getSearchRepairMechanics(@Query("token") String token, @Query("company_id") int company_id, @Query("order_id") int order_id,
                                                  @Query("service_item_id") int service_item_id, @Query("keyword") String keyword, @Query("page") int page, @Query("items_per_page") int items_per_page, @Query("is_carwash") int is_carwash);

    /**
     * Has no order_id; the mechanics are searched for one product, and is_carwash is still always
     * sent.
     */
    @POST("order/search_mechanics_by_repair_order_product")
    Call<MechanicResult> getSearchRepairMechanics(@Query("token") String token, @Query("company_id") int company_id, @Query("product_id") int product_id,
                                                  @Query("keyword") String keyword, @Query("page") int page, @Query("items_per_page") int items_per_page, @Query("is_carwash") int is_carwash);

    /**
     * The term is sent under search rather than keyword, and the user_id and size values are
     * always sent.
     */
    @POST("product/get_products")
    Call<ProductResult> getProducts(@Query("token") String token, @Query("company_id") int company_id,
                                    @Query("page") int page, @Query("items_per_page") int items_per_page, @Query("search") String search, @Query("user_id") int user_id, @Query("size") int size);

    /**
     * The Product travels as the body, while the order and order_service_item ids travel as query
     * values. The product attaches to one service line of the order.
     */
    @POST("order/add_product")
    Call<Integer> addOrderProduct(@Query("token") String token, @Query("order_id") int order_id, @Query("order_service_item_id") int order_service_item_id, @Body Product product);

    @POST("order/update_product")
    Call<Integer> updateOrderProduct(@Query("token") String token, @Body Product product);

    /**
     * Removes by the order_product_id of the line, not by the product's catalog id.
     */
    @POST("order/remove_product")
    Call<Integer> removeOrderProduct(@Query("token") String token, @Query("order_product_id") int order_product_id);

    /**
     * Assigns a mechanic to a service item within an order; removeMechanicFromServiceItem takes
     * only the service_item_id.
     */
    @POST("mechanic/add_mechanic_to_service_item")
    Call<Integer> addMechanicToServiceItem(@Query("token") String token, @Query("order_id") int order_id,@Query("service_item_id") int service_item_id, @Query("mechanic_id") int mechanic_id);

    @POST("mechanic/add_mechanic_to_product")
    Call<Integer> addMechanicToProduct(@Query("token") String token, @Query("product_id") int product_id, @Query("mechanic_id") int mechanic_id);

    @POST("mechanic/remove_mechanic_from_service_item")
    Call<Integer> removeMechanicFromServiceItem(@Query("token") String token, @Query("service_item_id") int service_item_id);

    /**
     * Updates either a product line or a service line through one endpoint. The int is_service and
     * is_product flags select which, while price and quantity are boxed Doubles that drop out when
     * null.
     */
    @POST("order/update_orden_item_product_and_service")
    Call<Integer> updateOrdenItemProductAndService(@Query("token") String token, @Query("company_id") int company_id, @Query("id") int id, @Query("price") Double price, @Query("apply_iva") int apply_iva, @Query("quantity") Double quantity, @Query("is_service") int is_service, @Query("is_product") int is_product);

    @POST("order/send_order_email")
    Call<Integer> sendOrderEmail(@Query("token") String token, @Query("order_id") int order_id);

    /**
     * The dates are plain Strings passed through unchanged, so the caller is responsible for
     * formatting them. The report is returned as a single MechanicChart.
     */
    @POST("mechanic/get_mechanic_report")
    Call<MechanicChart> getMechanicChart(@Query("token") String token, @Query("company_id") int company_id, @Query("user_id") int user_id, @Query("mechanic_id") int mechanic_id, @Query("keyword") String keyword, @Query("start_date") String start_date, @Query("end_date") String end_date, @Query("currency_id") int currency_id);

    /**
     * One of three currency lists: this one is per company on currency/get_currency,
     * getCompanyCurrency uses a different path, and getCurrencyByUser adds user_id.
     */
    @POST("currency/get_currency")
    Call<ArrayList<Currency>> getCurrency(@Query("token") String token, @Query("company_id") int company_id);

    /**
     * The three job-type flags are boolean, and Retrofit turns each into query text through its
     * string conversion, which for Boolean is true or false. The created ServiceItem is decoded
     * from the reply.
     */
    @POST("order/add_order_service_item")
    Call<ServiceItem> addOrderServiceItem(@Query("token") String token, @Query("is_repair") boolean is_repair, @Query("is_observation") boolean is_observation, @Query("is_review") boolean is_review, @Query("order_id") int order_id, @Query("service_item_id") int service_item_id, @Query("order_service_item_id") int order_service_item_id, @Query("name") String name);

    /**
     * Reassigns the same three job-type flags on an existing order_service_item, without creating
     * a new line.
     */
    @POST("order/update_order_service_item_job_type")
    Call<Integer> updateOrderServiceItemJobType(@Query("token") String token, @Query("order_service_item_id") int order_service_item_id, @Query("is_repair") boolean is_repair, @Query("is_observation") boolean is_observation, @Query("is_review") boolean is_review, @Query("order_id") int order_id, @Query("service_item_id") int service_item_id);

    /**
     * The whole ServiceItem, with its price data, is the request body; the reply is only an
     * Integer.
     */
    @POST("order/update_order_service_item_price")
    Call<Integer> updateOrderServiceItemPrice(@Query("token") String token, @Body ServiceItem serviceItem);

    @POST("order/update_authorized_review")
    Call<Integer> updateAuthorizedReview(@Query("token") String token, @Query("order_id") int order_id, @Query("review_id") int review_id);

    @POST("order/update_authorized_proform")
    Call<Integer> updateAuthorizedProform(@Query("token") String token, @Query("order_id") int order_id, @Query("proforma_id") int proforma_id);

    /**
     * Returns a String rather than the Integer used by most update calls, so the caller must read
     * a text reply.
     */
    @POST("order/update_order_service_item_status")
    Call<String> updateOrderServiceItemStatus(@Query("token") String token, @Query("order_id") int order_id, @Query("mechanic_id") int mechanic_id, @Query("order_service_item_id") int order_service_item_id, @Query("status_id") int status_id);

    /**
     * The RepairOrder is the body, and the service and company contact details go as query
     * Strings. Any null String among them is omitted rather than sent empty.
     */
    @POST("order/send_service_email")
    Call<Integer> sendServiceEmail(@Query("token") String token, @Body RepairOrder order, @Query("service_name") String service_name, @Query("service_status") String service_status, @Query("notes") String notes, @Query("url") String url, @Query("company_name") String company_name, @Query("company_email") String company_email, @Query("company_main_phone") String company_main_phone, @Query("company_second_nome") String company_second_nome, @Query("company_cell_phone") String company_cell_phone);

    /**
     * Uses the serviceController path prefix, unlike the service/ prefix on the other service
     * endpoints.
     */
    @POST("serviceController/update_notes")
    Call<Integer> updateServiceItemNotes(@Query("token") String token, @Query("order_id") int order_id, @Query("service_item_id") int service_item_id, @Query("notes") String notes);

    /**
     * Fetches the full order for document rendering. size and app_id are sent with the order id
     * under the query name id.
     */
    @POST("order/get_order_details_for_pdf")
    Call<RepairOrder> loadOrderDataForPDF(@Query("token") String token, @Query("id") int order_id, @Query("size") int size, @Query("app_id") int app_id);

    /**
     * Lists the service items of one service_id for a company, and the items come back paged in a
     * ServiceItemResult.
     */
    @POST("setting/get_service_item")
    Call<ServiceItemResult> getServiceItems(@Query("token") String token, @Query("company_id") int company_id, @Query("service_id") int service_id,
                                            @Query("page") int page, @Query("items_per_page") int items_per_page);

    @POST("setting/get_service_title")
    Call<ArrayList<ServiceTitle>> getServiceTitle(@Query("token") String token, @Query("service_id") int service_id);

    /**
     * Searches service items by keyword within one order, returning the same paged wrapper as
     * getServiceItems.
     */
    @POST("service/get_service_items_search_by_order")
    Call<ServiceItemResult> getServiceItemsSearch(@Query("token") String token, @Query("order_id") int order_id,
                                                  @Query("page") int page, @Query("items_per_page") int items_per_page, @Query("keyword") String keyword);

    @POST("service/refresh_service_info_by_order")
    Call<Service> getServiceInfoByOrder(@Query("token") String token, @Query("company_id") int company_id, @Query("order_id") int order_id, @Query("service_id") int service_id);

    /**
     * service_type is an int filter, always sent, and applied alongside the order_id.
     */
    @POST("service/get_order_services")
    Call<ArrayList<Service>> getServices(@Query("token") String token, @Query("company_id") int company_id, @Query("order_id") int order_id, @Query("service_type") int service_type);

    /**
     * Takes both the catalog service_item_id and the order_service_item_id, so the prices can be
     * tied to a specific line on the order.
     */
    @POST("service/get_prices_by_service")
    Call<ArrayList<ServicePrice>> getPricesByService(@Query("token") String token, @Query("company_id") int company_id, @Query("service_item_id") int service_item_id, @Query("order_service_item_id") int order_service_item_id);

    /**
     * Searches products for one service item of one order, with paging, a keyword and the
     * recurring size value.
     */
    @POST("order/search_products")
    Call<ProductResult> getProductsByOrderAndService(@Query("token") String token, @Query("company_id") int company_id, @Query("order_id") int order_id, @Query("service_item_id") int service_item_id,
                                                     @Query("page") int page, @Query("items_per_page") int items_per_page, @Query("keyword") String keyword, @Query("size") int size);

    @POST("service/get_cost_by_service")
    Call<ArrayList<ServiceCost>> getCostByService(@Query("token") String token, @Query("service_item_id") int service_item_id, @Query("order_service_item_id") int order_service_item_id);

    /**
     * Overload of addOrder that targets order/add_from_schedule. damages is a String and is
     * omitted when null, while brand_id and model_id are always sent.
     */
    @POST("order/add_from_schedule")
    Call<Integer> addOrder(@Query("token") String token, @Query("company_id") int company_id, @Query("vehicle_id") int vehicle_id,
                           @Query("client_id") int client_id, @Query("is_carwash") int is_carwash, @Query("brand_id") int brand_id, @Query("model_id") int model_id, @Query("damages") String damages);

    /**
     * Overloaded with the four-argument getInsuranceContact that posts to
     * client/get_insurance_contact. This form takes only the policy id.
     */
    @POST("client/get_insurance_contact_oder")
    Call<ArrayList<InsuranceContact>> getInsuranceContact(@Query("token") String token, @Query("insurance_policy_id") int insurance_policy_id);

    /**
     * This one and getInsurancePolicy below both take only a client_id but post to different
     * paths, so choosing the method chooses the endpoint.
     */
    @POST("client/get_insurace_policy_by_client")
    Call<ArrayList<Insurance>> getInsurancePolicyByClient(@Query("token") String token, @Query("client_id") int client_id);

    @POST("client/get_insurance_policy")
    Call<ArrayList<Insurance>> getInsurancePolicy(@Query("token") String token, @Query("client_id") int client_id);

    /**
     * Returns insurance policies for the token alone, with no client or company filter.
     */
    @POST("vehicle/get_insurance_policy")
    Call<ArrayList<Insurance>> getInsurance(@Query("token") String token);

    @POST("currency/get_company_currency")
    Call<ArrayList<Currency>> getCompanyCurrency(@Query("token") String token, @Query("company_id") int company_id);

    @POST("mechanic/add_mechanic_to_repair_order")
    Call<Integer> addMechanicToRepairOrder(@Query("token") String token, @Query("order_id") int order_id, @Query("mechanic_id") int mechanic_id);

    /**
     * The signature is read here by user_id; addUserSignature and updateUserSignature below write
     * it.
     */
    @POST("user/get_user_signature")
    Call<UserSignature> getUserSignature(@Query("token") String token, @Query("user_id") int user_id);

    @FormUrlEncoded
    @POST("user/add_user_signature")
    Call<UserSignature> addUserSignature(@Query("token") String token, @Query("user_id") int user_id, @Field("image_hash") String imageHash);

    /**
     * Unlike addUserSignature, it also sends the signature record id and the current photo_url.
     * The photo_url goes in the query, while image_hash goes in the form body.
     */
    @FormUrlEncoded
    @POST("user/update_user_signature")
    Call<UserSignature> updateUserSignature(@Query("token") String token, @Query("id") int id, @Query("user_id") int user_id, @Query("photo_url") String photoUrl, @Field("image_hash") String imageHash);

    /**
     * Sets a new password for a given user_id under a token, unlike updatePasswordByEmail, which
     * needs no token.
     */
    @POST("user/update_password")
    Call<Integer> updateUserPassword(@Query("token") String token,
                                     @Query("user_id") int user_id, @Query("password") String newPassword);

    /**
     * This method and the two that follow share the same shape: image_hash is a form field,
     * photo_url is a query value, and a String reply. Only the path decides which signature is
     * stored.
     */
    @FormUrlEncoded
    @POST("order/update_client_signature")
    Call<String> updateOrderClientSignature(@Query("token") String token, @Query("order_id") int order_id, @Field("image_hash") String imageHash, @Query("photo_url") String photoUrl);

    @FormUrlEncoded
    @POST("order/update_boss_signature")
    Call<String> updateOrderBossInvoiceSignature(@Query("token") String token, @Query("order_id") int order_id, @Field("image_hash") String imageHash, @Query("photo_url") String photoUrl);

    @FormUrlEncoded
    @POST("order/update_client_invoice_signature")
    Call<String> updateOrderClientInvoiceSignature(@Query("token") String token, @Query("order_id") int order_id, @Field("image_hash") String imageHash, @Query("photo_url") String photoUrl);

    @FormUrlEncoded
    @POST("straightening_painting/update_straightening_painting_img")
    Call<String> updateOrderStraighteningPainting(@Query("token") String token, @Query("order_id") int order_id, @Field("photo_url") String photoUrl, @Field("image_hash") String imageHash);

    /**
     * is_enable is an int flag, so the server receives the literal number passed, such as 0 or 1.
     */
    @POST("order/update_repair_order_photo")
    Call<Integer> updateRepairOrderPhoto(@Query("token") String token, @Query("id") int photo_id, @Query("is_enable") int is_enable);

    /**
     * Lists the order's photos with the same size and app_id values used by loadOrderDataForPDF.
     */
    @POST("order/photos_by_order")
    Call<ArrayList<Photo>> getOrderPhotos(@Query("token") String token, @Query("order_id") int order_id, @Query("size") int size, @Query("app_id") int app_id);

    /**
     * The annotation order does not matter to Retrofit. The image goes as the image_hash form
     * field, and the category, enable flag and size go in the query.
     */
    @POST("order/add_photo")
    @FormUrlEncoded
    Call<Photo> addOrderPhoto(@Query("token") String token, @Query("order_id") int order_id, @Field("image_hash") String imageHash, @Query("id_photo_category") int id_photo_category,
                              @Query("is_enable") int is_enable, @Query("size") int size);

    /**
     * The Java parameter order_id is sent as order_photo_id, with the photo_url alongside it.
     */
    @POST("order/remove_photo")
    Call<Integer> removeOrderPhoto(@Query("token") String token, @Query("order_photo_id") int order_id, @Query("photo_url") String photo_url);

    /**
     * The Java argument invoice_id is sent under the query name id, and the decoded Invoice is the
     * document's data.
     */
    @POST("invoice/get_invoice_for_pdf")
    Call<Invoice> loadInvoiceDataForPDF(@Query("token") String token, @Query("id") int invoice_id);

    @POST("client/update_client_hash_key")
    Call<String> updateClientHashKey(@Query("token") String token, @Query("id") int client_id);

    /**
     * Creates a review from the Review body and returns the stored Review. The update and delete
     * calls later in this file also send the whole Review as the body.
     */
    @POST("review/add_review_order")
    Call<Review> addReviewOrder(@Query("token") String token, @Body Review review);

    @POST("review/update_review_is_active")
    Call<Integer> updatedReviewOrderIsActive(@Query("token") String token, @Body Review review);

    @POST("setting/get_review_package")
    Call<ArrayList<ReviewPackage>> getReviewPackage(@Query("token") String token, @Query("company_id") int company_id);

    /**
     * show_all is an int sent next to the Review body. getServiceByReviewPackage uses the same
     * show_all value.
     */
    @POST("review/get_review_order_pdf")
    Call<Review> getReviewOrderPDF(@Query("token") String token, @Body Review review, @Query("show_all") int show_all);

    @POST("review/get_review_service_item")
    Call<ArrayList<ReviewServiceItem>> getReviewServiceItem(@Query("token") String token, @Query("review_id") int review_id, @Query("service_id") int service_id);

    /**
     * Overloaded with getService(token, order_id), which posts to order/get_service_items. This
     * paged form lists a company's services by service_type with an order_by value.
     */
    @POST("setting/get_service")
    Call<ServiceResult> getService(@Query("token") String token, @Query("company_id") int company_id, @Query("service_type") int service_type, @Query("page") int page, @Query("items_per_page") int items_per_page, @Query("order_by") int order_by);

    /**
     * The ReviewPackage is the body, and show_all rides in the query; the reply is the list of
     * ServiceItem objects in that package.
     */
    @POST("setting/get_service_by_review_package")
    Call<ArrayList<ServiceItem>> getServiceByReviewPackage(@Query("token") String token, @Query("show_all") int show_all, @Body ReviewPackage reviewPackage);

    @POST("setting/delete_service")
    Call<Integer> deleteService(@Query("token") String token, @Query("id") int id);

    /**
     * One endpoint both adds and updates a step, based on the RepairOrderStep in the body.
     */
    @POST("setting/add_or_update_repair_order_step_company")
    Call<Integer> addOrUpdateRepairOrderStepCompany(@Query("token") String token, @Query("company_id") int company_id, @Body RepairOrderStep step);

    /**
     * getSetting and updateSetting below form a read-then-write pair keyed by company_id. The
     * Setting read here can be edited and posted back as the body.
     */
    @POST("setting/get_setting")
    Call<Setting> getSetting(@Query("token") String token, @Query("company_id") int company_id);

    @POST("setting/update_setting")
    Call<Integer> updateSetting(@Query("token") String token, @Query("company_id") int company_id, @Body Setting setting);

    /**
     * Overloaded with updateSchedule(token, schedule), which posts the whole Schedule to
     * schedule/update_schedule. This form only flips is_active for one id.
     */
    @POST("schedule/update_schedule_is_active")
    Call<Integer> updateSchedule(@Query("token") String token, @Query("id") int id, @Query("is_active") int is_active);

    @POST("schedule/get_schedule")
    Call<ArrayList<Schedule>> getSchedule(@Query("token") String token, @Query("company_id") int company_id, @Query("start_date") String start_date, @Query("end_date") String end_date);

    /**
     * The Schedule goes in the body. created_by, the company contact Strings and the message go as
     * query values, and null Strings are omitted.
     */
    @POST("schedule/add_schedule")
    Call<Integer> addSchedule(@Query("token") String token, @Query("created_by") int created_by, @Query("company_id") int company_id,
                              @Query("company_name") String company_name, @Query("company_email") String company_email, @Query("company_main_phone") String company_main_phone,
                              @Query("company_second_nome") String company_second_nome, @Query("company_cell_phone") String company_cell_phone,
                              @Query("message") String message, @Body Schedule schedule);

    @POST("schedule/update_schedule")
    Call<Integer> updateSchedule(@Query("token") String token, @Body Schedule schedule);

    /**
     * Lists the service items a given mechanic holds on one order.
     */
    @POST("mechanic/get_service_items_by_mechanic_and_order")
    Call<ArrayList<ServiceItem>> getServiceItemsByMechanicAndOrder(@Query("token")String token, @Query("company_id") int company_id ,@Query("order_id") int order_id, @Query("mechanic_id") int mechanic_id);

    /**
     * The catalog lookups below, for styles, brands, models, fuels and transmissions, feed the
     * vehicle forms. Models come from getVehicleModelByBrand, so a brand must be chosen first.
     */
    @POST("style/all")
    Call<ArrayList<VehicleStyle>> getStyles(@Query("token")String token, @Query("app_id") int app_id);

    @POST("brand/all")
    Call<ArrayList<VehicleBrand>> getVehicleBrand(@Query("token")String token, @Query("app_id") int app_id);

    @POST("model/get_models_by_brand")
    Call<ArrayList<VehicleModel>> getVehicleModelByBrand(@Query("token")String token, @Query("brand_id") int brand_id);

    @POST("vehicle/get_vehicle_fuel")
    Call<ArrayList<VehicleFuel>> getVehicleFuel(@Query("token")String token);

    @POST("vehicle/get_vehicle_transmission")
    Call<ArrayList<VehicleTransmission>> getVehicleTransmission(@Query("token")String token);

    /**
     * Sends the whole Review body to change its status, like updatedReviewOrderIsActive and
     * updateReviewOrderObservation, which also send the full Review.
     */
    @POST("review/update_review_order_status")
    Call<Integer> updatedReviewOrderStatus(@Query("token")String token, @Body Review review);

    /**
     * Sets which service title applies to one service inside a review, using three int ids that
     * are always sent.
     */
    @POST("review/update_review_service_title")
    Call<Integer> updateReviewServiceTitle(@Query("token")String token, @Query("review_id") int review_id, @Query("service_id") int service_id, @Query("service_title_id") int service_title_id);

    /**
     * created_by goes next to the ReviewServiceItem body, and the updated item is decoded from the
     * reply.
     */
    @POST("review/update_review_service_item")
    Call<ReviewServiceItem> updateReviewServiceItem(@Query("token")String token, @Query("created_by") int created_by, @Body ReviewServiceItem reviewServiceItem);

    @POST("review/get_review_service")
    Call<ArrayList<Service>> getReviewService(@Query("token")String token, @Query("company_id") int company_id, @Query("review_id") int review_id, @Query("service_type") int service_type);

    @POST("invoice/get_economic_activity_code")
    Call<ArrayList<EconomicActivityCode>> getEconomicActivityCode(@Query("token")String token, @Query("company_id") int company_id);

    /**
     * updateService and addService below share an identical signature and differ only in path. The
     * Service body is sent with user_id.
     */
    @POST("setting/update_service")
    Call<Integer> updateService(@Query("token")String token, @Query("user_id") int user_id, @Body Service service);

    @POST("setting/add_service")
    Call<Integer> addService(@Query("token")String token, @Query("user_id") int user_id, @Body Service service);

    @POST("product/get_product_unit_type")
    Call<ArrayList<ProductUnitType>> getProductUnitType(@Query("token")String token);

    /**
     * Categories are filtered by the search String, which drops out of the URL when null.
     */
    @POST("product/get_category")
    Call<ArrayList<ProductCategory>> getCategory(@Query("token")String token, @Query("company_id") int company_id, @Query("search") String search);

    @POST("product/delete_product_company_tax")
    Call<Integer> deleteProductCompanyTax(@Query("token")String token, @Query("id") int id);

    @POST("product/delete_product_photo")
    Call<Integer> deleteProductPhoto(@Query("token")String token, @Query("id") int id);

    @POST("product/update_product_photo")
    Call<Integer> updateProductPhoto(@Query("token")String token, @Query("id") int id, @Query("main") int main);

    /**
     * Uploads a product image as the image_hash form field. The main flag marks it in the query
     * the same way updateProductPhoto does.
     */
    @FormUrlEncoded
    @POST("product/upload_image_product")
    Call<Integer> uploadImageProduct(@Query("token")String token, @Query("id") int id, @Query("main") int main, @Field("image_hash") String imageHash);

    /**
     * Sends a service item's new position as an int index, so reordering several items takes one
     * call per item.
     */
    @POST("setting/service_item_ordain")
    Call<Integer> updateServiceItemOrdain(@Query("token")String token, @Query("id") int id, @Query("index") int index);

    @POST("setting/delete_service_item")
    Call<Integer> deleteServiceItem(@Query("token")String token, @Query("id") int id);

    @POST("setting/get_service_item_tax")
    Call<ArrayList<ItemTax>> getServiceItemTax(@Query("token")String token, @Query("service_item_id") int service_item_id);

    @POST("service/delete_service_item_tax")
    Call<Integer> deleteServiceItemTax(@Query("token")String token, @Query("id") int id);

    /**
     * Tax data is keyed by country_id rather than company, and this method and getTaxTaxRate below
     * each return a separate list.
     */
    @POST("tax/get_tax")
    Call<ArrayList<Tax>> getTaxTax(@Query("token")String token, @Query("country_id") int country_id);

    @POST("tax/get_tax_rate")
    Call<ArrayList<TaxRate>> getTaxTaxRate(@Query("token")String token, @Query("country_id") int country_id);

    /**
     * Adds or updates the service item carried in the body, with no company_id in the query.
     */
    @POST("setting/add_update_service_item")
    Call<Integer> addOrUpdateService(@Query("token")String token, @Body ServiceItem serviceItem);

    /**
     * Fetches a product's tax lines; deleteProductCompanyTax removes one of them by its own id.
     */
    @POST("product/get_product_item_tax")
    Call<ArrayList<ItemTax>> getProductItemTax(@Query("token")String token, @Query("company_id") int company_id, @Query("product_id")int product_id);

    @POST("product/add_or_update_product")
    Call<Integer> addOrUpdateProduct(@Query("token")String token, @Body Product product);

    /**
     * Currency changes take the serialized Currency body, while deleteCompanyCurrency and
     * updateUsersCurrency use ids only.
     */
    @POST("currency/update_is_select")
    Call<Integer> updateIsSelectCurrency(@Query("token")String token, @Body Currency currency);

    @POST("currency/add_company_currency")
    Call<Integer> addCompanyCurrency(@Query("token")String token, @Body Currency currency);

    @POST("currency/delete_company_currency")
    Call<Integer> deleteCompanyCurrency(@Query("token")String token, @Query("id") int id);

    @POST("currency/update_users_currency")
    Call<Integer> updateUsersCurrency(@Query("token")String token, @Query("user_id") int user_id, @Query("currency_id") int currency_id);

    /**
     * The edited RepairOrder is the body, and company_id goes in the query, as in doInvoice.
     */
    @POST("order/update_order_basic_data")
    Call<Integer> updateOrderBasicData(@Query("token")String token, @Query("company_id") int company_id, @Body RepairOrder order);

    @POST("order/update_damages")
    Call<Integer> updateOrderDamages(@Query("token")String token, @Query("order_id") int order_id, @Query("damages") String damages);

    /**
     * discount is a boxed Double and is left out when null, while discount_type is an int and
     * always sent.
     */
    @POST("order/update_order_invoice_data")
    Call<Integer> updateOrderInvoiceData(@Query("token")String token, @Query("order_id") int order_id, @Query("discount") Double discount, @Query("discount_type") int discount_type, @Query("notes") String notes);

    /**
     * Moves an order to another step and state together in one request, with three ints that are
     * always present.
     */
    @POST("order/update_repair_order_current_step")
    Call<Integer> updateRepairOrderCurrentStep(@Query("token")String token, @Query("current_step") int current_step, @Query("state_id") int state_id, @Query("id") int id);

    /**
     * The type, brand and size lists below are lookups used to fill a PrinterDevice before
     * addOrUpdatePrinter posts it.
     */
    @POST("printer/get_printer_type")
    Call<ArrayList<PrinterType>> getPrinterType(@Query("token")String token);

    @POST("printer/get_printer_brand")
    Call<ArrayList<PrinterBrand>> getPrinterBrand(@Query("token")String token);

    @POST("printer/get_printer_size")
    Call<ArrayList<PrinterSize>> getPrinterSize(@Query("token")String token);

    @POST("printer/add_printer")
    Call<Integer> addOrUpdatePrinter(@Query("token")String token, @Body PrinterDevice printerDevice);

    /**
     * Selects printer id for user_id; getPrinterByUser returns the single PrinterDevice for that
     * user.
     */
    @POST("printer/change_printer")
    Call<Integer> changePrinter(@Query("token")String token, @Query("user_id")int user_id, @Query("id")int id);

    @POST("printer/get_printer_by_user")
    Call<PrinterDevice> getPrinterByUser(@Query("token")String token, @Query("user_id")int user_id);

    /**
     * Lists a user's printers filtered by printer_type, which is an int and always sent.
     */
    @POST("printer/get_printer")
    Call<ArrayList<PrinterDevice>> getPrinter(@Query("token")String token, @Query("user_id")int user_id, @Query("printer_type")int printer_type);

    @POST("printer/delete_printer")
    Call<Integer> deletePrinter(@Query("token")String token, @Query("user_id")int user_id, @Query("id")int id);

    /**
     * The Java parameter id is sent as printer_type_id.
     */
    @POST("printer/get_printer_template")
    Call<ArrayList<PrinterTemplate>> getPrinterTemplate(@Query("token")String token, @Query("printer_type_id")int id);

    /**
     * Posts the whole Company body to company/update_company_iva.
     */
    @POST("company/update_company_iva")
    Call<Integer> updateCompany(@Query("token")String token, @Body Company company);

    /**
     * The filters are document type, state, keyword and a date range as plain Strings, and results
     * come back paged in an ElectronicBillingResult.
     */
    @POST("electronic_billing/get_electronic_billing")
    Call<ElectronicBillingResult> getElectronicBilling(@Query("token")String token, @Query("company_id") int company_id, @Query("document_type_id") int document_type_id, @Query("state_id") int state_id
        , @Query("keyword") String keyword, @Query("start_date") String start_date, @Query("end_date") String end_date, @Query("page") int page, @Query("items_per_page") int items_per_page);

    @POST("electronic_billing/add_invoice_note")
    Call<Integer> addInvoiceNote(@Query("token")String token, @Query("note_type") int note_type,@Query("note_reference") int note_reference, @Query("sales_id") int sales_id,
        @Query("observation") String observation, @Query("user_id") int user_id, @Query("total") Double total, @Query("sales_total") Double sales_total, @Query("payment_type_id") int payment_type_id,
         @Query("company_id") int company_id, @Query("item_list") ArrayList<ElectronicNote> items);

    @POST("electronic_billing/sendSaleEmail")
    Call<Integer> sendEmailInvoice(@Query("token")String token, @Query("sale_id") int sale_id, @Query("email") String email);

    /**
     * key_number, document_type_id and sub_type are sent with the sale id and email, and the
     * String values drop out when null.
     */
    @POST("electronic_billing/sendCallbackMail")
    Call<Integer> sendCallbackEmail(@Query("token")String token, @Query("sale_id") int sale_id,
           @Query("email") String email, @Query("key_number") String key_number, @Query("document_type_id") int document_type_id, @Query("sub_type") int sub_type);

    /**
     * getOrdersByInvoice and getOrdersByState take identical arguments and differ only in path, so
     * the method chosen decides the grouping.
     */
    @POST("seemore/get_order_by_step")
    Call<OrdersByInvoiceResult> getOrdersByInvoice(@Query("token")String token, @Query("company_id") int company_id, @Query("search") String search,
         @Query("start_date") String start_date, @Query("end_date") String end_date, @Query("page") int page, @Query("items_per_page") int items_per_page, @Query("state") int state);

    @POST("seemore/get_order_by_state")
    Call<OrdersByInvoiceResult> getOrdersByState(@Query("token")String token, @Query("company_id") int company_id, @Query("search") String search,
         @Query("start_date") String start_date, @Query("end_date") String end_date, @Query("page") int page, @Query("items_per_page") int items_per_page, @Query("state") int state);

    /**
     * The report endpoints below share the search, date range and paging arguments, and most of
     * them add currency_id. Each returns its own result wrapper.
     */
    @POST("seemore/get_sales_total_all")
    Call<SalesTotalResult> getSalesTotal(
        @Query("token")String token, @Query("company_id") int company_id, @Query("search") String search,
        @Query("start_date") String start_date, @Query("end_date") String end_date, @Query("page") int page, @Query("items_per_page") int items_per_page,
        @Query("currency_id") int currency_id);

    /**
     * Adds a state int filter on top of the shared report arguments.
     */
    @POST("seemore/get_active_credit_all")
    Call<ActiveCreditResult> getActiveCredit(@Query("token")String token, @Query("company_id") int company_id, @Query("search") String search,
               @Query("start_date") String start_date, @Query("end_date") String end_date, @Query("page") int page, @Query("items_per_page") int items_per_page, @Query("state") int state,
              @Query("currency_id") int currency_id);

    /**
     * Sold products come back in the same ProductResult wrapper that getProducts uses.
     */
    @POST("seemore/get_app_sold_products")
    Call<ProductResult> getSoldProduct(@Query("token")String token, @Query("company_id") int company_id, @Query("search") String search,
                                       @Query("start_date") String start_date, @Query("end_date") String end_date, @Query("page") int page, @Query("items_per_page") int items_per_page,
                                       @Query("currency_id") int currency_id);

    @POST("seemore/get_app_credit_by_client")
    Call<CreditResult> getAllCreditByClient(@Query("token")String token, @Query("company_id") int company_id, @Query("search") String search,
                                       @Query("start_date") String start_date, @Query("end_date") String end_date, @Query("page") int page, @Query("items_per_page") int items_per_page,
                                       @Query("currency_id") int currency_id);

    /**
     * Returns a RepairOrderResult, the same wrapper as the order searches, so the paging fields
     * read the same way.
     */
    @POST("seemore/get_app_total_order_by_state")
    Call<RepairOrderResult> getAppTotalOrderByState(@Query("token")String token, @Query("company_id") int company_id, @Query("search") String search,
                                            @Query("start_date") String start_date, @Query("end_date") String end_date, @Query("page") int page, @Query("items_per_page") int items_per_page,
                                            @Query("currency_id") int currency_id);

    /**
     * Unlike most report calls here, it has no currency_id.
     */
    @POST("seemore/get_service_quantity_by_date_all")
    Call<ServiceItemResult> getServiceQuantityByDateAll(@Query("token")String token, @Query("company_id") int company_id, @Query("search") String search,
                                                       @Query("start_date") String start_date, @Query("end_date") String end_date, @Query("page") int page, @Query("items_per_page") int items_per_page);

    @POST("seemore/get_app_total_order")
    Call<RepairOrderResult> getTotalOrder(@Query("token")String token, @Query("company_id") int company_id, @Query("search") String search,
                                                        @Query("start_date") String start_date, @Query("end_date") String end_date, @Query("page") int page, @Query("items_per_page") int items_per_page,
                                                        @Query("currency_id") int currency_id);

    @POST("seemore/get_app_service_frequent")
    Call<ServiceItemResult> getServiceFrequent(@Query("token")String token, @Query("company_id") int company_id, @Query("search") String search,
                                               @Query("start_date") String start_date, @Query("end_date") String end_date, @Query("page") int page, @Query("items_per_page") int items_per_page,
                                               @Query("currency_id") int currency_id);

    /**
     * Has no currency_id, and returns the same MechanicsByServiceResult type as
     * getMechanicsByService.
     */
    @POST("seemore/get_app_mechanics_performance")
    Call<MechanicsByServiceResult> getMechanicPerformance(@Query("token")String token, @Query("company_id") int company_id, @Query("search") String search,
                                               @Query("start_date") String start_date, @Query("end_date") String end_date, @Query("page") int page, @Query("items_per_page") int items_per_page);

    /**
     * Takes only a company and date range, with no search or paging arguments.
     */
    @POST("seemore/get_vehicle_care_by_date_all")
    Call<VehicleCareByDateResult> getVehicleCareByDate(@Query("token")String token, @Query("company_id") int company_id,
                                                              @Query("start_date") String start_date, @Query("end_date") String end_date);


    @POST("seemore/get_mechanics_by_service_all")
    Call<MechanicsByServiceResult> getMechanicsByService(@Query("token")String token, @Query("company_id") int company_id, @Query("search") String search,
                                                          @Query("start_date") String start_date, @Query("end_date") String end_date, @Query("page") int page, @Query("items_per_page") int items_per_page);

    /**
     * permission and currency_id are always sent, and the reply is a list of Chart entries for the
     * home screen.
     */
    @POST("chart/all")
    Call<ArrayList<Chart>> getHomeGraphics(@Query("token") String token, @Query("start_date") String start_date, @Query("end_date") String end_date, @Query("company_id") int company_id, @Query("permission") int permission,
                                           @Query("currency_id") int currency_id);

    /**
     * Paged review search; status_id is always sent, and keyword is omitted when null.
     */
    @POST("review/get_all_review_order")
    Call<ReviewResult> getAllReviewOrder(@Query("token")String token, @Query("company_id") int company_id ,@Query("status_id") int status_id, @Query("page") int page, @Query("items_per_page") int items_per_page , @Query("keyword") String keyword);

    /**
     * Deletion is driven by the ReviewServiceItem body, not by an id in the query.
     */
    @POST("review/delete_review_service_item")
    Call<Integer> deleteReviewServiceItem(@Query("token")String token, @Body ReviewServiceItem reviewServiceItem);

    @POST("setting/delete_service_title")
    Call<Integer> deleteServiceTitle(@Query("token")String token, @Query("id") int id);

    @POST("setting/delete_service_item_price")
    Call<Integer> deleteServiceItemPrice(@Query("token")String token, @Query("id") int id);

    /**
     * The ReviewPackage calls below cover delete, add, update and the package-to-service-item
     * link. Only addReviewPackage returns the stored object, and the others return an Integer.
     */
    @POST("setting/delete_review_package")
    Call<Integer> deleteReviewPackage(@Query("token")String token, @Body ReviewPackage reviewPackage);

    @POST("setting/delete_review_package_service_item")
    Call<Integer> deleteReviewPackageServiceItem(@Query("token")String token, @Query("review_package_id") int review_package_id, @Query("service_item_id") int service_item_id);

    @POST("setting/add_review_package")
    Call<ReviewPackage> addReviewPackage(@Query("token")String token, @Body ReviewPackage reviewPackage);

    @POST("setting/update_review_package")
    Call<Integer> updateReviewPackage(@Query("token")String token, @Body ReviewPackage reviewPackage);

    @POST("setting/add_review_package_service_item")
    Call<Integer> addReviewPackageServiceItem(@Query("token")String token, @Query("review_package_id") int review_package_id, @Query("service_item_id") int service_item_id);

    @POST("review/udpate_review_order_observation")
    Call<Integer> updateReviewOrderObservation(@Query("token")String token, @Body Review review);

    /**
     * The reply is a Double rather than an Integer status, decoded by the converter.
     */
    @POST("currency/update_exchange_rate")
    Call<Double> updateExchangeRate(@Query("token")String token, @Body Currency currency);

    @POST("currency/get_currency_by_user")
    Call<ArrayList<Currency>> getCurrencyByUser(@Query("token")String token, @Query("user_id") int user_id, @Query("company_id") int company_id);

    /**
     * sendEmailPay targets one order, while sendEmailKanban below targets a whole company.
     */
    @POST("order/send_email_pay")
    Call<Integer> sendEmailPay(@Query("token")String token, @Query("order_id") int order_id);

    @POST("order/send_email_kanban")
    Call<Integer> sendEmailKanban(@Query("token")String token, @Query("company_id") int company_id);

    /**
     * The Credit body identifies the client's credit, and the reply is a CreditDetail balance.
     */
    @POST("credit/get_current_balance_by_client")
    Call<CreditDetail> getCurrentBalance(@Query("token")String token, @Body Credit credit);

    /**
     * The balance figures and payment are boxed Doubles, and each drops out of the URL when null.
     * For example, last_balance 100.0 and payment 40.0 with new_balance set go out as three
     * separate query values. The payment flags and cash_id are ints and always sent.
     */
    @POST("credit/add_credit")
    Call<Credit> addSalesCredit(@Query("token")String token, @Query("sales_id") int sales_id, @Query("last_balance") Double last_balance,
                                @Query("new_balance") Double new_balance, @Query("payment") Double payment, @Query("observations") String observations, @Query("payed_with_card") int payed_with_card,
                                @Query("payed_with_cash") int payed_with_cash, @Query("payed_with_transfer") int payed_with_transfer, @Query("payed_with_check") int payed_with_check, @Query("amount_card") Double amount_card,
                                @Query("amount_cash") Double amount_cash, @Query("amount_transfer") Double amount_transfer, @Query("amount_check") Double amount_check, @Query("reference_card_number") String reference_card_number,
                                @Query("reference_transfer_number") String reference_transfer_numbe, @Query("reference_check_number") String reference_check_number, @Query("cash_id") int cash_id);

    /**
     * The Java parameter sales_id is sent as company_id. This call returns a list of Credit, one
     * per record the server creates.
     */
    @POST("credit/add_sales_credit_all")
    Call<ArrayList<Credit>> addSalesCreditAll(@Query("token")String token, @Query("company_id") int sales_id, @Query("client_id") int client_id,
                                @Query("observations") String observations, @Query("amount_card") Double amount_card,
                                @Query("amount_cash") Double amount_cash, @Query("amount_transfer") Double amount_transfer, @Query("amount_check") Double amount_check, @Query("reference_card_number") String reference_card_number,
                                @Query("reference_transfer_number") String reference_transfer_numbe, @Query("reference_check_number") String reference_check_number, @Query("currency_id") int currency_id,  @Query("cash_id") int cash_id);

    /**
     * Pages all credit sales in a date range with a keyword; getAllCretitByClient below narrows
     * this to one client and currency.
     */
    @POST("credit/get_sales_credit_all")
    Call<CreditResult> getAllCretit(@Query("token")String token, @Query("company_id") int company_id, @Query("start_date") String start_date,
                                    @Query("end_date") String end_date, @Query("page") int page, @Query("items_per_page") int items_per_page, @Query("keyword") String keyword);

    @POST("credit/get_credit_all_by_client")
    Call<CreditResult> getAllCretitByClient(@Query("token")String token, @Query("company_id") int company_id, @Query("start_date") String start_date,
                                    @Query("end_date") String end_date, @Query("page") int page, @Query("items_per_page") int items_per_page, @Query("client_id") int client_id, @Query("currency_id") int currency_id);

    /**
     * The finished, pending and step-grouped order calls below return bare lists of RepairOrder
     * with no paging wrapper.
     */
    @POST("seemore/get_repair_order_finish")
    Call<ArrayList<RepairOrder>> getOrderFinish(@Query("token")String token, @Query("company_id") int company_id, @Query("start_date") String start_date,
                                                @Query("end_date") String end_date);

    @POST("seemore/get_repair_order_pending")
    Call<ArrayList<RepairOrder>> getOrderPendig(@Query("token")String token, @Query("company_id") int company_id, @Query("start_date") String start_date,
                                                 @Query("end_date") String end_date);

    @POST("seemore/get_app_repair_order_group_by_step")
    Call<ArrayList<RepairOrder>> getOrderGroupByStep(@Query("token")String token, @Query("company_id") int company_id);

    @POST("credit/get_sales_credit_by_id_app")
    Call<CreditDetail> getBalance(@Query("token")String token, @Query("sales_id") int sales_id);

    /**
     * Lists cash registers for a company and user. Their ids feed the cash_id arguments of the
     * payment calls.
     */
    @POST("cash_admin/get_cash_admin")
    Call<ArrayList<CashAdmin>> getCashAdmin(@Query("token")String token, @Query("company_id") int company_id, @Query("user_id") int user_id);

    @POST("order/update_order_status")
    Call<Integer> updateOrderStatus(@Query("token")String token, @Query("order_id") int order_id, @Query("status_id") int status_id);

    @POST("user/update_user")
    Call<Integer> updateUser(@Query("token")String token, @Body User userForm);

    /**
     * The Vehicle is the body and company_id is in the query, as in updateOrderBasicData.
     */
    @POST("vehicle/update")
    Call<Integer> updateVehicle(@Query("token") String token, @Query("company_id") int company_id, @Body Vehicle vehicle);

    @POST("seemore/get_min_stock_all")
    Call<MinStockResult> getMinStock(@Query("token") String token, @Query("company_id") int company_id,@Query("search") String search, @Query("page") int page, @Query("items_per_page") int items_per_page, @Query("currency_id") int currency_id);

    /**
     * state is a String here, so unlike the int state filters elsewhere, a null value is left out.
     */
    @POST("seemore/get_negative_stock_all")
    Call<MinStockNegativeResult> getMinStockNegative(@Query("token") String token, @Query("company_id") int company_id, @Query("search") String search, @Query("page") int page, @Query("items_per_page") int items_per_page, @Query("state") String state);

    /**
     * user_id and search are sent along with the order and service ids, and a null search is
     * omitted.
     */
    @POST("service/get_service_items_by_service_and_order")
    Call<ArrayList<ServiceItem>> getServiceItemsByServiceAndOrder(@Query("token") String token, @Query("company_id") int company_id, @Query("order_id") int order_id, @Query("service_id") int service_id, @Query("user_id") int user_id, @Query("search") String search);

    /**
     * Overload of getService posting to order/get_service_items with only an order_id, unlike the
     * paged settings form.
     */
    @POST("order/get_service_items")
    Call<ArrayList<Service>> getService(@Query("token") String token, @Query("order_id") int order_id);

    @POST("order/delete_unnecessary_services_from_order")
    Call<Integer> deleteUnnecessaryServicesByOrder(@Query("token") String token, @Query("order_id") int order_id);

    /**
     * Creates an order from an existing proforma for the given client and vehicle.
     */
    @POST("proforma/add_order_from_proforma")
    Call<Integer> addOrderFromProforma(@Query("token") String token, @Query("company_id") int company_id,@Query("proforma_id") int proforma_id, @Query("client_id") int client_id, @Query("vehicle_id") int vehicle_id);

    /**
     * getProformaDataById and getProformaItemsById below both return a Proforma but hit different
     * paths, one for header data and one for items.
     */
    @POST("proforma/get_proform_data_by_id")
    Call<Proforma> getProformaDataById(@Query("token") String token, @Query("proforma_id") int proforma_id);

    @POST("proforma/get_proforma_items")
    Call<Proforma> getProformaItemsById(@Query("token") String token, @Query("proforma_id") int proforma_id);

    @POST("proforma/delete_proform_item")
    Call<Integer> deleteProformItem(@Query("token") String token, @Query("id") int id);

    @POST("proforma/update_proform_item")
    Call<Integer> updateProformaItem(@Query("token") String token, @Body ProformaItem item);

    /**
     * The ProformaItem is the body, while product_service_id and package_id go in the query and
     * are always sent.
     */
    @POST("proforma/insert_proform_item")
    Call<Integer> addProformaItem(@Query("token") String token, @Body ProformaItem item, @Query("product_service_id") int product_service_id, @Query("package_id") int package_id);

    /**
     * The view_products and view_services ints act as type filters, and service_id,
     * product_service_id and package_id narrow the search further.
     */
    @POST("proforma/search_items")
    Call<ProformaItemResult> searchProformaItems(@Query("token") String token, @Query("company_id") int company_id, @Query("proforma_id") int proforma_id, @Query("keyword") String keyword,
                                                 @Query("page") int page, @Query("items_per_page") int items_per_page,
                                                 @Query("view_products") int view_products, @Query("view_services") int view_services, @Query("service_id") int service_id,
                                                 @Query("product_service_id") int product_service_id, @Query("package_id") int package_id);

    @POST("proforma/delete_proform")
    Call<Integer> deleteProform(@Query("token") String token, @Query("proforma_id") int proforma_id);

    /**
     * due_date is a String passed through unchanged, and the new Proforma is decoded from the
     * reply.
     */
    @POST("proforma/create_proform")
    Call<Proforma> addProforma(@Query("token") String token, @Query("company_id") int company_id,@Query("due_date") String date);

    @POST("proforma/add_proforma_copy")
    Call<Proforma> addProformaCopy(@Query("token") String token, @Query("proforma_id") int proforma_id);

    /**
     * Builds a proforma from a review, with the same due date String handling as addProforma.
     */
    @POST("proforma/create_proform_from_review")
    Call<Proforma> addProformaFromReview(@Query("token") String token, @Query("company_id") int company_id,@Query("review_id") int review_id, @Query("due_date") String dueDate);

    /**
     * Five-argument overload of searchRepairOrder that posts to pos/get_order, without the status,
     * user, carwash and slug filters.
     */
    @POST("pos/get_order")
    Call<RepairOrderResult> searchRepairOrder(@Query("token") String token, @Query("company_id") int company_id, @Query("page") int page, @Query("items_per_page") int items_per_page,
                                              @Query("keyword") String keyword);

    @POST("pos/get_order_items_for_invoice")
    Call<ArrayList<PosItem>> getOrderItems(@Query("token") String token, @Query("company_id") int company_id, @Query("order_id") int order_id);

    @POST("pos/get_sales_item_by_pos_order_id")
    Call<ArrayList<PosItem>> getSalesItemByPosOrderId(@Query("token") String token, @Query("order_id") int order_id);



    /**
     * get_all_product is an int switch that is always sent with the order id.
     */
    @POST("order/items_for_invoice")
    Call<ArrayList<InvoiceItem>> getOrderItemsForInvoice(@Query("token") String token, @Query("company_id") int company_id, @Query("order_id") int order_id,  @Query("get_all_product")  int get_all_product);

    @POST("order/observations_for_invoice")
    Call<ArrayList<InvoiceItem>> getObservationForInvoice(@Query("token") String token,  @Query("order_id") int order_id);

    /**
     * allow_negative is an int flag sent with each paged item search.
     */
    @POST("pos/search_items")
    Call<PosItemsResult> searchPosItems(@Query("token") String token, @Query("company_id") int company_id, @Query("keyword") String keyword,
         @Query("page") int page, @Query("items_per_page") int items_per_page, @Query("allow_negative") int allow_negative);

    @POST("pos/get_service")
    Call<ArrayList<Service>> getPosService(@Query("token") String token, @Query("company_id") int company_id);

    @POST("pos/get_service_item")
    Call<ServiceItemResult> getPosServiceItems(@Query("token") String token, @Query("company_id") int company_id, @Query("service_id") int service_id,
                                              @Query("keyword") String keyword, @Query("page") int page, @Query("items_per_page") int items_per_page);

    /**
     * Lists sale orders by keyword without paging.
     */
    @POST("pos/get_sales_pos_order")
    Call<ArrayList<SalePosOrder>> getSalePosOrder(@Query("token") String token, @Query("company_id") int company_id, @Query("keyword") String keyword);

    @POST("pos/get_proform_data_by_id")
    Call<Proforma> getPosProformaDataById(@Query("token") String token, @Query("proforma_id") int proforma_id);

    @POST("pos/add_proform")
    Call<Integer> addProform(@Query("token") String token, @Query("company_id") int company_id, @Body ProformaPos orderPos);

    /**
     * Both do_invoice_thread calls name the document type under different query keys:
     * electronic_billing_document_type here and electronic_bill_type on the order variant.
     */
    @POST("pos/do_invoice_thread")
    Call<Integer> doInvoiceThreadPos(@Query("token") String token, @Query("company_id") int company_id, @Query("sale_id") int sale_id, @Query("electronic_billing_document_type") int billing_type_id);

    /**
     * The order variant adds order_id and send_feedback on top of the sale id and billing type.
     */
    @POST("order/do_invoice_thread")
    Call<Integer> doInvoiceThreadOrder(@Query("token") String token, @Query("company_id") int company_id, @Query("order_id") int order_id, @Query("send_feedback") int send_feedback,
                                    @Query("sale_id") int sale_id, @Query("electronic_bill_type") int billing_type_id);

    /**
     * cash_id is a String here, unlike the int cash_id in doInvoicePos, so a null value drops it
     * from the query.
     */
    @POST("pos/add_sale_pos_order")
    Call<Integer> addSalePosOrder(@Query("token") String token, @Query("company_id") int company_id, @Query("cash_id") String cash_id, @Body Invoice invoice);

    @POST("pos/get_badge")
    Call<Badge> getBadge(@Query("token") String token, @Query("company_id") int company_id);

    @POST("pos/get_exoneration_type")
    Call<ArrayList<DocumentType>> getExonerationType(@Query("token") String token, @Query("country_id") int country_id);

    /**
     * The updated Proforma is sent whole as the body.
     */
    @POST("proforma/update_proform")
    Call<Integer> updateProforma(@Query("token") String token, @Body Proforma proforma);

    @POST("proforma/add_or_update_terms_and_conditions")
    Call<Integer> addOrUpdateTermAndConditions(@Query("token") String token, @Body TermsConditions termsConditions);

    /**
     * type_conditions selects which terms to read, and addOrUpdateTermAndConditions writes them
     * back as a TermsConditions body.
     */
    @POST("proforma/get_terms_and_conditions")
    Call<TermsConditions> getTermsAndConditions(@Query("token") String token, @Query("company_id") int company_id, @Query("type_conditions") int type_conditions);

    /**
     * This links a package to a proforma; addPackage below creates the package itself for a
     * company.
     */
    @POST("proforma/add_package")
    Call<Integer> addPackageProform(@Query("token") String token, @Query("proforma_id") int proforma_id, @Query("package_id") int package_id);

    @POST("package/add_package")
    Call<Integer> addPackage(@Query("token") String token, @Query("company_id") int company_id, @Query("user_id") int user_id, @Query("name") String name);

    @POST("package/update_package")
    Call<Integer> updatePackage(@Query("token") String token, @Query("id") int id, @Query("name") String name);

    @POST("package/delete_package")
    Call<Integer> deletePackage(@Query("token") String token, @Query("id") int id);

    @POST("proforma/delete_package")
    Call<Integer> deletePackageProform(@Query("token") String token, @Query("proforma_id") int proforma_id, @Query("package_id") int package_id);

    /**
     * The model Package is written fully qualified because java.lang.Package is imported
     * implicitly and would otherwise shadow it.
     */
    @POST("package/get_package")
    Call<ArrayList<com.teltevo.tallerbike.model.Package>> getPackage(@Query("token") String token, @Query("company_id") int company_id, @Query("proforma_id") int proforma_id);

    @POST("proforma/active_proform")
    Call<Integer> activeProform(@Query("token") String token, @Query("proforma_id") int proforma_id);

    /**
     * This overload posts to client/get_insurance_contact and adds client_id and an is_select int
     * to the policy id.
     */
    @POST("client/get_insurance_contact")
    Call<ArrayList<InsuranceContact>> getInsuranceContact(@Query("token") String token, @Query("client_id") int client_id, @Query("insurance_policy_id") int insurance_policy_id, @Query("is_select") int is_select);

    /**
     * addInsuranceContact and deleteInsuranceContact below take the same three ids, so a contact
     * is identified by client, policy and contact together.
     */
    @POST("client/add_client_insurance_contact")
    Call<Integer> addInsuranceContact(@Query("token") String token, @Query("client_id") int client_id, @Query("insurance_policy_id") int insurance_policy_id, @Query("insurance_contact_id") int insurance_contact_id);

    @POST("client/delete_client_insurance_contact")
    Call<Integer> deleteInsuranceContact(@Query("token") String token, @Query("client_id") int client_id, @Query("insurance_policy_id") int insurance_policy_id, @Query("insurance_contact_id") int insurance_contact_id);

    @POST("order/delete_order_service_item_job")
    Call<Integer> deleteOrderServiceItemJob(@Query("token") String token, @Query("order_service_item_id") int order_service_item_id);

    /**
     * Sends the whole ProformaItem body, but to a path separate from updateProformaItem.
     */
    @POST("proforma/update_proform_item_currency")
    Call<Integer> updateProformaItemCurrency(@Query("token") String token, @Body ProformaItem proformaItem);

    @POST("proforma/get_service_items_by_service_and_proforma")
    Call<ArrayList<ServiceItem>> getServiceItemsByServiceProforma(@Query("token") String token, @Query("company_id") int company_id, @Query("proforma_id") int proforma_id,
                                                                @Query("service_id") int service_id, @Query("search") String search);

    @POST("straightening_painting/get_service_item_painting")
    Call<ArrayList<ServiceItem>> getSelectedServicePainting(@Query("token") String token, @Query("company_id") int company_id, @Query("order_id") int order_id);

    @POST("straightening_painting/get_service_painting")
    Call<ArrayList<Service>> getServicesPainting(@Query("token") String token, @Query("company_id") int company_id);

    /**
     * The Java argument repair_order_service_painting_id is sent under the query name id.
     */
    @POST("straightening_painting/spta_delete_repair_order_service_reparation_state")
    Call<Integer> deleteOrderServiceStraighteningPainting(@Query("token") String token, @Query("id") int repair_order_service_painting_id);

    /**
     * is_repair and is_observation are boxed Booleans, so a null one is omitted, while the int ids
     * are always sent.
     */
    @POST("straightening_painting/spta_add_repair_order_service_reparation_state")
    Call<Integer> addOrderServiceStraighteningPainting(@Query("token") String token, @Query("order_id") int order_id, @Query("service_item_id") int service_item_id,
                                                             @Query("created_by") int created_by, @Query("reparation_state_id") int reparation_state_id,
                                                             @Query("is_repair") Boolean is_repair, @Query("is_observation") Boolean is_observation, @Query("status_id") int status_id);

    /**
     * type_id and id together select the owner of the image collection, and size is sent as in the
     * other photo lists.
     */
    @POST("sale/get_image_collection")
    Call<ArrayList<Photo>> getSalesPhoto(@Query("token") String token, @Query("type_id") int type_id, @Query("id") int id, @Query("size") int size);

    @POST("sale/add_image_collection")
    Call<Photo> addImageCollection(@Query("token") String token, @Query("created_by") int created_by, @Body Photo photo);

    @POST("straightening_painting/spta_get_repair_order_service_reparation_state")
    Call<ArrayList<ReparationState>> getRepairOrderServiceReparationState(@Query("token") String token, @Query("order_id") int order_id, @Query("service_item_id") int service_item_id);

    /**
     * Looks up existing orders by plaque alone and returns an AddTaskSearchResult.
     */
    @POST("search/add_task_result")
    Call<AddTaskSearchResult> searchExistingOrderByPlaque(@Query("token") String token, @Query("plaque") String plaque);

    @POST("setting/get_repair_order_step")
    Call<ArrayList<RepairOrderStep>> getRepairOrderStep(@Query("token") String token,@Query("company_id") int company_id, @Query("is_carwash") int is_carwash);

    @POST("schedule/get_schedule_event")
    Call<ArrayList<ScheduleEvent>> getScheduleEvent(@Query("token") String token);

    /**
     * Same shape as addOrderPhoto, keyed by proforma_id: image_hash is in the form body and the
     * rest is in the query.
     */
    @FormUrlEncoded
    @POST("proforma/add_photo")
    Call<Photo> addProformaPhoto(@Query("token") String token, @Query("proforma_id") int proforma_id, @Field("image_hash") String imageHash, @Query("id_photo_category") int id_photo_category,
                              @Query("is_enable") int is_enable, @Query("size") int size);

    @POST("proforma/get_photos_by_proform")
    Call<ArrayList<Photo>> getProformPhotos(@Query("token") String token, @Query("proforma_id") int proforma_id, @Query("size") int size);

    /**
     * Removes a proforma photo by proforma_id and photo_url, unlike removeOrderPhoto, which uses
     * the photo's own id.
     */
    @POST("proforma/remove_photo")
    Call<Integer> deleteProformaPhoto(@Query("token") String token, @Query("proforma_id") int proforma_id, @Query("photo_url") String photo_url);

    @POST("order/update_repair_order_short_url")
    Call<Integer> updateRepairOrderShortUrl(@Query("token") String token, @Query("order_id") int order_id, @Query("short_url") String short_url);

    @POST("review/update_review_order")
    Call<Integer> updatedReviewOrder(@Query("token")String token, @Body Review review);

    @POST("proforma/update_proforma_photo")
    Call<Integer> updateProformaPhoto(@Query("token") String token, @Query("id") int id, @Query("is_enable") int is_enable);

    /**
     * kilometers and is_miles are ints sent with the review id, so a reading and its unit always
     * travel together.
     */
    @POST("review/add_order_from_review")
    Call<Integer> addRepairOrder(@Query("token")String token, @Query("company_id") int company_id, @Query("vehicle_id") int vehicle_id,
                                 @Query("client_id") int client_id, @Query("created_by") int created_by, @Query("review_id") int review_id, @Query("kilometers") int kilometers, @Query("is_miles") int is_miles);

    @POST("proforma/get_proforma_service")
    Call<ArrayList<Service>> getProformaService(@Query("token")String token, @Query("company_id") int company_id);

    /**
     * Paged proforma search filtered by status_id, returning a ProformaResult.
     */
    @POST("proforma/search_proforma_by_status")
    Call<ProformaResult> getProformaByStatus(@Query("token")String token, @Query("company_id") int company_id, @Query("keyword") String keyword, @Query("status_id") int status_id, @Query("page") int page, @Query("items_per_page") int items_per_page);

    /**
     * Takes an order and service item, and returns the same ServiceReparationState list type as
     * the proforma variant below.
     */
    @POST("service/get_service_reparation_state")
    Call<ArrayList<ServiceReparationState>> get_service_reparation_state(@Query("token")String token, @Query("order_id") int order_id, @Query("service_item_id") int service_item_id);

    /**
     * The Java parameter order_id is sent as proform_item_id, so the value passed must be a
     * proforma item id.
     */
    @POST("proforma/get_proform_service_reparation_state")
    Call<ArrayList<ServiceReparationState>> get_proform_service_reparation_state(@Query("token")String token, @Query("proform_item_id") int order_id);
}
