/*
 * Keeps the three values its setters store and applies them to the inflated layout in
 * onViewCreated. The setters must therefore run before the view is created, because a later call
 * doesn't change a page that is already shown.
 */
package com.lorvirix.app.fragments.connection;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorvirix.app.R;
import com.squareup.picasso.Picasso;

/**
 * One page of the onboarding slider: a picture, a title and a subtitle. ConnectionViewPagerAdapter
 * sets them before the page is shown.
 */
public class ConnectionSlide extends Fragment {

    private String title;
    private String sub;
    private int image;

    /**
     * Public and without arguments, as the framework needs to recreate a fragment.
     */
    public ConnectionSlide() {
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_connection_slide, null);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        TextView tv_title = (TextView) view.findViewById(R.id.title);
        TextView tv_sub = (TextView) view.findViewById(R.id.subtext);
        ImageView imageView = (ImageView) view.findViewById(R.id.image_background);

        tv_title.setText(title);
        tv_sub.setText(sub);

        // 0 means no picture was set: the slider's own background stays visible.
        if (image != 0) {
            // fit and centerCrop scale the drawable to the view's size and crop around the center,
            // so the picture fills the page without being stretched.
            Picasso.with(getActivity())
                    .load(image)
                    .fit()
                    .centerCrop()
                    .into(imageView);
        }
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setSub(String sub) {
        this.sub = sub;
    }

    /**
     * A drawable resource id; 0 leaves the picture out.
     */
    public void setImage(int image) {
        this.image = image;
    }
}
