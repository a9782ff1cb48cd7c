/*
 * Shows a swipeable onboarding guide, or skips it by sending the user to another screen. onCreate
 * reads an isUpdate flag and a start page from the intent. When the flag is 0, getPreference may
 * open the client main screen, the main screen, the subscription screen or the login screen, and
 * then finish. Otherwise onCreate sets the page count and fills per-page arrays of titles,
 * messages, images and backgrounds. TabPagerAdapter turns these into fragments through
 * getFragmentPro, so the arrays must be filled before the adapter is set.
 */
package com.teltevo.tallerbike.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.teltevo.tallerbike.R;
import com.teltevo.tallerbike.application.GlobalContext;
import com.teltevo.tallerbike.fragment.userGuide.LastUserGuideFragment;
import com.teltevo.tallerbike.fragment.userGuide.LoginFragment;
import com.teltevo.tallerbike.fragment.userGuide.UserGuideFragment;
import com.teltevo.tallerbike.utility.ConnectivityUtility;
import com.teltevo.tallerbike.utility.PreferenceUtil;

import me.relex.circleindicator.CircleIndicator;

public class UserGuideActivity extends AppCompatActivity {

    /**
     * Static and reassigned by every onCreate that reaches the switch, so all instances share it.
     * getCount returns it, so it decides how many pages exist; with the value 8, positions 6 and 7
     * become the login and closing pages.
     */
    public static int NUM_FRAGMENTS = 7;
    private static final int VERSION_TYPE = 2; // selects the logo and the guide's assets
    private ViewPager    view_pager;
    /**
     * Page to open first, taken from the position extra; it stays 0 when the intent has no extras,
     * which leaves the pager on its first page.
     */
    private int          num_tab;

