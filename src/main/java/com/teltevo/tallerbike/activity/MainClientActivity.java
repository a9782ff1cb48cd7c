/*
 * Sets up the client home screen: a toolbar tied to a navigation drawer whose header holds custom
 * clickable rows for an expandable vehicle-income section, a company entry and logout. Header
 * clicks reach onClick rather than onNavigationItemSelected. Each click first resets the row
 * colours and then highlights its own row. The one collapsible section is folded through
 * toggleAllCollapse whenever a header is toggled or the drawer closes. Logout clears the global
 * session, opens the user guide at its last page and finishes this activity.
 */
package com.teltevo.tallerbike.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import com.teltevo.tallerbike.R;
import com.teltevo.tallerbike.application.GlobalContext;
import com.teltevo.tallerbike.utility.AnimationUtil;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.navigation.NavigationView;

public class MainClientActivity extends AppCompatActivity
        implements NavigationView.OnNavigationItemSelectedListener, View.OnClickListener {

    /**
     * Header views looked up in onCreate; they stay null until then, so the toggle and colour
     * helpers only work after onCreate has run.
     */
    private LinearLayout ly_vehicle_income_header, ly_vehicle_income_more, ly_company, ly_logout;
    private ImageView img_vehicle_income;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main_client);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        NavigationView navigationView = findViewById(R.id.nav_view);
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawer.addDrawerListener(toggle);
        // When the drawer closes, any open section is collapsed with duration 0, so the drawer
        // always reopens with its sections folded.
        drawer.setDrawerListener(new DrawerLayout.DrawerListener() {
            @Override
            public void onDrawerStateChanged(int newState) {}

            @Override
            public void onDrawerSlide(View drawerView, float slideOffset) {}

            @Override
            public void onDrawerOpened(View drawerView) {}

            @Override
            public void onDrawerClosed(View drawerView) {
                toggleAllCollapse(0);
            }
        });
        toggle.syncState();
        navigationView.setNavigationItemSelectedListener(this);

        FloatingActionButton fab = findViewById(R.id.fab);

        // These rows live in header view 0 rather than in the menu, so they need their own click
        // listeners instead of the navigation item callback.
        ly_vehicle_income_header = navigationView.getHeaderView(0).findViewById(R.id.ly_vehicle_income_header);
        ly_vehicle_income_more = navigationView.getHeaderView(0).findViewById(R.id.ly_vehicle_income_more);
        img_vehicle_income = navigationView.getHeaderView(0).findViewById(R.id.img_vehicle_income);

        ly_company = navigationView.getHeaderView(0).findViewById(R.id.ly_company);
        ly_logout = navigationView.getHeaderView(0).findViewById(R.id.ly_logout);

        ly_vehicle_income_header.setOnClickListener(MainClientActivity.this);
        ly_logout.setOnClickListener(MainClientActivity.this);
        ly_company.setOnClickListener(MainClientActivity.this);
    }

    /**
     * Folds all sections first (toggleAllCollapse(1) gives 250 * 2 = 500), then highlights the
     * header. It expands the section if it is GONE and collapses it otherwise, over 250 *
     * duration. The header click passes 2, so this is also 500.
     */
    private void toggle(LinearLayout header, LinearLayout selected, ImageView imageView, int duration) {
        toggleAllCollapse(1);
        header.setBackgroundColor(getResources().getColor(R.color.blue_menu));
        if (selected.getVisibility() == View.GONE) {
            AnimationUtil.expand(selected, 250 * duration);
            imageView.setImageResource(R.drawable.ic_arrow_right_white);
            AnimationUtil.rotate(imageView, 90);
        } else {
            AnimationUtil.collapse(selected, 250 * duration);
            imageView.setImageResource(R.drawable.ic_arrow_bottom_white);
            AnimationUtil.rotate(imageView, -90);
        }
    }

    /**
     * Vehicle income is the only collapsible section. The duration is doubled before use, so 0
     * collapses instantly and 1 gives 250 * 2 = 500.
     */
    private void toggleAllCollapse(int duration) {
        toggleCollapse(ly_vehicle_income_more, img_vehicle_income, duration * 2);
    }

    /**
     * Puts both selectable rows back to the unselected gray, so that only the row clicked next
     * ends up highlighted.
     */
    private void setBackgroundColor() {
        ly_vehicle_income_header.setBackgroundColor(getResources().getColor(R.color.gray_900));
        ly_company.setBackgroundColor(getResources().getColor(R.color.gray_900));
    }

    /**
     * Does nothing unless the section is visible, which makes it safe to call when nothing is
     * expanded.
     */
    public void toggleCollapse(LinearLayout expand, ImageView img, int duration) {
        if (expand.getVisibility() == View.VISIBLE) {
            AnimationUtil.collapse(expand, 250 * duration);
            img.setImageResource(R.drawable.ic_arrow_bottom_white);
            AnimationUtil.rotate(img, 180);
        }
    }

    @Override
    public void onBackPressed() {
        // Back closes an open drawer first and leaves the activity only when the drawer is already
        // closed.
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.main_client, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here. The action bar will
        // automatically handle clicks on the Home/Up button, so long
        // as you specify a parent activity in AndroidManifest.xml.
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_settings) {
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        // Handle navigation view item clicks here.
        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        // Menu items only close the drawer; they start no other action.
        drawer.closeDrawer(GravityCompat.START);
        return true;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ly_vehicle_income_header:
                setBackgroundColor();
                toggle(ly_vehicle_income_header, ly_vehicle_income_more, img_vehicle_income, 2);
                break;
            case R.id.ly_company:
                setBackgroundColor();
                // Highlighted after setBackgroundColor has reset both rows, so the company row is
                // the only blue one.
                ly_company.setBackgroundColor(getResources().getColor(R.color.blue_menu));
                startActivity(new Intent(this, CompanyActivity.class));
                break;
            case R.id.ly_logout:
                // The logout call already finishes this activity; closeDrawer still folds the
                // section and shuts the drawer.
                logout();
                closeDrawer();
                break;
        }
    }

    private void closeDrawer() {
        toggleAllCollapse(0);

        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        }
    }

    /**
     * Clears the global session and opens the user guide, passing UserGuideActivity.NUM_FRAGMENTS
     * as "position". The finish call removes this screen, so back does not return here after
     * logout.
     */
    private void logout() {
        GlobalContext.getInstance().logout();
        Bundle args = new Bundle();
        args.putInt("position", UserGuideActivity.NUM_FRAGMENTS);
        Intent userGuideActivity = new Intent(this, UserGuideActivity.class);
        userGuideActivity.putExtras(args);
        startActivity(userGuideActivity);
        finish();
    }
}
