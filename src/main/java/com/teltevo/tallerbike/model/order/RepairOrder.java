/*
 * Holds one repair order as a serializable bean: the vehicle and client, intake readings and
 * signatures, line items, totals, currency, payment split and exoneration data. Nearly every
 * member is a plain getter or setter with no validation, so values pass through unchanged, and the
 * boxed Double totals stay null until something sets them. The few methods with logic are
 * read-only checks. checkVehicleDetails picks a vehicle rule by Config.COMPANY_TYPE_BIKE,
 * checkSignature accepts either signature field, and the is_ helpers turn int flags into booleans
 * that are true only for 1. It also implements DragItem with fixed index values and keeps no
 * column or item position.
 */
package com.teltevo.tallerbike.model.order;

import com.teltevo.tallerbike.callback.dragView.DragItem;
import com.teltevo.tallerbike.config.Config;
import com.teltevo.tallerbike.model.Photo;
import com.teltevo.tallerbike.model.Vehicle.Vehicle;
import com.teltevo.tallerbike.model.Vehicle.VehicleAsset;
import com.teltevo.tallerbike.model.client.Client;
import com.teltevo.tallerbike.model.invoice.InvoiceItem;
import com.teltevo.tallerbike.model.product.Product;
import com.teltevo.tallerbike.model.service.ServiceItem;
import com.teltevo.tallerbike.model.straighteningPainting.ServiceReparationState;
import com.teltevo.tallerbike.utility.Utility;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;

/**
 * Java serialization writes every non-transient field, including the Vehicle, the Client and the
 * contents of the lists. Those objects must therefore be serializable whenever they are non-null,
 * or writing the order fails with NotSerializableException.
 */
public class RepairOrder implements Serializable, DragItem {

    private int id;

    private String plaque;

    /**
     * Kept as text, unlike taken_date, delivered_date and the other Date fields, so no parsing or
     * formatting happens when it is set or read.
     */
    private String date;

    private String brand;

    /**
     * Starts as an empty Vehicle so the vehicle checks have an object to inspect. setVehicle can
     * still replace it with null, which is why checkVehicleDetails and checkVehicle test for null
     * before reading it.
     */
    private Vehicle vehicle = new Vehicle();

    /**
     * Has no default, so getClient returns null until setClient is called.
     */
    private Client client;

    private int kilometers;

    private int fuel;

    private String damages;

    private String notes;

    /**
     * Stored independently of step_id; nothing in this class keeps the two values in agreement.
     */
    private int current_step;

    private Date taken_date;

    private Date delivered_date;

    private String client_signature_photo;

    /**
     * checkSignature looks at this field first and falls back to client_signature_photo only when
     * this one is null or empty.
     */
    private String temp_client_signature_photo;

    /**
     * The four lists start empty so a newly built order can be appended to without a null check,
     * but their setters accept null and can remove that guarantee.
     */
    private ArrayList<VehicleAsset> assets = new ArrayList<>();

    private ArrayList<Photo> photos = new ArrayList<>();

    private ArrayList<Product> products = new ArrayList<>();

    private ArrayList<ServiceItem> services = new ArrayList<>();

    private Date invoice_date;

    /**
     * Stored counts, set separately from the assets and photos lists; nothing here recomputes them
     * from the list sizes, so they can differ from the actual number of entries.
     */
    private int total_assets;

    private int total_photos;

    private String bill_to;

    /**
     * The Double totals are boxed and start null, so unboxing one that was never set, for example
     * in arithmetic or when assigning it to a double, throws NullPointerException. getPercentage
     * is the only Double getter that substitutes 0.0.
     */
    private Double sub_total_g;

    private Double sub_total_e;

    private Double sub_total;

    private Double total;

    private int total_orders;

    private int client_id;

    private String client_name;

    private int step_id;

    private String status;

    private int sale_id;

    private int total_to_repair;

    private int total_end;

    private int total_observations;

    private Date created_at;

    private int status_id;

    private String pdf_url;

    private String client_phone;

    private String invoice_pdf_url;

    private String hash_key;

    private String short_url;

    /**
     * Both are int flags read through is_miles() and is_carwash(), which treat only the exact
     * value 1 as true.
     */
    private int is_miles;

