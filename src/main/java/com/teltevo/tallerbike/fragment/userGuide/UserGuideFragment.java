/*
 * Shows one page of the user guide: a title, a message string resource, a foreground picture and a
 * background image, all passed in through newInstance, plus an animated hand. Skip asks the
 * hosting UserGuideActivity to move to position NUM_FRAGMENTS, and the demo button opens the help
 * screen.
 */
package com.teltevo.tallerbike.fragment.userGuide;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.teltevo.tallerbike.R;
import com.teltevo.tallerbike.activity.HelpUserActivity;
import com.teltevo.tallerbike.activity.UserGuideActivity;

public class UserGuideFragment extends Fragment implements View.OnClickListener {

    private String title;
    private ImageButton btn_demo;
    /**
     * Resource ids: message is a string resource and the other two are drawables. All stay 0 when
     * no arguments were set.
     */
    private int message, img_resource, src_background;
    private ImageView container;
    private TextView tv_title, tv_message;
    private ImageView img_splash;
    private Button btn_skip;

    public UserGuideFragment() {
        // Required empty public constructor
    }

    /**
     * Bundles the four values under fixed keys that onCreate reads back.
     */
    public static UserGuideFragment newInstance(
            String title_activity, int description, int photo, int background) {
        UserGuideFragment fragmentFirst = new UserGuideFragment();
        Bundle args = new Bundle();
        args.putString("title", title_activity);
        args.putInt("message", description);
        args.putInt("photo", photo);
        args.putInt("background", background);
        fragmentFirst.setArguments(args);

        return fragmentFirst;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if(getArguments() != null) {
            this.title = getArguments().getString("title");
            this.message = getArguments().getInt("message");
            this.img_resource = getArguments().getInt("photo");
            this.src_background = getArguments().getInt("background");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Inflate the layout for this fragment
        View rootView = inflater.inflate(R.layout.fragment_user_guide, container, false);

        btn_demo = rootView.findViewById(R.id.btn_demo);
        tv_title = rootView.findViewById(R.id.tv_title);
        img_splash = rootView.findViewById(R.id.img_splash);
        tv_message = rootView.findViewById(R.id.tv_message);
        this.container = rootView.findViewById(R.id.container);
        btn_skip = rootView.findViewById(R.id.btn_skip);

        this.container.setImageResource(src_background);
        img_splash.setImageResource(img_resource);

        btn_demo.setOnClickListener(this);
        btn_skip.setOnClickListener(this);

        // setText with an int treats message as a string resource id, so a 0 or unknown id throws.
        // The catch logs the exception and skips the rest of the block, including the hand
        // animation, but the view is still returned.
        try {
            tv_title.setText(this.title);
            tv_message.setText(this.message);

            View iv_hand = rootView.findViewById(R.id.img_hand);
            Animation startAnimation = AnimationUtils.loadAnimation(getActivity().getApplicationContext(), R.anim.translate_hand);
            iv_hand.startAnimation(startAnimation);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return rootView;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_skip:
                ((UserGuideActivity) getContext()).currentItem(UserGuideActivity.NUM_FRAGMENTS);
                break;
            case R.id.btn_demo:
                // Opens the help screen on top of the guide without finishing the host activity.
                startActivity(new Intent(getContext(), HelpUserActivity.class));
                break;
        }
    }
}
