package com.lorvirix.app.fragments;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lorvirix.app.R;

/**
 * The whole description of an event, which EventFragment shows shortened. The text is HTML, as
 * EventFragment reads it. setText must be called before the fragment is shown; without it the
 * screen stays empty.
 */
public class DescriptionFragment extends Fragment {

    private static final String TEXT = "TEXT";
    private String text;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            text = savedInstanceState.getString(TEXT);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString(TEXT, text);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_description, null);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        TextView description = (TextView) view.findViewById(R.id.description_text);
        if (text != null) {
            description.setText(Html.fromHtml(text));
            // Links of the description open when tapped.
            description.setMovementMethod(LinkMovementMethod.getInstance());
        }
    }

    public void setText(String text) {
        this.text = text;
    }
}