    private int is_carwash;

    /**
     * Declared as a byte, so setGet_all_product needs a byte argument, and a caller holding the
     * value in an int variable must cast it.
     */
    private byte get_all_product;

    private String straightening_painting_image_hash;

    private String straightening_painting_url;

    private Double total_repair_price;

    private Double total_product_price;

    private String message;

    private int total_review;

    private Double discount;

    private int discount_type;

    private String name;

    private int quantity;

    /**
     * These figures sit beside total_service and total_product, but no accessor derives one from
     * another; each is stored exactly as set.
     */
    private Double sut_total_service;

    private Double sut_total_product;

    /**
     * Distinct from sub_total. Each has its own accessor pair, getSubtotal and getSub_total, so
     * setting one leaves the other unchanged.
     */
    private Double subtotal;

    private Double tax;

    private Double total_tax;

    private Double total_service;

    private Double total_product;

    private String company_name;

    private String boss_signature;

    private String client_invoice_signature;

    private String create_by_name;

    private String symbol;

    private int result;

    /**
     * Not initialised, unlike the four lists above, so getService_reparation_state returns null
     * until a list is set.
     */
    private ArrayList<ServiceReparationState> service_reparation_state;

    /**
     * Read as a boolean by is_assets_enable(), where only 1 counts as enabled.
     */
    private int is_assets_enable;
    private int temperature;
    private int order_number;

    private Date date_exoneration;
    private String  exoneration_registry;
    private String exoneration_order;
    /**
     * These link ids are plain ints that read 0 when never set. Nothing here distinguishes 0 from
     * an absent link.
     */
    private int from_proform_id;
    private int from_review_order_id;
    private int authorized_proform_id;
    private int authorized_review_id;
    /**
     * currency_id, currency_base_id and currency_exchange are stored side by side, but no
     * conversion between amounts is done in this class. currency_exchange is boxed and can be
     * null.
     */
    private int currency_id;
    private Double currency_exchange;
    private int currency_base_id;
    private int mechanic_default_id;
    /**
     * Given an explicit 0, the same as Java's default for an int, so a new order carries 0 until
     * setEconomic_activity_code_id runs.
     */
    private int economic_activity_code_id  = 0;
    private int document_type;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    /**
     * Substitutes a new Vehicle when the field is null but does not store it. Each such call
     * returns a different object, so edits made to it are not kept in the order; setVehicle is the
     * way to attach one.
     */
    public Vehicle getVehicle() {
        return vehicle == null ? new Vehicle() : vehicle;
    }

    public void setVehicle(Vehicle vehicle) {
        this.vehicle = vehicle;
    }

    public Client getClient() {
        return client;
    }

    public void setClient(Client client) {
        this.client = client;
    }

    public int getKilometers() {
        return kilometers;
    }

    public void setKilometers(int kilometers) {
        this.kilometers = kilometers;
    }

    public int getFuel() {
        return fuel;
    }

    public void setFuel(int fuel) {
        this.fuel = fuel;
    }

    public String getDamages() {
        return damages;
    }

    public void setDamages(String damages) {
        this.damages = damages;
    }

    public String getNotes() {
        return notes;
    }

    public void setNotes(String notes) {
        this.notes = notes;
    }

    public int getCurrent_step() {
        return current_step;
    }

    public void setCurrent_step(int current_step) {
        this.current_step = current_step;
    }

    /**
     * Returns the stored Date object itself, and setTaken_date keeps the caller's object. Calling
     * setTime on either reference therefore changes this order's value too, and the same holds for
     * every Date field here.
     */
    public Date getTaken_date() {
        return taken_date;
    }

    public void setTaken_date(Date taken_date) {
        this.taken_date = taken_date;
    }

    public Date getDelivered_date() {
        return delivered_date;
    }

    public void setDelivered_date(Date delivered_date) {
        this.delivered_date = delivered_date;
    }

    public String getClient_signature_photo() {
        return client_signature_photo;
    }

    public void setClient_signature_photo(String client_signature_photo) {
        this.client_signature_photo = client_signature_photo;
    }

