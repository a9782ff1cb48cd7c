/*
 * Retrofit declarations for subscribing a contact, checking app versions, searching companies and
 * reading or adding purchase registrations. Each method returns a Call that the caller must
 * execute or enqueue. Every request is a POST, and all but one send their arguments as URL query
 * parameters.
 */
package com.teltevo.tallerbike.api.io;

import com.teltevo.tallerbike.model.Purchase;
import com.teltevo.tallerbike.model.company.CompanyResult;
import com.teltevo.tallerbike.model.notification.NotificationResult;
import com.teltevo.tallerbike.model.setting.VersionControl;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.POST;
import retrofit2.http.Query;

public interface ApiDesignSoft {

    /**
     * Retrofit leaves a query parameter off the URL when its value is null, so a null email, phone
     * or name is simply omitted.
     */
    @POST("landingpage/subcripcion")
    Call<Integer> addSubscribe(@Query("email") String email,
                               @Query("phone") String phone,
                               @Query("name") String name,
                               @Query("product_id") int product_id);

    @POST("api/v2/version/get_version")
    Call<VersionControl> getVersionControl(@Query("version_name") String version_name,
                                      @Query("slug") String slug,
                                      @Query("operative_system_id") int operative_system_id);

    @POST("api/v2/company/get_company")
    Call<CompanyResult> getCompany(@Query("keyword") String keyword,
                                   @Query("country_id") int country_id,
                                   @Query("page") int page,
                                   @Query("items_per_page") int items_per_page);


    /**
     * The int argument goes out as the os query parameter, whatever its Java name.
     */
    @POST("api/v2/version/search_control_version")
    Call<NotificationResult> getControlVersion(@Query("slug") String slug,
                                               @Query("os") int slug2);

    @POST("api/v2/register/get_register_by_android_id")
    Call<Purchase> getRegisterByAndroidId(@Query("android_id") String android_id);

    /**
     * The Purchase is written as the request body, and the Integer reply is read, by whichever
     * converter the Retrofit instance was built with.
     */
    @POST("api/v2/register/add_register")
    Call<Integer> addPurchaseRegistration(@Body Purchase purchase);

}
