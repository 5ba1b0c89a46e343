/*
 * Shows the onboarding slider: a background image, paged slides with a dot indicator, a skip text
 * and a continue button. Selecting page 3 swaps the indicator and skip text for the continue
 * button, and selecting page 2 swaps them back. The skip text and the continue button share one
 * listener. That listener adds the connection fragment over the activity's content frame.
 */
package com.lorvirix.app.fragments.connection;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorvirix.app.R;
import com.lorvirix.app.adapters.ConnectionViewPagerAdapter;
import com.squareup.picasso.Picasso;

import me.relex.circleindicator.CircleIndicator;

public class ConnectionFragmentSliders extends Fragment {

    /**
     * Kept as fields because the page change listener toggles their visibility after onViewCreated
     * has returned.
     */
    private CircleIndicator circleIndicator;
    private Button button;

    public ConnectionFragmentSliders() {
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_connexion_slider, null);
    }

    @Override
    public void onViewCreated(final View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        ImageView imageView = (ImageView) view.findViewById(R.id.background);
        // fit() scales the image to the ImageView's measured size, so Picasso waits for layout
        // before decoding it.
        Picasso.with(getActivity())
                .load(R.drawable.bg_tutor_0)
                .fit()
                .into(imageView);

        //Init ViewPager
        ViewPager viewPager = (ViewPager) view.findViewById(R.id.con_pager);
        // The child fragment manager is used because the pages live inside this fragment, so their
        // lifecycle follows this fragment's.
        viewPager.setAdapter(new ConnectionViewPagerAdapter(getChildFragmentManager(), getActivity()));

        circleIndicator = (CircleIndicator) view.findViewById(R.id.circle_indicator);
        circleIndicator.setViewPager(viewPager);

        final TextView tv_pass = (TextView) view.findViewById(R.id.pass);
        tv_pass.setOnClickListener(clickListener);

        button = (Button) view.findViewById(R.id.but_continue);

        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {

                // Only positions 2 and 3 change visibility; any other selected page keeps whatever
                // state was last set, so the layout's initial visibility holds until page 3 is
                // first reached.
                if (position == 3) { // Button

                    button.setVisibility(View.VISIBLE);
                    circleIndicator.setVisibility(View.GONE);
                    tv_pass.setVisibility(View.GONE);

                }

                if (position == 2) { // Pass

                    circleIndicator.setVisibility(View.VISIBLE);
                    button.setVisibility(View.GONE);
                    tv_pass.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });

        button.setOnClickListener(clickListener);
    }

    private void nextPage() {
        Fragment fragment = new ConnectionFragmentConnect();
        FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
        // Sets an enter animation for the new fragment and a pop-exit animation; 0 gives no
        // animation for exit and pop-enter.
        transaction.setCustomAnimations(R.anim.fragment_right_enter, 0, 0, R.anim.fragment_exit);
        // add keeps this fragment underneath the new one instead of replacing it, and with no back
        // stack entry recorded the back key does not reverse this transaction.
        transaction.add(R.id.content_frame, fragment, fragment.toString());
        transaction.commit();
    }

    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            // Skip and continue share this path, so skipping leaves the slides the same way
            // finishing them does.
            nextPage();
        }
    };

}
