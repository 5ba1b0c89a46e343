package com.lorvirix.app.fragments;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.lorvirix.app.R;
import com.lorvirix.app.modeldata.ImageData;
import com.squareup.picasso.Picasso;

/**
 * One page of the profile pager: the image of an ImageData, from its bitmap when it has one, else
 * loaded from its url. A missing or empty url shows the placeholder picture.
 */
public class ImageFragment extends Fragment {

    private ImageData imageData;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_image, null);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        ImageView image = (ImageView) view.findViewById(R.id.image_page);

        if (imageData != null && imageData.getBitmap() != null) {
            image.setImageBitmap(imageData.getBitmap());
        } else if (imageData != null && imageData.getUrl() != null && imageData.getUrl().length() > 0
                && !imageData.getUrl().equals("null")) {
            Picasso.with(getActivity()).load(imageData.getUrl()).placeholder(R.drawable.shortlist_picture).fit().centerCrop().into(image);
        } else {
            Picasso.with(getActivity()).load(R.drawable.shortlist_picture).fit().centerCrop().into(image);
        }
    }

    public void setImageData(ImageData imageData) {
        this.imageData = imageData;
    }
}
