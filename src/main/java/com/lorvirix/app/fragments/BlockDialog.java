/*
 * Asks the user to confirm blocking or unblocking one other user, and sends that choice to the
 * chat web service. The mode and target id come from the setters, survive recreation through
 * onSaveInstanceState, and are read again in onCreateDialog, which wires the two buttons of the
 * inflated layout. After a block it broadcasts "ProfileMe" and pops two back stack entries. After
 * an unblock it asks the fragment tagged "BlockedFragment" to reload its list.
 */
package com.lorvirix.app.fragments;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.Button;

import com.lorvirix.app.LBGApplication;
import com.lorvirix.app.R;
import com.lorvirix.app.webservices.MyJsonHTTPHandler;
import com.lorvirix.app.webservices.WebserviceChat;

import cz.msebera.android.httpclient.Header;

import org.json.JSONObject;

/**
 * Dialog that blocks or unblocks one user. Call setBlockId and setBlock before showing it, because
 * onCreateDialog reads both. Both are kept when the dialog is recreated.
 */
public class BlockDialog extends DialogFragment{

    public static final String TAG="BlockDialog";
    private int blockId;
    /**
     * Defaults to true, so a dialog shown without setBlock runs the block path.
     */
    private boolean blocked=true;


    public BlockDialog() {
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // A dialog recreated by the system comes back through the empty constructor.
        if (savedInstanceState != null) {
            blockId = savedInstanceState.getInt("blockId");
            blocked = savedInstanceState.getBoolean("blocked");
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        View view = View.inflate(getActivity(), R.layout.dialog_block,null);

        Button block = (Button) view.findViewById(R.id.block);
        Button cancel = (Button) view.findViewById(R.id.cancel);
        // The same button serves both modes; only its label and its request change.
        if(blocked) {
            block.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Sends the current user's id as the blocker and blockId as the blocked user;
                    // nothing else happens until the server answers.
                    WebserviceChat.chatBlock(((LBGApplication) getActivity().getApplication()).getCurrentUser().getId(), blockId, getActivity(), new MyJsonHTTPHandler() {
                        @Override
                        public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                            super.onSuccess(statusCode, headers, response);
                            // The answer can come back after the dialog was closed.
                            if (getActivity() == null)
                                return;
                            dismiss();
                            // ChatFragment listens for "ProfileMe" and reloads its discussions
                            // from the server when this arrives.
                            LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(new Intent("ProfileMe"));
                            // Popped twice, so the two most recent back stack entries are left
                            // behind.
                            getActivity().getSupportFragmentManager().popBackStack();
                            getActivity().getSupportFragmentManager().popBackStack();
                        }
                    });
                }
            });
        } else {
            block.setText("Debloquer");
            block.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Unblocking sends the same pair of ids to a different call, which takes no
                    // activity argument unlike chatBlock.
                    WebserviceChat.deleteBlockId(((LBGApplication) getActivity().getApplication()).getCurrentUser().getId(),blockId, new MyJsonHTTPHandler() {
                        @Override
                        public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                            super.onSuccess(statusCode, headers, response);
                            if (getActivity() == null)
                                return;
                            dismiss();
                            // The lookup depends on BlockedFragment having been added with exactly
                            // this tag; its refresh fetches the list again from the server.
                            BlockedFragment blockedFragment = (BlockedFragment) getActivity().getSupportFragmentManager().findFragmentByTag("BlockedFragment");
                            blockedFragment.refresh();
                        }
                    });
                }
            });
        }

        // Cancel only closes the dialog; no request is sent.
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        builder.setView(view);
        return builder.create();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // These keys must match the ones read back in onCreateDialog.
        outState.putInt("blockId", blockId);
        outState.putBoolean("blocked", blocked);
    }

    public void setBlockId(int id){
        blockId=id;
    }

    public void setBlock(boolean bl){
        blocked=bl;
    }
}