    /**
     * Nonzero when the intent asks for the guide regardless of saved preferences; 0 lets
     * getPreference redirect.
     */
    private int        isUpdate;
    private ImageView  img_logo_landscape;
    /**
     * Last value read from the api_url preference by getPreference, and only used there.
     */
    private String     api_url;
    /**
     * Per-page resources indexed by pager position 0 to 5, filled in onCreate before the adapter
     * is attached.
     */
    private int[]      list_messages;
    private int[]      list_images;
    private int[]      list_background;
    private String[]   list_titles;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_guide);

        CircleIndicator indicator = (CircleIndicator) findViewById(R.id.indicator);
        img_logo_landscape = (ImageView) findViewById(R.id.img_logo_landscape);

        Bundle isUpdateBundle = getIntent().getExtras();
        if (isUpdateBundle != null) {
            // A missing key reads as 0, so an intent with extras but no isUpdate still goes
            // through getPreference.
            isUpdate = isUpdateBundle.getInt("isUpdate",0);
            num_tab  = isUpdateBundle.getInt("position",0);
        }else{
            isUpdate = 0;
        }

        if(isUpdate == 0){
            // A true result means another activity was started and this one finished, so the rest
            // of setup must be skipped.
            if (getPreference())
                return;
        }

        // With VERSION_TYPE fixed at 2, only the second branch runs: the logo is hidden and there
        // are eight pages: the client login, then the closing page last.
        switch (VERSION_TYPE){
            case 1:
                img_logo_landscape.setBackgroundResource(R.drawable.logo_taller_alpha);
                NUM_FRAGMENTS = 7;
                break;
            case 2:
            case 4:
            case 5:
            case 6:
                img_logo_landscape.setVisibility(View.GONE);
                NUM_FRAGMENTS = 8;
                break;
            case 3:
                NUM_FRAGMENTS = 5;
                img_logo_landscape.setBackgroundResource(R.drawable.logo_taller_alpha);
                break;
        }

        // The three arrays are indexed by page, so entry i holds the message, image and background
        // of page i. Each has six entries, followed by the client login and the closing page (6 + 2).
        switch (VERSION_TYPE){
            case 1:
            case 3:
                list_messages = new int[]{R.string.user_guide_welcome_message, R.string.user_guide_sistem_message, R.string.user_guide_straightening_message, R.string.user_guide_damage_message, R.string.user_guide_pos_message, R.string.user_guide_kanban_message};
                list_images   = new int[]{R.drawable.taller_alpha               , R.drawable.functions_view       , R.drawable.straightening_view         , R.drawable.painting_view          , R.drawable.pos_view            , R.drawable.kanban_view};
                list_background = new int[]{R.drawable.user_guide_1, R.drawable.user_guide_2, R.drawable.user_guide_3, R.drawable.user_guide_4, R.drawable.user_guide_5, R.drawable.user_guide_6};
                break;
            case 2:
            case 4:
                list_messages = new int[]{R.string.user_guide_welcome_message_bike, R.string.user_guide_sistem_message, R.string.user_guide_straightening_message, R.string.user_guide_damage_message_bike, R.string.user_guide_pos_message_bike, R.string.user_guide_kanban_message};
                list_images   = new int[]{R.drawable.splash_bike                  , R.drawable.functions_view       , R.drawable.straightening_view_bike         , R.drawable.painting_view_bike          , R.drawable.pos_view                 , R.drawable.kanban_view_bike};
                list_background = new int[]{R.drawable.user_guide_bike_1, R.drawable.user_guide_bike_2, R.drawable.user_guide_bike_3, R.drawable.user_guide_bike_4, R.drawable.user_guide_bike_5, R.drawable.background_bike};
                break;
            case 5:
            case 6:
                list_messages = new int[]{R.string.user_guide_welcome_message, R.string.user_guide_sistem_message, R.string.user_guide_straightening_message, R.string.user_guide_damage_message_moto, R.string.user_guide_pos_message, R.string.user_guide_kanban_message};
                list_images   = new int[]{R.drawable.splash_moto, R.drawable.functions_view, R.drawable.straightening_view_moto, R.drawable.painting_view_moto, R.drawable.pos_view, R.drawable.kanban_view_moto};
                list_background = new int[]{R.drawable.user_guide_moto_1, R.drawable.user_guide_moto_2, R.drawable.user_guide_moto_3, R.drawable.user_guide_moto_4, R.drawable.user_guide_moto_5, R.drawable.user_guide_moto_6};
                break;
        }

        // Titles are uppercased, and the first two substitute the app name into their format
        // strings; there are six, matching the other arrays.
        list_titles   = new String[]{
                String.format(getResources().getString(R.string.user_guide_welcome_title), getResources().getString(R.string.app_name)).toUpperCase(),
                String.format(getResources().getString(R.string.user_guide_sistem_title), getResources().getString(R.string.app_name)).toUpperCase(),
                getResources().getString(R.string.user_guide_straightening_title).toUpperCase(),
                getResources().getString(R.string.user_guide_damage_title).toUpperCase(),
                getResources().getString(R.string.user_guide_pos_title).toUpperCase(),
                getResources().getString(R.string.user_guide_kanban_title).toUpperCase()};

        view_pager = (ViewPager) findViewById(R.id.vp_content);
        // The adapter is attached only after all arrays exist, because getItem reads them by
        // position as soon as the pager builds pages.
        view_pager.setAdapter(new TabPagerAdapter(getSupportFragmentManager()));
        // Binds the dot indicator to the pager, which now has its adapter.
        indicator.setViewPager(view_pager);

        // Jumps straight to the requested page; for example, position 6 opens the client login
        // page in the eight-page layout.
        if(num_tab != 0)
            currentItem(num_tab);
    }

    public void currentItem(int num_tab) {
        view_pager.setCurrentItem(num_tab);
    }

    /**
     * Returns true when it has started another screen and finished this one. It returns false only
     * when the default URL is in use, no api_url is saved and getUser_2 is null, which lets the
     * guide show.
     */
    private boolean getPreference() {
        api_url = PreferenceUtil.readStringFromPreferences("api_url");
        // True only when the app runs on its default URL and no api_url has been saved.
        boolean chage_api_url = GlobalContext.getInstance().is_default_url() && api_url.equals("");

        if(chage_api_url){
            if(GlobalContext.getInstance().getUser_2() != null){
                Intent intent = new Intent(this, MainClientActivity.class);
                startActivity(intent);
                finish();
                return true;
            }else{
                return false;
            }
        }
        String serial = PreferenceUtil.readStringFromPreferences("serial");
        // A serial equal to one of three fixed values leads to the main screen when getUser_2 is
        // set and to the subscription screen otherwise; any other serial goes to login.
        if(serial.equals("777-777-777") || serial.equals("2YR-RAD-JJI") || serial.equals("QHA-JVN-JYC")){
            if(GlobalContext.getInstance().getUser_2() != null){
                Intent intent = new Intent(this, MainActivity.class);
                startActivity(intent);
            }else{
                Intent intent = new Intent(this, SubscribeActivity.class);
                startActivity(intent);
            }
        }else{
            Intent intent = new Intent(this, LoginActivity.class);
            startActivity(intent);
        }
        // Every path past the URL check ends here, so in those cases the guide is never shown.
        finish();
        return true;
    }
    @Override
    protected void onResume() {
        super.onResume();
        // Each time the screen comes to the front, ConnectivityUtility is pointed at this activity
        // and its receiver is registered; onDestroy unregisters it.
        ConnectivityUtility.setFragmentActivity(this);
        ConnectivityUtility.registerReceiver(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        ConnectivityUtility.unregisterReceiver(this);
    }

    /**
     * Inner class, so getItem can reach the activity's arrays; FragmentStatePagerAdapter may
     * destroy off-screen fragments and call getItem again to recreate them.
     */
    public class TabPagerAdapter extends FragmentStatePagerAdapter {

        public TabPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            return getFragmentPro(position);
        }

        @Override
        public int getCount() {
            return NUM_FRAGMENTS;
        }

    }

    /**
     * Positions 0 to 5 map straight to the array index. Position 6 gives the client login and
     * anything beyond the closing page.
     */
    public Fragment getFragmentPro(int position){

        switch(position){
            case 0:
            case 1:
            case 2:
            case 3:
            case 4:
            case 5:
                // With VERSION_TYPE 2, position 3 yields the damage title,
                // user_guide_damage_message_bike, painting_view_bike and user_guide_bike_4.
                return UserGuideFragment.newInstance(list_titles[position], list_messages[position], list_images[position], list_background[position]);
            case 6:
                return LoginFragment.newInstance();
            default:
                return LastUserGuideFragment.newInstance();
        }
    }

    public Fragment getFragmentLite(int position){

        switch(position){
            case 0:
                return UserGuideFragment.newInstance(list_titles[0], list_messages[0], list_images[0], list_background[0]);
            case 1:
                return UserGuideFragment.newInstance(list_titles[1], list_messages[1], list_images[1], list_background[1]);
            case 2:
                return UserGuideFragment.newInstance(list_titles[4], list_messages[4], list_images[4], list_background[4]);
            case 3:
                return UserGuideFragment.newInstance(list_titles[5], list_messages[5], list_images[5], list_background[5]);
            case 4:
                return LastUserGuideFragment.newInstance();
            default:
                return LastUserGuideFragment.newInstance();
        }
    }

}
