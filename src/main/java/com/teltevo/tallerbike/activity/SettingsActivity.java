/*
 * Builds the settings menu screen: each card opens a separate settings screen, and onCreate
 * decides which cards stay visible. Cards are pruned in three passes, in order. First a hard-coded
 * entity type picks the bike or motorcycle labels and icons and hides some cards. Next the company
 * module and the user's currency permission hide two more. Last, an optional OPTION extra from the
 * launching intent hides either the general group or the service group. Every pass only sets GONE,
 * so a card hidden by an earlier pass stays hidden. onClick maps each card id to an intent,
 * passing service type, title resource or step kind as extras.
 */
package com.teltevo.tallerbike.activity;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;

import com.teltevo.tallerbike.R;
import com.teltevo.tallerbike.application.GlobalContext;
import com.teltevo.tallerbike.utility.ConnectivityUtility;
import com.teltevo.tallerbike.utility.PermissionUser;
import com.teltevo.tallerbike.utility.Utility;

/**
 * Acts as the single click listener for every card, so onClick dispatches on the id of the tapped
 * view.
 */
public class SettingsActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * Cards that open the individual settings screens; each is bound in onCreate and registered
     * with this activity as its click listener.
     */
    private CardView cv_setting;
    private CardView cv_ivoice;
    private CardView cv_repair_service;
    private CardView cv_painting_service;
    private CardView cv_review_service;
    private CardView cv_car_wash_service;
    private CardView cv_painting_service_item;
    private CardView cv_car_brand;
    private CardView cv_terms_and_conditions;
    private CardView cv_repairt_order_step;
    private CardView cv_carwash_step;
    private CardView cv_currency_format;
    private CardView cv_printer;
    private CardView cv_currency;

    /**
     * Section headers and labels; tv_title, tv_step and tv_repair_service get entity-specific text
     * or icons, while tv_general, tv_step and tv_service are hidden together with their card
     * groups.
     */
    private TextView tv_version_name;
    private TextView tv_title;
    private TextView tv_step;
    private TextView tv_repair_service;
    private TextView tv_service;
    private TextView tv_general;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        // getSupportActionBar is non-null here only because setSupportActionBar ran just before;
        // the up arrow arrives as android.R.id.home in onOptionsItemSelected.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        cv_setting = (CardView) findViewById(R.id.cv_setting);
        cv_ivoice = (CardView) findViewById(R.id.cv_ivoice);
        cv_repair_service = (CardView) findViewById(R.id.cv_repair_service);
        cv_painting_service = (CardView) findViewById(R.id.cv_painting_service);
        cv_review_service = (CardView) findViewById(R.id.cv_review_service);
        cv_car_wash_service = (CardView) findViewById(R.id.cv_car_wash_service);
        cv_painting_service_item = (CardView) findViewById(R.id.cv_painting_service_item);
        cv_terms_and_conditions = (CardView) findViewById(R.id.cv_terms_and_conditions);
        cv_repairt_order_step = (CardView) findViewById(R.id.cv_repairt_order_step);
        cv_currency_format = (CardView) findViewById(R.id.cv_currency_format);
        cv_carwash_step = (CardView) findViewById(R.id.cv_carwash_step);
        cv_printer = (CardView) findViewById(R.id.cv_printer);
        cv_currency = (CardView) findViewById(R.id.cv_currency);

        tv_version_name = (TextView) findViewById(R.id.tv_version_name);
        tv_title = (TextView) findViewById(R.id.tv_title);
        tv_step = (TextView) findViewById(R.id.tv_step);
        tv_repair_service = (TextView) findViewById(R.id.tv_repair_service);
        cv_car_brand = (CardView) findViewById(R.id.cv_car_brand);
        tv_service = (TextView) findViewById(R.id.tv_service);
        tv_general = (TextView) findViewById(R.id.tv_general);

        // Adding a card takes three steps that must match: bind it above, register it here, and
        // add its id as a case in onClick, or a tap does nothing.
        cv_setting.setOnClickListener(this);
        cv_ivoice.setOnClickListener(this);
        cv_repair_service.setOnClickListener(this);
        cv_painting_service.setOnClickListener(this);
        cv_review_service.setOnClickListener(this);
        cv_car_wash_service.setOnClickListener(this);
        cv_painting_service_item.setOnClickListener(this);
        cv_terms_and_conditions.setOnClickListener(this);
        cv_repairt_order_step.setOnClickListener(this);
        cv_carwash_step.setOnClickListener(this);
        cv_currency_format.setOnClickListener(this);
        cv_printer.setOnClickListener(this);
        cv_currency.setOnClickListener(this);
        cv_car_brand.setOnClickListener(this);

        // type_entity is set to 2, so the case 2 branch runs: it hides the car wash step and car
        // wash service cards and swaps in the bicycle icon and the bike reception strings.
        int type_entity = 2;
        // LOGIC to remove part of the views
        switch (type_entity){
            case 2:
                cv_carwash_step.setVisibility(View.GONE);
                cv_car_wash_service.setVisibility(View.GONE);
                // setCompoundDrawables draws a drawable at the bounds it already has, so the
                // bounds are set to the intrinsic size first; without this the icon would have
                // zero size.
                Drawable drawable = getResources().getDrawable(R.drawable.ic_bicycle_gray);
                drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
                tv_title.setText(R.string.bike_reception_setting);
                tv_title.setCompoundDrawables(drawable, null, null, null);
                tv_step.setText(R.string.bike_reception);
                // The same Drawable instance is shared by tv_title and tv_repair_service, and both
                // draw it at the bounds set above.
                tv_repair_service.setCompoundDrawables(drawable, null, null, null);
                break;
            // Types 3, 4 and 6 call hiddenLayout, which also hides the painting and review cards;
            // 4 and 6 then apply the bicycle or motorcycle icon and title the way cases 2 and 5
            // do.
            case 3:
                hiddenLayout();
                break;
            case 4:
                hiddenLayout();
                Drawable drawableB = getResources().getDrawable(R.drawable.ic_bicycle_gray);
                drawableB.setBounds(0, 0, drawableB.getIntrinsicWidth(), drawableB.getIntrinsicHeight());
                tv_title.setText(R.string.bike_reception_setting);
                tv_title.setCompoundDrawables(drawableB, null, null, null);
                tv_step.setText(R.string.bike_reception);
                tv_repair_service.setCompoundDrawables(drawableB, null, null, null);
                break;
            case 5:
                Drawable drawableM = getResources().getDrawable(R.drawable.ic_moto_gray);
                drawableM.setBounds(0, 0, drawableM.getIntrinsicWidth(), drawableM.getIntrinsicHeight());
                tv_title.setText(R.string.motorcycle_reception_setting);
                tv_title.setCompoundDrawables(drawableM, null, null, null);
                // The motorcycle types keep the bike_reception step label; only the title string
                // and icon differ from the bicycle cases.
                tv_step.setText(R.string.bike_reception);
                tv_repair_service.setCompoundDrawables(drawableM, null, null, null);
                break;
            case 6:
                hiddenLayout();
                Drawable drawableC = getResources().getDrawable(R.drawable.ic_moto_gray);
                drawableC.setBounds(0, 0, drawableC.getIntrinsicWidth(), drawableC.getIntrinsicHeight());
                tv_title.setText(R.string.motorcycle_reception_setting);
                tv_title.setCompoundDrawables(drawableC, null, null, null);
                tv_step.setText(R.string.bike_reception);
                tv_repair_service.setCompoundDrawables(drawableC, null, null, null);
                break;
            default:
                break;
        }
        // The painting card also depends on company module 2 being enabled; since this runs after
        // the entity switch, either condition alone is enough to hide it.
        if(!GlobalContext.getInstance().getCompany().isModule(2))
            cv_painting_service.setVisibility(View.GONE);
        // The currency card needs the seeccurrency permission; the OPTION handling below can hide
        // it as well.
        if (!PermissionUser.isPermission("seeccurrency"))
            cv_currency.setVisibility(View.GONE);
        //Check if options must be hide
        Bundle bundle = getIntent().getExtras();
        // Without extras, every card left by the checks above stays visible. bundle.getInt returns
        // 0 for a missing OPTION key, which matches no resource id, so nothing more is hidden.
        if(bundle != null){
            int option = bundle.getInt("OPTION");
            switch (option){
                // Opened from the item_setting menu entry: the general and step groups are hidden,
                // so only the service cards, currency format and brand cards can remain.
                case R.id.item_setting:
                    cv_setting.setVisibility(View.GONE);
                    cv_ivoice.setVisibility(View.GONE);
                    cv_printer.setVisibility(View.GONE);
                    cv_currency.setVisibility(View.GONE);
                    cv_terms_and_conditions.setVisibility(View.GONE);
                    cv_repairt_order_step.setVisibility(View.GONE);
                    cv_carwash_step.setVisibility(View.GONE);
                    tv_general.setVisibility(View.GONE);
                    tv_step.setVisibility(View.GONE);
                    break;
                // Opened from btn_settings: the service group and its header are hidden, the
                // reverse split of the case above; the brand card is hidden in neither case.
                case R.id.btn_settings:
                    cv_repair_service.setVisibility(View.GONE);
                    cv_painting_service.setVisibility(View.GONE);
                    cv_review_service.setVisibility(View.GONE);
                    cv_car_wash_service.setVisibility(View.GONE);
                    cv_painting_service_item.setVisibility(View.GONE);
                    tv_service.setVisibility(View.GONE);
                    break;
            }
        }

        // Shows the app version name returned by Utility.GET_VERSION_NAME.
        tv_version_name.setText(Utility.GET_VERSION_NAME(this));
    }

    /**
     * Hides the car wash, painting and review cards in one step for entity types 3, 4 and 6; it
     * never makes anything visible again.
     */
    private void hiddenLayout() {
        cv_carwash_step.setVisibility(View.GONE);
        cv_car_wash_service.setVisibility(View.GONE);
        cv_painting_service.setVisibility(View.GONE);
        cv_review_service.setVisibility(View.GONE);
    }

    /**
     * Evento que se ejecuta cuando la actividad vuelve a tener interaccion con el usuario
     */
    @Override
    protected void onResume() {
        // On each resume this activity becomes the one ConnectivityUtility reports to and its
        // receiver is registered; onDestroy unregisters it.
        super.onResume();
        ConnectivityUtility.setFragmentActivity(this);
        ConnectivityUtility.registerReceiver(this);
    }

    /**
     * Evento que se produce cuando la actividad se destruye
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        ConnectivityUtility.unregisterReceiver(this);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar up arrow closes the screen; super is still called afterwards and its result
        // is returned for every item.
        int id = item.getItemId();
        if(id == android.R.id.home)
            finish();
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onClick(View v) {
        // Dispatches on the tapped card's id; an id with no case here is ignored.
        switch (v.getId()){
            case R.id.cv_car_brand:
                startActivity(new Intent(this, BrandActivity.class));
                break;
            // Example: the car wash card sends service type 4 with the admin_carwash_services
            // title to ServiceActivity.
            case R.id.cv_car_wash_service:
                // Service types used from this screen are 1 for repair, 2 for painting service
                // items, 3 for review and 4 for car wash.
                startServiceActivity(4, R.string.admin_carwash_services);
                break;
            case R.id.cv_carwash_step:
                // STEP CAR WASH
                startStepActivity(1);
                break;
            case R.id.cv_currency:
                // CURRENCY ACTIVITY
                startActivity(new Intent(SettingsActivity.this, CurrencyActivity.class));
                break;
            case R.id.cv_currency_format:
                // CURRENCY FORMAT
                startActivity(new Intent(this, CurrencyFormatActivity.class));
                break;
            case R.id.cv_ivoice:
                startActivity(new Intent(this, InvoiceSettingActivity.class));
                break;
            case R.id.cv_painting_service:
                startStraighteningPaintingSettingActivity();
                break;
            case R.id.cv_painting_service_item:
                // Type 2 with the painting item title opens the same ServiceActivity as repair and
                // review; only the type and title extras tell the cases apart.
                startServiceActivity(2, R.string.painting_service_item);
                break;
            case R.id.cv_printer:
                startActivity(new Intent(this, PrinterListActivity.class));
                break;
            case R.id.cv_repair_service:
                startServiceActivity(1, R.string.admin_repair_services);
                break;
            case R.id.cv_repairt_order_step:
                // STEP REPAIR
                startStepActivity(0);
                break;
            case R.id.cv_review_service:
                startServiceActivity(3, R.string.admin_services_review);
                break;
            case R.id.cv_setting:
                startActivity(new Intent(this, SettingGeneralActivity.class));
                break;
            case R.id.cv_terms_and_conditions:
                startTermsConditionsProformActivity();
                break;
        }
    }

    /**
     * Metodo que sirve para abrir ServiceActivity segun el tipo de servicio
     * @param type tipo de servicio
     * @param titleResources recurso del titulo
     */
    private void startServiceActivity(int type, int titleResources){
        // The title travels as a string resource id under the key title, not as text, so the
        // receiving screen must resolve it.
        Bundle bundle = new Bundle();
        bundle.putInt("service_type", type);
        bundle.putInt("title", titleResources);
        Intent intent = new Intent(this, ServiceActivity.class);
        intent.putExtras(bundle);
        startActivity(intent);
    }

    /**
     * Metodo que sirve para abrir la configuracion de enderezado y pintura
     */
    private void startStraighteningPaintingSettingActivity(){
        // Uses service type 2, like the painting item list, and adds OPTION as a byte extra, so a
        // reader must fetch it with getByte; getInt returns its default for a byte value.
        Bundle bundle = new Bundle();
        bundle.putInt("service_type", 2);
        bundle.putByte("OPTION", (byte) 12);
        Intent intent = new Intent(this, StraighteningPaintingActivity.class);
        intent.putExtras(bundle);
        startActivity(intent);
    }

    /**
     * Metodo que sirve para abrir los terminos y condiciones
     */
    private void startTermsConditionsProformActivity(){
        startActivity(new Intent(this, TermsConditionsProformActivity.class));
    }

    /**
     * Metodo que sirve para abrir la configuracion de los pasos
     * @param is_carwash 1 para lavado, 0 para orden de reparacion
     */
    private void startStepActivity(int is_carwash){
        // The step kind is sent as an int under is_carwash: 1 from the car wash card, 0 from the
        // repair order card.
        Bundle bundle = new Bundle();
        bundle.putInt("is_carwash", is_carwash);
        Intent intent = new Intent(this, StepActivity.class);
        intent.putExtras(bundle);
        startActivity(intent);
    }

}