    public String getTemp_client_signature_photo() {
        return temp_client_signature_photo;
    }

    public void setTemp_client_signature_photo(String temp_client_signature_photo) {
        this.temp_client_signature_photo = temp_client_signature_photo;
    }

    /**
     * Returns the live list rather than a copy, so adding to or removing from it changes this
     * order directly.
     */
    public ArrayList<VehicleAsset> getAssets() {
        return assets;
    }

    /**
     * Keeps the caller's list reference, so later edits the caller makes to that list show up in
     * the order. Passing null is accepted and replaces the empty default.
     */
    public void setAssets(ArrayList<VehicleAsset> assets) {
        this.assets = assets;
    }

    public ArrayList<Photo> getPhotos() {
        return photos;
    }

    public void setPhotos(ArrayList<Photo> photos) {
        this.photos = photos;
    }

    /**
     * Products and services follow the same rule as assets and photos: returned and stored by
     * reference, with no copy made.
     */
    public ArrayList<Product> getProducts() {
        return products;
    }

    public void setProducts(ArrayList<Product> products) {
        this.products = products;
    }

    public ArrayList<ServiceItem> getServices() {
        return services;
    }

    public void setServices(ArrayList<ServiceItem> services) {
        this.services = services;
    }

    public Date getInvoice_date() {
        return invoice_date;
    }

    public void setInvoice_date(Date invoice_date) {
        this.invoice_date = invoice_date;
    }

    public int getTotal_assets() {
        return total_assets;
    }

    public void setTotal_assets(int total_assets) {
        this.total_assets = total_assets;
    }

    public int getTotal_photos() {
        return total_photos;
    }

    public void setTotal_photos(int total_photos) {
        this.total_photos = total_photos;
    }

    public String getBill_to() {
        return bill_to;
    }

    public void setBill_to(String bill_to) {
        this.bill_to = bill_to;
    }



    /**
     * Stored as given; no code here applies discount_type to discount or derives discount_amount
     * from them.
     */
    public Double getDiscount() {
        return discount;
    }

    public void setDiscount(Double discount) {
        this.discount = discount;
    }

    public int getDiscount_type() {
        return discount_type;
    }

    public void setDiscount_type(int discount_type) {
        this.discount_type = discount_type;
    }

    public String getBoss_signature(){return boss_signature;}

    public void setBoss_signature(String boss_signature){this.boss_signature = boss_signature;}

    public String getClient_invoice_signature(){return client_invoice_signature;}

    public void setClient_invoice_signature(String client_invoice_signature){this.client_invoice_signature = client_invoice_signature;}

    public Double getSub_total_g() {
        return sub_total_g;
    }

    public void setSub_total_g(Double sub_total_g) {
        this.sub_total_g = sub_total_g;
    }

    public Double getSub_total_e() {
        return sub_total_e;
    }

    public void setSub_total_e(Double sub_total_e) {
        this.sub_total_e = sub_total_e;
    }

    public int getTotal_orders() {
        return total_orders;
    }

    public void setTotal_orders(int total_orders) {
        this.total_orders = total_orders;
    }

    /**
     * Chooses the rule by Config.COMPANY_TYPE_BIKE. Types 2 and 4 need only a non-zero brand id
     * and colour, while 1, 3, 5, 6 and any other value use the stricter checkVehicle. For example,
     * under type 4 a vehicle with brand 7, colour 3 and model 0 passes. The same vehicle fails
     * under type 1 because its model id is 0.
     */
    public boolean checkVehicleDetails() {
        switch (Config.COMPANY_TYPE_BIKE) {
            case 1:
            case 3:
            case 5:
            case 6:
                return checkVehicle();
            case 2:
            case 4:
                // Reads the field rather than getVehicle, so a vehicle set to null is caught here
                // and answered with false.
                if (vehicle == null)
                    return false;
                return (vehicle.getBrand_id() != 0 && vehicle.getColor() != 0);
            default:
                return checkVehicle();
        }
    }

