/*
 * Lets the user choose how many decimals to show (0 to 4) and which characters separate thousands
 * and decimals, and previews the result on a fixed sample number. The starting values come from
 * the company's currency format in GlobalContext. Every change calls getDecimalFormatNumber, which
 * writes a new CurrencyFormat back to that company and reconfigures PatternFormatUtility, so it
 * updates shared state, not just this screen. The four switches form two linked pairs, and any
 * switch change leaves the separators as either "." thousands with "," decimals or the reverse.
 * The isBind flag mutes the listener while switches are set from code.
 */
package com.teltevo.tallerbike.activity;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatImageButton;
import androidx.appcompat.widget.SwitchCompat;
import androidx.appcompat.widget.Toolbar;

import com.teltevo.tallerbike.R;
import com.teltevo.tallerbike.application.GlobalContext;
import com.teltevo.tallerbike.config.CurrencyFormatConstant;
import com.teltevo.tallerbike.model.CurrencyFormat;
import com.teltevo.tallerbike.utility.ConnectivityUtility;
import com.teltevo.tallerbike.utility.PatternFormatUtility;

public class CurrencyFormatActivity extends AppCompatActivity implements View.OnClickListener,
        CompoundButton.OnCheckedChangeListener {

    /**
     * Fixed sample value; only its formatting changes, so both previews show the effect of each
     * setting.
     */
    private final Double numberDemo = 10500.2525;
    private TextView tv_number_decimal, tv_currency_format_money, tv_currency_format_number;
    private AppCompatImageButton ibtn_add, ibtn_less;
    private SwitchCompat sw_thousands_point, sw_thousands_coma, sw_decimals_point, sw_decimals_coma;
    /**
     * True while switches are set from code. onCheckedChanged ignores events while it is set.
     */
    private Boolean isBind;
    private String decimalFormat, thousands, decimal;
    private int numberDecimal;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        /*Layout*/
        setContentView(R.layout.activity_currency_format);

        /*Toolbar*/
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        /*Control*/
        ibtn_add = findViewById(R.id.ibtn_add);
        ibtn_less = findViewById(R.id.ibtn_less);
        tv_number_decimal = findViewById(R.id.tv_number_decimal);
        tv_currency_format_money = findViewById(R.id.tv_currency_format_money);
        tv_currency_format_number = findViewById(R.id.tv_currency_format_number);
        sw_thousands_point = findViewById(R.id.sw_thousands_point);
        sw_thousands_coma = findViewById(R.id.sw_thousands_coma);
        sw_decimals_point = findViewById(R.id.sw_decimals_point);
        sw_decimals_coma = findViewById(R.id.sw_decimals_coma);

        /*Event*/
        ibtn_add.setOnClickListener(this);
        ibtn_less.setOnClickListener(this);
        sw_thousands_point.setOnCheckedChangeListener(this);
        sw_thousands_coma.setOnCheckedChangeListener(this);
        sw_decimals_point.setOnCheckedChangeListener(this);
        sw_decimals_coma.setOnCheckedChangeListener(this);
        // Read once here; after that, getDecimalFormatNumber rebuilds it from numberDecimal.
        decimalFormat = GlobalContext.getInstance().getCurrencyFormat();
        numberDecimal = GlobalContext.getInstance().getCompany().getCurrency_format().getNumber_of_decimals();
        thousands = GlobalContext.getInstance().getCompany().getCurrency_format().getThousands();
        decimal = GlobalContext.getInstance().getCompany().getCurrency_format().getDecimal();
        tv_number_decimal.setText(String.valueOf(numberDecimal));

        // Muting the listener keeps these initial states from counting as user changes that would
        // rewrite the company format. If a stored separator is neither "." nor ",", both switches
        // of that pair stay off.
        isBind = true;
        sw_thousands_point.setChecked(GlobalContext.getInstance().getCompany().getCurrency_format()
                .getThousands().equalsIgnoreCase("."));
        sw_thousands_coma.setChecked(GlobalContext.getInstance().getCompany().getCurrency_format()
                .getThousands().equalsIgnoreCase(","));
        sw_decimals_point.setChecked(GlobalContext.getInstance().getCompany().getCurrency_format()
                .getDecimal().equalsIgnoreCase("."));
        sw_decimals_coma.setChecked(GlobalContext.getInstance().getCompany().getCurrency_format()
                .getDecimal().equalsIgnoreCase(","));
        isBind = false;

        /*Set demo*/
        tv_currency_format_number.setText(PatternFormatUtility.NUMBER_FORMAT(numberDemo));
        tv_currency_format_money.setText(PatternFormatUtility.CURRENCY_FORMAT(numberDemo));
    }

    /**
     * The order matters. The company format is saved first, then a pattern for numberDecimal is
     * built and passed with both separators to PatternFormatUtility. The previews are redrawn
     * last, so they show the new settings.
     */
    private void getDecimalFormatNumber() {
        /*Set and get decimal format*/
        GlobalContext.getInstance().getCompany().setCurrency_format(new CurrencyFormat(thousands,
                decimal, numberDecimal));
        decimalFormat = CurrencyFormatConstant.getDecimalFormatNumber(numberDecimal);
        PatternFormatUtility.setDecimalFormatNumber(decimalFormat, thousands, decimal);

        /*Set demo*/
        tv_currency_format_number.setText(PatternFormatUtility.NUMBER_FORMAT(numberDemo));
        tv_currency_format_money.setText(PatternFormatUtility.CURRENCY_FORMAT(numberDemo));
    }

    @Override
    protected void onResume() {
        super.onResume();
        // ConnectivityUtility is pointed at this activity before its receiver is registered.
        ConnectivityUtility.setFragmentActivity(this);
        ConnectivityUtility.registerReceiver(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        ConnectivityUtility.unregisterReceiver(this);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        switch (id) {
            case android.R.id.home:
                finish();
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_car_care, menu);
        return true;
    }

    /**
     * Keeps numberDecimal between 0 and 4. At 4, add gives 5, which is reset to 4; at 0, less
     * gives -1, which is reset to 0. Checking a single overshoot is enough because each click
     * moves the value by one from an in-range start. The format is saved again even when clamping
     * left the value unchanged.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ibtn_add:
                numberDecimal += 1;
                if (numberDecimal == 5) {
                    numberDecimal = 4;
                }
                break;

            case R.id.ibtn_less:
                numberDecimal -= 1;
                if (numberDecimal == -1) {
                    numberDecimal = 0;
                }
                break;
        }
        tv_number_decimal.setText(String.valueOf(numberDecimal));
        getDecimalFormatNumber();
    }

    /**
     * isBind stays true while this method flips the other switches, so their callbacks return at
     * once instead of calling back into each other. Each branch sets both separators and the other
     * three switches. For example, checking sw_thousands_point sets thousands "." and decimal ",",
     * turns off thousands_coma and decimals_point, and turns on decimals_coma. Unchecking a switch
     * turns its partner on, so neither pair ends with both switches off.
     */
    @Override
    public void onCheckedChanged(CompoundButton switchCompat, boolean b) {
        if (!isBind) {
            isBind = true;
            switch (switchCompat.getId()) {
                case R.id.sw_thousands_point:
                    if (b) {
                        thousands = ".";
                        decimal = ",";
                        sw_thousands_coma.setChecked(false);
                        sw_decimals_point.setChecked(false);
                        sw_decimals_coma.setChecked(true);
                    } else {
                        thousands = ",";
                        decimal = ".";
                        sw_thousands_coma.setChecked(true);
                        sw_decimals_point.setChecked(true);
                        sw_decimals_coma.setChecked(false);
                    }
                    break;

                case R.id.sw_thousands_coma:
                    if (b) {
                        thousands = ",";
                        decimal = ".";
                        sw_thousands_point.setChecked(false);
                        sw_decimals_point.setChecked(true);
                        sw_decimals_coma.setChecked(false);
                    } else {
                        thousands = ".";
                        decimal = ",";
                        sw_thousands_point.setChecked(true);
                        sw_decimals_point.setChecked(false);
                        sw_decimals_coma.setChecked(true);
                    }
                    break;

                case R.id.sw_decimals_point:
                    if (b) {
                        thousands = ",";
                        decimal = ".";
                        sw_thousands_point.setChecked(false);
                        sw_thousands_coma.setChecked(true);
                        sw_decimals_coma.setChecked(false);
                    } else {
                        thousands = ".";
                        decimal = ",";
                        sw_thousands_point.setChecked(true);
                        sw_thousands_coma.setChecked(false);
                        sw_decimals_coma.setChecked(true);
                    }
                    break;

                case R.id.sw_decimals_coma:
                    if (b) {
                        thousands = ".";
                        decimal = ",";
                        sw_thousands_point.setChecked(true);
                        sw_thousands_coma.setChecked(false);
                        sw_decimals_point.setChecked(false);
                    } else {
                        thousands = ",";
                        decimal = ".";
                        sw_thousands_point.setChecked(false);
                        sw_thousands_coma.setChecked(true);
                        sw_decimals_point.setChecked(true);
                    }
                    break;
            }
            // The new format is saved once, after all switches are settled; only then is the guard
            // released.
            getDecimalFormatNumber();
            isBind = false;
        }
    }
}
