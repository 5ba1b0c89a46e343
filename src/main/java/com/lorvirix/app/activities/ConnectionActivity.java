package com.lorvirix.app.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;

import com.facebook.CallbackManager;
import com.lorvirix.app.R;
import com.lorvirix.app.fragments.connection.ConnectionFragmentSliders;

/**
 * The launcher: shows the onboarding slider, then ConnectionFragmentConnect (added over it by the
 * slider) for the Facebook login, which opens NavigationActivity.
 */
public class ConnectionActivity extends BaseActivity {
    public CallbackManager callbackManager;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_connection);

        // ConnectionFragmentConnect registers its login callback on this manager.
        callbackManager = CallbackManager.Factory.create();

        // On recreation the fragment manager restores the slider (and the login screen if it
        // was shown) by itself.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.content_frame, new ConnectionFragmentSliders())
                    .commit();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The Facebook CallbackManager only completes the login when activity results are
        // forwarded here.
        callbackManager.onActivityResult(requestCode, resultCode, data);
    }
}
