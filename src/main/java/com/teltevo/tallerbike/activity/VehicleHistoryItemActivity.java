/*
 * Displays a single vehicle history entry screen by inflating the activity_vehicle_history_item
 * layout; the activity adds nothing beyond that.
 */
package com.teltevo.tallerbike.activity;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.teltevo.tallerbike.R;

public class VehicleHistoryItemActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_vehicle_history_item);
    }
}
