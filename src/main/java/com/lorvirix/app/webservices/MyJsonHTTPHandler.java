/*
 * Receives the result of each REST call made by the Webservice classes and logs the status code
 * and body, tagged with the request path. When built with a Context, it also shows a progress
 * dialog from construction until any one of its six success or failure callbacks runs. The
 * Webservice methods call setMethod with the request path before handing the handler to the
 * client. The loopj base class parses the body and calls the JSONObject, JSONArray or String
 * overload to match what it finds.
 */
package com.lorvirix.app.webservices;

import android.content.Context;
import android.util.Log;

import com.lorvirix.app.R;
import com.loopj.android.http.JsonHttpResponseHandler;

import cz.msebera.android.httpclient.Header;

import org.json.JSONArray;
import org.json.JSONObject;

public class MyJsonHTTPHandler extends JsonHttpResponseHandler {
    /**
     * Null when the no-argument constructor was used, so every callback checks for it before
     * dismissing.
     */
    private MyProgressDialog progressDialog;
    /**
     * Empty until setMethod runs. setMethod can also set it to null, which string concatenation
     * prints as "null".
     */
    private String method = "";

    public MyJsonHTTPHandler() {
    }

    /**
     * The dialog is shown here, not when the request starts, so create the handler just before the
     * Webservice call. Use one instance per request, because the first callback to run dismisses
     * the dialog.
     */
    public MyJsonHTTPHandler(Context context) {
        progressDialog = new MyProgressDialog(context);
        progressDialog.setMessage("Attente serveur");
        progressDialog.setProgressDrawable(context.getResources().getDrawable(R.drawable.ic_menu_send));
        progressDialog.show();
    }

    @Override
    public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
        Log.d("REST S Object method", "");
        // The body is logged only when present, and the tag joins path and status, e.g. "REST S
        // Object : user/me: 200".
        if (response != null)             Log.d("REST S Object : " + method + ": " + statusCode, response.toString());
        if (progressDialog != null)
            progressDialog.dismiss();
    }

    @Override
    public void onSuccess(int statusCode, Header[] headers, String responseString) {
        Log.d("REST S String method", "");
        if (responseString != null)             Log.d("REST S String : " + method + ": " + statusCode, responseString);
        if (progressDialog != null)
            progressDialog.dismiss();
    }

    @Override
    public void onSuccess(int statusCode, Header[] headers, JSONArray response) {
        Log.d("REST S Array method", "");
        if (response != null)             Log.d("REST S Array : " + method + ": " + statusCode, response.toString());
        if (progressDialog != null)
            progressDialog.dismiss();
    }

    @Override
    public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
        Log.d("REST F String method", "");
        if (responseString != null)             Log.d("REST F String : " + method + ": " + statusCode, responseString);
        if (progressDialog != null)
            progressDialog.dismiss();
    }

    @Override
    public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
        Log.d("REST F Object method", "");
        if (errorResponse != null)             Log.d("REST F Object : " + method + ": " + statusCode, errorResponse.toString());
        if (progressDialog != null)
            progressDialog.dismiss();
    }

    @Override
    public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONArray errorResponse) {
        Log.d("REST F Array method", "");
        if (errorResponse != null)             Log.d("REST F Array : " + method + ": " + statusCode, errorResponse.toString());
        if (progressDialog != null)
            progressDialog.dismiss();
    }

    /**
     * Example: "Chats/?access_token=" plus the token is stored as "Chats/?access_token=***". Paths
     * without the token, such as "user/me", are stored unchanged.
     */
    public void setMethod(String method) {
        // the method is only used in log output, so the access token is masked
        this.method = method == null ? null : method.replace(WebserviceChat.token, "***");
    }

}
