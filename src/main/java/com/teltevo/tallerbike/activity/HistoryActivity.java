/*
 * Shows the history screen for one record. It takes an id and an action type from the launching
 * intent, or from saved state after recreation, and hosts a HistoryFragment built from them in the
 * fr_content container. A fragment already registered under the history tag is reused instead of
 * being built again. When the activity resumes, a connectivity receiver is registered with it, and
 * the receiver is unregistered when the activity is destroyed.
 */
package com.teltevo.tallerbike.activity;

import android.os.Bundle;
import android.view.MenuItem;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;

import com.teltevo.tallerbike.R;
import com.teltevo.tallerbike.fragment.carcare.HistoryFragment;
import com.teltevo.tallerbike.utility.ConnectivityUtility;

public class HistoryActivity extends AppCompatActivity {

    /**
     * Tag used both to find a surviving fragment and to register the one placed in fr_content.
     */
    private static final String FRAGMENT_HISTORY="fr_history";

    Fragment fragment;
    int id, action_type;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_history);
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // A fresh start reads the intent extras, while a recreation reads the values that
        // onSaveInstanceState stored, so both keys must be written there. A missing extra makes
        // getInt return 0.
        if (savedInstanceState==null){
            id = getIntent().getExtras().getInt("id");
            action_type = getIntent().getExtras().getInt("action_type");
        }else{
            id = savedInstanceState.getInt("id");
            action_type = savedInstanceState.getInt("action_type");
        }

        // After recreation the fragment manager has already restored the fragment under this tag,
        // so it is found and placed again instead of being created a second time.
        if (getSupportFragmentManager().findFragmentByTag(FRAGMENT_HISTORY)==null){
            fragment = HistoryFragment.newInstance(action_type,id);
        }else{
            fragment = getSupportFragmentManager().findFragmentByTag(FRAGMENT_HISTORY);
        }

        getSupportFragmentManager()
                .beginTransaction()
                .replace(R.id.fr_content, fragment, FRAGMENT_HISTORY)
                .commit();
    }

    @Override
    protected void onSaveInstanceState(@NonNull Bundle outState) {
        outState.putInt("id",id);
        outState.putInt("action_type",action_type);
        super.onSaveInstanceState(outState);
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        switch (item.getItemId()){
            case android.R.id.home:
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
