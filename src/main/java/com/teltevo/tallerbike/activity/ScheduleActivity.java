package com.teltevo.tallerbike.activity;

import android.os.Bundle;
import android.view.MenuItem;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.teltevo.tallerbike.R;
import com.teltevo.tallerbike.fragment.schedule.CalendarFragment;
import com.teltevo.tallerbike.utility.ConnectivityUtility;

/**
 * Appointments. Hosts the month calendar first; the calendar, day, event and form fragments
 * replace one another in R.id.container and add each step to the back stack, so onBack returns to
 * the previous view and closes the screen from the month calendar.
 */
public class ScheduleActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_schedule);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        setTitle(R.string.title_activity_schedule);

        // On a recreation the fragment manager restores the shown fragment and its back stack.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.container, CalendarFragment.newInstance(), "calendar")
                    .commit();
        }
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

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBack();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Goes back one view: pops the last fragment from the back stack, or closes the screen when
     * the month calendar is the one shown.
     */
    public void onBack() {
        if (getSupportFragmentManager().getBackStackEntryCount() > 0)
            getSupportFragmentManager().popBackStack();
        else
            finish();
    }
}
