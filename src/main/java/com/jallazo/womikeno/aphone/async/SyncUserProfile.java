/*
 * Fetches the user profile in the background through WebService, using params[0] in the request
 * path. On the UI thread it then parses the JSON, stages the name, referral code and balances on
 * Utils.editor, commits them, and sends "points@tickets" to Unity under "UpdateUserData". Any
 * parse or lookup failure sends "0@0" instead. A failed status whose message contains
 * "Authorization failure" sends nothing at all.
 */
package com.jallazo.womikeno.aphone.async;

import android.content.Context;
import android.os.AsyncTask;

import com.jallazo.womikeno.aphone.UnityPlayerActivity;
import com.jallazo.womikeno.aphone.utils.AppConstants;
import com.jallazo.womikeno.aphone.utils.Utils;
import com.jallazo.womikeno.aphone.utils.WebService;

import org.json.JSONObject;

public class SyncUserProfile extends AsyncTask<String, Void, String> {
    Context context;

    public SyncUserProfile(Context context) {
        this.context = context;
    }

    @Override
    protected String doInBackground(String... params) {
        String jsonString = null;
        try {
            WebService webservice = new WebService();

            jsonString = webservice.getAPIResponse(context, AppConstants.GET_USER_INFO + params[0] + ".json?", "includes=keno_ticket_balance&product_identifier=" + AppConstants.DEVICE_TYPE);

            return jsonString;

        } catch (Exception e) {
            e.printStackTrace();
        }
        // Reached only after an exception, so onPostExecute receives null and ends up in its
        // catch.
        return jsonString;
    }

    @Override
    protected void onPostExecute(String result) {
        try {
            JSONObject jObject = new JSONObject(result);

            final String status = jObject.getString("status");
            // The match ignores case, so "FAIL" and "failed" both count. Only the authorization
            // message returns early; any other failure falls through, and the missing data object
            // throws, which leads to the "0@0" path.
            if (status.toLowerCase().contains("fail")) {
                final String status_msg = jObject.getString("message");
                if (status_msg.contains("Authorization failure")) {
                    return;
                }
            }

            JSONObject data = jObject.getJSONObject("data");
            JSONObject user = data.getJSONObject("user");

            // getJSONObject throws if the server left out the include, so a response without a
            // ticket balance also ends as "0@0".
            JSONObject ticketBalance = user.getJSONObject("keno_ticket_balance");

            String availablePoints = user.getString("available_perks");
            String pendingPoints = user.getString("pending_perks");
            String availableTokens = user.getString("available_tokens");
            String tickets = ticketBalance.getString("ticket_balance");

            // All values are staged first and written together by the one commit below. The ticket
            // count is sent to Unity but never stored.
            Utils.editor.putString("prefFirstName", user.getString("first_name"));
            Utils.editor.putString("prefLastName", user.getString("last_name"));
            Utils.editor.putString("referralCode", user.getString("referral_id"));

            Utils.editor.putString("availablePoints", availablePoints);
            Utils.editor.putString("pendingPoints", pendingPoints);
            Utils.editor.putString("availableTokens", availableTokens);
            Utils.editor.commit();

            // For example, available_perks "1200" and ticket_balance "5" produce "1200@5".
            UnityPlayerActivity.UnitySendMessage("UpdateUserData", availablePoints+"@"+tickets);

        } catch (Exception e) {
            e.printStackTrace();
            UnityPlayerActivity.UnitySendMessage("UpdateUserData", "0@0");
        }
    }
}
