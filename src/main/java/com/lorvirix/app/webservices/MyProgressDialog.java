package com.lorvirix.app.webservices;

import android.app.ProgressDialog;
import android.content.Context;

/**
 * The wait shown by MyJsonHTTPHandler(Context) while its request runs; the handler dismisses it
 * when the answer (or the failure) comes in, so it can't be cancelled in between.
 */
public class MyProgressDialog extends ProgressDialog {

    public MyProgressDialog(Context context) {
        super(context);
        setIndeterminate(true);
        setCancelable(false);
    }
}
