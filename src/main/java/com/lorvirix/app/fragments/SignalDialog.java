package com.lorvirix.app.fragments;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.widget.Button;

import com.lorvirix.app.LBGApplication;
import com.lorvirix.app.R;
import com.lorvirix.app.webservices.MyJsonHTTPHandler;
import com.lorvirix.app.webservices.WebserviceChat;

import cz.msebera.android.httpclient.Header;

import org.json.JSONObject;

/**
 * Report dialog. Each reason button sends a report about blockId; Cancel only closes the dialog.
 * The caller sets blockId through setBlockId before showing; otherwise it stays 0. It is kept
 * when the dialog is recreated.
 */
public class SignalDialog extends DialogFragment {

    public final static String TAG = "SignalDialog";
    private int blockId;

    public SignalDialog() {
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // A dialog recreated by the system comes back through the empty constructor.
        if (savedInstanceState != null)
            blockId = savedInstanceState.getInt("blockId");

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        View view = View.inflate(getActivity(), R.layout.dialog_signal, null);

        Button innap = (Button) view.findViewById(R.id.innap);
        // The tags are the report type codes passed to chatReport. Changing a tag changes the type
        // the server receives.
        innap.setTag(WebserviceChat.INNAPROPRIATE_REPORT);

        Button insult = (Button) view.findViewById(R.id.insult);
        insult.setTag(WebserviceChat.ABUSE_REPORT);

        Button spam = (Button) view.findViewById(R.id.spam);
        spam.setTag(WebserviceChat.SPAM_REPORT);

        Button others = (Button) view.findViewById(R.id.others);
        others.setTag(WebserviceChat.OTHER_REPORT);

        Button cancel = (Button) view.findViewById(R.id.cancel);

        innap.setOnClickListener(clickListener);
        insult.setOnClickListener(clickListener);
        spam.setOnClickListener(clickListener);
        others.setOnClickListener(clickListener);

        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                dismiss();
            }
        });

        builder.setView(view);
        return builder.create();
    }

    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            // The tag is a boxed Integer, read back through its string form. Cancel has no tag and
            // its own listener, so it never reaches this parse.
            int type = Integer.valueOf(v.getTag().toString());

            WebserviceChat.chatReport(((LBGApplication) getActivity().getApplication()).getCurrentUser().getId(), blockId, type, "", getActivity(),
                    new MyJsonHTTPHandler() {
                        // Only a successful report closes the dialog and pops the screen it was
                        // opened over. On any other result the dialog stays open.
                        @Override
                        public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                            super.onSuccess(statusCode, headers, response);
                            // The answer can come back after the dialog was closed.
                            if (getActivity() == null)
                                return;

                            dismiss();
                            getActivity().getSupportFragmentManager().popBackStack();

                        }
                    }
            );
        }
    };

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("blockId", blockId);
    }

    public void setBlockId(int blockId) {
        this.blockId = blockId;
    }
}
