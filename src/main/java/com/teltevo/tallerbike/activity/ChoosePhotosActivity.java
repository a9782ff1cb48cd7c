package com.teltevo.tallerbike.activity;

import android.os.Bundle;
import android.view.MenuItem;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.teltevo.tallerbike.R;
import com.teltevo.tallerbike.application.GlobalContext;
import com.teltevo.tallerbike.fragment.carcare.ChoosePhotosFragment;
import com.teltevo.tallerbike.model.order.RepairOrder;
import com.teltevo.tallerbike.utility.ConnectivityUtility;

/**
 * Photos of the vehicle of an order outside the reception steps (from the workshop screen): hosts
 * ChoosePhotosFragment, which lists, adds, enables and removes the photos of the current order.
 * The "order" extra is that order.
 */
public class ChoosePhotosActivity extends AppCompatActivity {

    private static final String FRAGMENT_PHOTOS = "fr_photos";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_choose_photos);
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        setTitle(R.string.prompt_choose_photos);

        RepairOrder order = (RepairOrder) getIntent().getSerializableExtra("order");
        // The fragment works on the current order; after the process was recreated only the extra
        // still holds it.
        if (GlobalContext.getInstance().getCurrent_order() == null && order != null) {
            GlobalContext.getInstance().setCurrent_order(order);
        }

        // On recreation the fragment manager restores the fragment itself.
        if (getSupportFragmentManager().findFragmentByTag(FRAGMENT_PHOTOS) == null) {
            getSupportFragmentManager()
                    .beginTransaction()
                    .replace(R.id.fr_content, new ChoosePhotosFragment(), FRAGMENT_PHOTOS)
                    .commit();
        }
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onResume() {
        super.onResume();
        ConnectivityUtility.setFragmentActivity(this);
        ConnectivityUtility.registerReceiver(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        ConnectivityUtility.unregisterReceiver(this);
    }
}
