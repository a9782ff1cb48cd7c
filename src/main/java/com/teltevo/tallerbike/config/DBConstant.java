package com.teltevo.tallerbike.config;

/**
 * The type Db constant.
 */
public final class DBConstant {

    /**
     * The constant STATUS_TABLE.
     */
    public static final String STATUS_TABLE = "status";
    /**
     * The constant STATUS_ID.
     */
    public static final String STATUS_ID = "id";
    /**
     * The constant STATUS_TYPE_ID.
     */
    public static final String STATUS_TYPE_ID = "type_id";
    /**
     * The constant STATUS_NAME.
     */
    public static final String STATUS_NAME = "name";
    /**
     * The constant STATUS_PHOTO_URL.
     */
    public static final String STATUS_PHOTO_URL = "photo_url";
    /**
     * The constant STATUS_VALUE.
     */
    public static final String STATUS_VALUE = "value";

    /**
     * The constant STYLE_TABLE.
     */
    public static final String STYLE_TABLE = "style";
    /**
     * The constant STYLE_ID.
     */
    public static final String STYLE_ID = "id";
    /**
     * The constant STYLE_NAME.
     */
    public static final String STYLE_NAME = "name";
    /**
     * The constant STYLE_PHOTO_URL.
     */
    public static final String STYLE_PHOTO_URL = "photo_url";

    /**
     * The constant MODEL_TABLE.
     */
    public static final String MODEL_TABLE = "model";
    /**
     * The constant MODEL_ID.
     */
    public static final String MODEL_ID = "id";
    /**
     * The constant MODEL_BRAND_ID.
     */
    public static final String MODEL_BRAND_ID = "brand_id";
    /**
     * The constant MODEL_STYLE_ID.
     */
    public static final String MODEL_STYLE_ID = "style_id";
    /**
     * The constant MODEL_NAME.
     */
    public static final String MODEL_NAME = "name";

    /**
     * The constant BRAND_TABLE.
     */
    public static final String BRAND_TABLE = "brand";
    /**
     * The constant BRAND_ID.
     */
    public static final String BRAND_ID = "id";
    /**
     * The constant BRAND_PHOTO_URL.
     */
    public static final String BRAND_PHOTO_URL = "photo_url";
    /**
     * The constant BRAND_NAME.
     */
    public static final String BRAND_NAME = "name";

    /**
     * The constant ASSET_TABLE.
     */
    public static final String ASSET_TABLE = "asset";
    /**
     * The constant ASSET_ID.
     */
    public static final String ASSET_ID = "id";
    /**
     * The constant ASSET_NAME.
     */
    public static final String ASSET_NAME = "name";
    /**
     * Column name within ASSET_TABLE. The same literal "status" is also STATUS_TABLE, and "id",
     * "name" and "photo_url" repeat across tables. These names only identify a column when paired
     * with their table, so a query that joins these tables must qualify them.
     */
    public static final String ASSET_STATUS = "status";

    /**
     * The constant SERVICE_TABLE.
     */
    public static final String SERVICE_TABLE = "service";
    /**
     * The constant SERVICE_ID.
     */
    public static final String SERVICE_ID = "id";
    /**
     * The constant SERVICE_NAME.
     */
    public static final String SERVICE_NAME = "name";

    /**
     * The constant SERVICE_ITEM_TABLE.
     */
    public static final String SERVICE_ITEM_TABLE = "service_item";
    /**
     * The constant SERVICE_ITEM_ID.
     */
    public static final String SERVICE_ITEM_ID = "id";
    /**
     * The constant SERVICE_ITEM_SERVICE_ID.
     */
    public static final String SERVICE_ITEM_SERVICE_ID = "service_id";
    /**
     * The constant SERVICE_ITEM_NAME.
     */
    public static final String SERVICE_ITEM_NAME = "name";

    /**
     * The constant SERVICE_PRICE_TABLE.
     */
    public static final String SERVICE_PRICE_TABLE = "service_price";
    /**
     * The constant SERVICE_PRICE_ID.
     */
    public static final String SERVICE_PRICE_ID = "id";
    /**
     * The constant SERVICE_PRICE_SERVICE_ID.
     */
    public static final String SERVICE_PRICE_SERVICE_ID = "service_item_id";
    /**
     * The constant SERVICE_PRICE_PRICE.
     */
    public static final String SERVICE_PRICE_PRICE = "price";

    /**
     * The constant COMPANY_TABLE.
     */
    public static final String COMPANY_TABLE = "company";
    /**
     * The constant COMPANY_ID.
     */
    public static final String COMPANY_ID = "id";
    /**
     * The constant COMPANY_PHOTO_URL.
     */
    public static final String COMPANY_PHOTO_URL = "photo_url";
    /**
     * The constant COMPANY_NAME.
     */
    public static final String COMPANY_NAME = "name";
    /**
     * The constant COMPANY_IVA.
     */
    public static final String COMPANY_IVA = "iva";
    /**
     * The constant COMPANY_LOCAL_CURRENCY.
     */
    public static final String COMPANY_LOCAL_CURRENCY = "local_currency";
    /**
     * The constant COMPANY_LOCAL_CURRENCY_ID.
     */
    public static final String COMPANY_LOCAL_CURRENCY_ID = "local_currency_id";
    /**
     * The constant COMPANY_MAIN_PHONE.
     */
    public static final String COMPANY_MAIN_PHONE = "main_phone";
    /**
     * The constant COMPANY_SECOND_PHONE.
     */
    public static final String COMPANY_SECOND_PHONE = "second_phone";
    /**
     * The constant COMPANY_CELL_PHONE.
     */
    public static final String COMPANY_CELL_PHONE = "cell_phone";
    /**
     * The constant COMPANY_EMAIL.
     */
    public static final String COMPANY_EMAIL = "email";
    /**
     * The constant COMPANY_ADDRESS.
     */
    public static final String COMPANY_ADDRESS = "address";
    /**
     * The constant COMPANY_APPLY_IVA.
     */
    public static final String COMPANY_APPLY_IVA = "apply_iva";
    /**
     * The constant COMPANY_SHORT_NAME.
     */
    public static final String COMPANY_SHORT_NAME = "short_name";
    /**
     * The constant COMPANY_CED_JURIDICAL.
     */
    public static final String COMPANY_CED_JURIDICAL = "CED_JURIDICAL";
}