    /**
     * Requires non-zero brand id, model id and year, and a plaque that differs from the empty
     * string. Both branches test the same four conditions, so the outcome is the same whatever
     * is_carwash holds.
     */
    private boolean checkVehicle() {
        if (vehicle == null)
            return false;
        else if (is_carwash()) {
            return (vehicle.getBrand_id() != 0 && vehicle.getModel_id() != 0 && !vehicle.getPlaque().equals("") && vehicle.getYear() != 0);
        } else
            return (vehicle.getBrand_id() != 0 && vehicle.getModel_id() != 0 && !vehicle.getPlaque().equals("") && vehicle.getYear() != 0);
    }

    /**
     * True when at least one of the two signature fields holds a non-empty string. For example,
     * temp null with stored "sig.png" gives true, and temp "" with stored "" gives false. A
     * non-empty temp value gives true without looking at the stored one.
     */
    public boolean checkSignature() {
        // The null test comes before equals in each condition, so an unset field never throws
        // here.
        if (temp_client_signature_photo == null || temp_client_signature_photo.equals("")) {
            if (client_signature_photo == null || client_signature_photo.equals(""))
                return false;
            else
                return true;
        }
        return true;
    }

    public String getPlaque() {
        return plaque;
    }

    public void setPlaque(String plaque) {
        this.plaque = plaque;
    }

    public String getBrand() {
        return brand;
    }

    public void setBrand(String brand) {
        this.brand = brand;
    }

    public int getClient_id() {
        return client_id;
    }

    public void setClient_id(int client_id) {
        this.client_id = client_id;
    }

    public String getClient_name() {
        return client_name;
    }

    public void setClient_name(String client_name) {
        this.client_name = client_name;
    }

    public int getStep_id() {
        return step_id;
    }

    public void setStep_id(int step_id) {
        this.step_id = step_id;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public int getSale_id() {
        return sale_id;
    }

    public void setSale_id(int sale_id) {
        this.sale_id = sale_id;
    }

    public int getTotal_to_repair() {
        return total_to_repair;
    }

    public void setTotal_to_repair(int total_to_repair) {
        this.total_to_repair = total_to_repair;
    }

    public int getTotal_end() {
        return total_end;
    }

    public void setTotal_end(int total_end) {
        this.total_end = total_end;
    }

    public int getTotal_observations() {
        return total_observations;
    }

    public void setTotal_observations(int total_observations) {
        this.total_observations = total_observations;
    }

    public Date getCreated_at() {
        return created_at;
    }

    public void setCreated_at(Date created_at) {
        this.created_at = created_at;
    }

    public int getStatus_id() {
        return status_id;
    }

    public void setStatus_id(int status_id) {
        this.status_id = status_id;
    }

    public String getPdf_url() {
        return pdf_url;
    }

    public void setPdf_url(String pdf_url) {
        this.pdf_url = pdf_url;
    }

    public String getClient_phone() {
        return client_phone;
    }

    public void setClient_phone(String client_phone) {
        this.client_phone = client_phone;
    }

    public String getInvoice_pdf_url() {
        return invoice_pdf_url;
    }

    public void setInvoice_pdf_url(String invoice_pdf_url) {
        this.invoice_pdf_url = invoice_pdf_url;
    }

    public String getHash_key() {
        return hash_key;
    }

    public void setHash_key(String hash_key) {
        this.hash_key = hash_key;
    }

    public String getShort_url() {
        return short_url;
    }

    public void setShort_url(String short_url) {
        this.short_url = short_url;
    }

    /**
     * Raw int accessors; is_miles() gives the boolean view of the same field.
     */
    public int getIs_miles() {
        return is_miles;
    }

    public void setIs_miles(int is_miles) {
        this.is_miles = is_miles;
    }

    public int getIs_carwash() {
        return is_carwash;
    }

    public void setIs_carwash(int is_carwash) {
        this.is_carwash = is_carwash;
    }

    public byte getGet_all_product() {
        return get_all_product;
    }

    public void setGet_all_product(byte get_all_product) {
        this.get_all_product = get_all_product;
    }

    public String getStraightening_painting_image_hash() {
        return straightening_painting_image_hash;
    }

    public void setStraightening_painting_image_hash(String straightening_painting_image_hash) {
        this.straightening_painting_image_hash = straightening_painting_image_hash;
    }

    public String getStraightening_painting_url() {
        return straightening_painting_url;
    }

    public void setStraightening_painting_url(String straightening_painting_url) {
        this.straightening_painting_url = straightening_painting_url;
    }

    public Double getTotal_repair_price() {
        return total_repair_price;
    }

    public void setTotal_repair_price(Double total_repair_price) {
        this.total_repair_price = total_repair_price;
    }

    public Double getTotal_product_price() {
        return total_product_price;
    }

    public void setTotal_product_price(Double total_product_price) {
        this.total_product_price = total_product_price;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public int getTotal_review() {
        return total_review;
    }

    public void setTotal_review(int total_review) {
        this.total_review = total_review;
    }

    public Double getTotal() {
        return total;
    }

    public void setTotal(Double total) {
        this.total = total;
    }

    public Double getSub_total() {
        return sub_total;
    }

    public void setSub_total(Double sub_total) {
        this.sub_total = sub_total;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getQuantity() {
        return quantity;
    }

    public void setQuantity(int quantity) {
        this.quantity = quantity;
    }

    public Double getSut_total_service() {
        return sut_total_service;
    }

    public void setSut_total_service(Double sut_total_service) {
        this.sut_total_service = sut_total_service;
    }

    public Double getSut_total_product() {
        return sut_total_product;
    }

    public void setSut_total_product(Double sut_total_product) {
        this.sut_total_product = sut_total_product;
    }

    public Double getTotal_service() {
        return total_service;
    }

    public void setTotal_service(Double total_service) {
        this.total_service = total_service;
    }

    public Double getTotal_product() {
        return total_product;
    }

    public void setTotal_product(Double total_product) {
        this.total_product = total_product;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public int getResult() {
        return result;
    }

    public void setResult(int result) {
        this.result = result;
    }

    public int getIs_assets_enable() {
        return is_assets_enable;
    }

    public void setIs_assets_enable(int is_assets_enable) {
        this.is_assets_enable = is_assets_enable;
    }

    /**
     * Only the exact value 1 is true; 0, 2 or -1 all give false.
     */
    public boolean is_assets_enable(){
        return is_assets_enable == 1;
    }

    public int getTemperature() {
        return temperature;
    }

    public void setTemperature(int temperature) {
        this.temperature = temperature;
    }

    /**
     * Uses the same exact-1 rule as is_assets_enable().
     */
    public boolean is_miles(){
        return is_miles == 1;
    }

    public ArrayList<ServiceReparationState> getService_reparation_state() {
        return service_reparation_state;
    }

    public void setService_reparation_state(ArrayList<ServiceReparationState> service_reparation_state) {
        this.service_reparation_state = service_reparation_state;
    }

    /**
     * Uses the same exact-1 rule; checkVehicle consults this flag.
     */
    public boolean is_carwash(){
        return is_carwash == 1;
    }

    public int getOrder_number() {
        return order_number;
    }

    public void setOrder_number(int order_number) {
        this.order_number = order_number;
    }

    public int getFrom_proform_id() {
        return from_proform_id;
    }

    public void setFrom_proform_id(int from_proform_id) {
        this.from_proform_id = from_proform_id;
    }

    public int getFrom_review_order_id() {
        return from_review_order_id;
    }

    public void setFrom_review_order_id(int from_review_order_id) {
        this.from_review_order_id = from_review_order_id;
    }

    public int getAuthorized_proform_id() {
        return authorized_proform_id;
    }

    public void setAuthorized_proform_id(int authorized_proform_id) {
        this.authorized_proform_id = authorized_proform_id;
    }

    public int getMechanic_default_id() {
        return mechanic_default_id;
    }

    public void setMechanic_default_id(int mechanic_default_id) {
        this.mechanic_default_id = mechanic_default_id;
    }

    public int getAuthorized_review_id() {
        return authorized_review_id;
    }

    public void setAuthorized_review_id(int authorized_review_id) {
        this.authorized_review_id = authorized_review_id;
    }

    public int getCurrency_id() {
        return currency_id;
    }

    public void setCurrency_id(int currency_id) {
        this.currency_id = currency_id;
    }

    public Double getCurrency_exchange() {
        return currency_exchange;
    }

    public void setCurrency_exchange(Double currency_exchange) {
        this.currency_exchange = currency_exchange;
    }

    public int getCurrency_base_id() {
        return currency_base_id;
    }

    public void setCurrency_base_id(int currency_base_id) {
        this.currency_base_id = currency_base_id;
    }

    public String getSymbol() {
        return symbol;
    }

    public void setSymbol(String symbol) {
        this.symbol = symbol;
    }

    public String getCreate_by_name() {
        return create_by_name;
    }

    public void setCreate_by_name(String create_by_name) {
        this.create_by_name = create_by_name;
    }


    public Double getTax() {
        return tax;
    }

    public void setTax(Double tax) {
        this.tax = tax;
    }

    /**
     * invoice_items is declared near the end of the class with no initial value, so this returns
     * null until setInvoice_items runs. It is returned by reference like the other lists.
     */
    public ArrayList<InvoiceItem> getInvoice_items() {
        return invoice_items;
    }

    public void setInvoice_items(ArrayList<InvoiceItem> invoice_items) {
        this.invoice_items = invoice_items;
    }

    public int getPayment_type() {
        return payment_type;
    }

    public void setPayment_type(int payment_type) {
        this.payment_type = payment_type;
    }

    public Double getPayment() {
        return payment;
    }

    public void setPayment(Double payment) {
        this.payment = payment;
    }

    public Double getSubtotal() {
        return subtotal;
    }

    public void setSubtotal(Double subtotal) {
        this.subtotal = subtotal;
    }

    public Double getTotal_tax() {
        return total_tax;
    }

    public void setTotal_tax(Double total_tax) {
        this.total_tax = total_tax;
    }

    /**
     * Each payed_with_ flag and its amount_ field are set independently. Nothing here checks that
     * a flag of 1 has a matching amount or that the amounts add up to total.
     */
    public int getPayed_with_card() {
        return payed_with_card;
    }

    public void setPayed_with_card(int payed_with_card) {
        this.payed_with_card = payed_with_card;
    }

    public int getPayed_with_cash() {
        return payed_with_cash;
    }

    public void setPayed_with_cash(int payed_with_cash) {
        this.payed_with_cash = payed_with_cash;
    }

    public int getPayed_with_transfer() {
        return payed_with_transfer;
    }

    public void setPayed_with_transfer(int payed_with_transfer) {
        this.payed_with_transfer = payed_with_transfer;
    }

    public int getPayed_with_check() {
        return payed_with_check;
    }

    public void setPayed_with_check(int payed_with_check) {
        this.payed_with_check = payed_with_check;
    }

    public Double getAmount_card() {
        return amount_card;
    }

    public void setAmount_card(Double amount_card) {
        this.amount_card = amount_card;
    }

    public Double getAmount_cash() {
        return amount_cash;
    }

    public void setAmount_cash(Double amount_cash) {
        this.amount_cash = amount_cash;
    }

    public Double getAmount_transfer() {
        return amount_transfer;
    }

    public void setAmount_transfer(Double amount_transfer) {
        this.amount_transfer = amount_transfer;
    }

    public Double getAmount_check() {
        return amount_check;
    }

    public void setAmount_check(Double amount_check) {
        this.amount_check = amount_check;
    }

    public int getCash_id() {
        return cash_id;
    }

    public void setCash_id(int cash_id) {
        this.cash_id = cash_id;
    }

    public int getSend_feedback() {
        return send_feedback;
    }

    public void setSend_feedback(int send_feedback) {
        this.send_feedback = send_feedback;
    }

    public String getEnd_date_payment_credit() {
        return end_date_payment_credit;
    }

    public void setEnd_date_payment_credit(String end_date_payment_credit) {
        this.end_date_payment_credit = end_date_payment_credit;
    }

    public String getReference_card_number() {
        return reference_card_number;
    }

    public void setReference_card_number(String reference_card_number) {
        this.reference_card_number = reference_card_number;
    }

    public String getReference_transfer_number() {
        return reference_transfer_number;
    }

    public void setReference_transfer_number(String reference_transfer_number) {
        this.reference_transfer_number = reference_transfer_number;
    }

    public String getReference_check_number() {
        return reference_check_number;
    }

    public void setReference_check_number(String reference_check_number) {
        this.reference_check_number = reference_check_number;
    }

    public int getElectronic_bill_type() {
        return electronic_bill_type;
    }

    public void setElectronic_bill_type(int electronic_bill_type) {
        this.electronic_bill_type = electronic_bill_type;
    }

    /**
     * apply_exoneration has no boolean helper, unlike is_carwash, so callers compare the raw int
     * themselves.
     */
    public int getApply_exoneration() {
        return apply_exoneration;
    }

    public void setApply_exoneration(int apply_exoneration) {
        this.apply_exoneration = apply_exoneration;
    }

    public String getExoneration_order() {
        return exoneration_order;
    }

    public void setExoneration_order(String exoneration_order) {
        this.exoneration_order = exoneration_order;
    }

    public String getExoneration_registry() {
        return exoneration_registry;
    }

    public void setExoneration_registry(String exoneration_registry) {
        this.exoneration_registry = exoneration_registry;
    }

    public int getEconomic_activity_code_id() {
        return economic_activity_code_id;
    }

    public void setEconomic_activity_code_id(int economic_activity_code_id) {
        this.economic_activity_code_id = economic_activity_code_id;
    }

    public int getDocument_type() {
        return document_type;
    }

    public void setDocument_type(int document_type) {
        this.document_type = document_type;
    }

    public Date getDate_exoneration() {
        return date_exoneration;
    }

    public void setDate_exoneration(Date date_exoneration) {
        this.date_exoneration = date_exoneration;
    }

    public String getCompany_name() {
        return company_name;
    }

    public void setCompany_name(String company_name) {
        this.company_name = company_name;
    }

    /**
     * Returns 0.0 whenever Utility.IS_EMPTY_OR_NULL(percentage) is true, so callers get a usable
     * number even before setPercentage runs. The other Double getters can return null.
     */
    public Double getPercentage() {
        return Utility.IS_EMPTY_OR_NULL(percentage) ? 0.0: percentage;
    }

    public void setPercentage(Double percentage) {
        this.percentage = percentage;
    }

    /**
     * The exonerated total is stored as given and is not computed from percentage or any other
     * total.
     */
    public void setTotal_exonerate(Double total_exonerate){
        this.total_exonerate = total_exonerate;
    }

    public Double getTotal_exonerate(){
        return this.total_exonerate;
    }

    public Double getDiscount_amount() {
        return discount_amount;
    }

    public void setDiscount_amount(Double discount_amount) {
        this.discount_amount = discount_amount;
    }

    /**
     * The DragItem position is fixed at 0 because the class keeps no column or item index. The two
     * index setters store nothing, so anything reading these gets 0 back whatever it set.
     */
    @Override
    public int getColumnIndex() {
        return 0;
    }

    @Override
    public void setColumnIndex(int index) {

    }

    /**
     * Returns the same fixed 0 for the item index.
     */
    @Override
    public int getItemIndex() {
        return 0;
    }

    @Override
    public void setItemIndex(int index) {

    }


    /**
     * These fields are declared after the methods. Java allows that, and the accessors above
     * already use them.
     */
    private String reference_card_number;

    private String reference_transfer_number;

    private String reference_check_number;

    /* INVOICE ITEMS FIELDS */
    private ArrayList<InvoiceItem> invoice_items;

    /**
     * Held as text rather than a Date, so no date format is checked when it is set.
     */
    private String end_date_payment_credit;

    private int payment_type;

    private Double payment;

    private int electronic_bill_type;

    /**
     * An int flag with only a raw accessor pair; like the other payment ints it reads 0 until set.
     */
    private int apply_exoneration;

    private int payed_with_card;

    private int payed_with_check;

    private int payed_with_cash;

    private int payed_with_transfer;

    private int cash_id;

    private int send_feedback;

    private Double amount_card;

    private Double amount_cash;

    private Double amount_transfer;

    private Double amount_check;

    private Double total_exonerate;

    /**
     * The only Double backed by a null-safe getter; see getPercentage.
     */
    private Double percentage;

    private Double discount_amount;

}
