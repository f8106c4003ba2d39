/*
 * On each broadcast, finds installed apps whose last use is older than a day limit and sends this
 * device a message about one of them through an HTTP messaging endpoint. onReceive stores the
 * context and starts GetAppsTask. Its background work fills the receiver's shared lists from usage
 * stats, then sends message 0 to data_handler. The handler builds notify_message from a randomly
 * chosen app and calls setdata, which posts a JSON message addressed to this device's instance
 * token through Volley. The handler step depends on the task having filled the lists first.
 */
package com.dornelio.easy.uninstaller.firebase;

import android.app.usage.UsageStats;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.messaging.FirebaseMessaging;
import com.dornelio.easy.uninstaller.LittlePrincessHelper;
import com.dornelio.easy.uninstaller.NotUsedAppsActivity;
import com.dornelio.easy.uninstaller.UStats;
import com.dornelio.easy.uninstaller.classes.AllUnUsedAppsClass;
import com.dornelio.easy.uninstaller.classes.NotUsedAppsClass;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

import org.json.JSONException;
import org.json.JSONObject;

public class NotUsedAppsMorningNotifyReceiver extends BroadcastReceiver {

    /**
     * Set in onReceive and read by the background task and setdata for package manager and request
     * queue access.
     */
    Context mContext = null;
    GetAppsTask getapps_task;

    String notify_message = "";
    /**
     * Counts usage records gathered before duplicates are removed, so a package listed twice
     * counts twice.
     */
    int unused_apps_count = 0;
    AllUnUsedAppsClass unusedapps_data;
    /**
     * Holds every installed package outside com.android that appears in the usage stats, whatever
     * its age, and may hold the same package more than once.
     */
    ArrayList<AllUnUsedAppsClass> array_unused_apps = new ArrayList<>();
    /**
     * Holds array_unused_apps reduced to one entry per package, in first-seen order.
     */
    ArrayList<AllUnUsedAppsClass> array_noRepeat = new ArrayList<>();
    /**
     * Holds only apps idle longer than NotUsedAppsActivity.NOT_USED_DAYS, with label and icon
     * resolved; the handler picks from this list.
     */
    ArrayList<NotUsedAppsClass> array_notused_apps = new ArrayList<>();

    NotUsedAppsClass not_used_apps_data;
    String app_name = "";

    String token;

    /**
     * AsyncTask runs doInBackground on a worker thread, so the usage and package queries stay off
     * the thread that delivered the broadcast.
     */
    @Override
    public void onReceive(Context context, Intent intent) {

        mContext = context;

        getapps_task = new GetAppsTask();
        getapps_task.execute();
    }

    /**
     * getApplicationInfo throws NameNotFoundException for an unknown package, which turns found to
     * false.
     */
    public static boolean isAppInstalled(Context context, String packageName) {
        boolean found = true;
        try {
            context.getPackageManager().getApplicationInfo(packageName, 0);
        } catch (PackageManager.NameNotFoundException e) {
            found = false;
        }
        return found;
    }

    /**
     * Fills the three lists, then hands off to data_handler; it always returns null, and
     * onPostExecute only calls the superclass.
     */
    public class GetAppsTask extends AsyncTask<String, Void, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... strings) {
            try {

                // An exception anywhere in this block is caught at the end, which also skips the
                // handler message.
                List<UsageStats> allApps = UStats.getUsageStatsList(mContext);

                for (UsageStats us : allApps) {
                    String pkage_name = us.getPackageName().trim();

                    // Usage records can name packages that are no longer installed; those are
                    // dropped here.
                    boolean is_app_installed = isAppInstalled(mContext, pkage_name);

                    if (is_app_installed) {
                        if (!pkage_name.startsWith("com.android")) {

                            long lastTimeUsed = us.getLastTimeUsed();
                            // Age is counted in whole days by integer division, e.g. 3 days 23
                            // hours gives 3.
                            long diff = System.currentTimeMillis() - lastTimeUsed;
                            long seconds = diff / 1000;
                            long minutes = seconds / 60;
                            long hours = minutes / 60;
                            long days = hours / 24;

                            unusedapps_data = new AllUnUsedAppsClass();
                            // The label stays empty here and is looked up only for the filtered
                            // list below.
                            unusedapps_data.app_name = "";
                            unusedapps_data.app_package = pkage_name.trim();
                            unusedapps_data.days = days;

                            //Add unused apps to list
                            array_unused_apps.add(unusedapps_data);

                        }
                    }
                }

                Log.e("UnUsed Apps Size :", String.valueOf(array_unused_apps.size()));

                // LinkedHashMap keeps each package at its first position, but put keeps the last
                // record's value, e.g. A(5 days), B, A(40 days) becomes A(40 days), B.
                if (array_unused_apps.size() > 0) {
                    //Remove duplicates from list
                    Map<String, AllUnUsedAppsClass> map = new LinkedHashMap<>();
                    for (AllUnUsedAppsClass ays : array_unused_apps) {
                        map.put(ays.app_package, ays);
                    }

                    array_noRepeat.clear();
                    array_noRepeat.addAll(map.values());
                }

                // Emptied on every run so the handler sees only this run's selection.
                array_notused_apps.clear();

                Log.e("No Repeat :", String.valueOf(array_noRepeat.size()));

                if (array_noRepeat.size() > 0) {
                    for (int ss = 0; ss < array_noRepeat.size(); ss++) {
                        // If a package disappears between the two passes, getApplicationInfo
                        // throws; the catch skips just that package and the loop goes on.
                        try {
                            String pkage_name = array_noRepeat.get(ss).app_package.trim();
                            ApplicationInfo ai = mContext.getPackageManager().getApplicationInfo(pkage_name, 0);
                            String app_name = mContext.getPackageManager().getApplicationLabel(ai).toString();
                            Drawable d_icon = mContext.getPackageManager().getApplicationIcon(ai);
                            long days = array_noRepeat.get(ss).days;

                            // The test is strictly greater, so an app idle for exactly
                            // NOT_USED_DAYS days is not listed.
                            if (days > NotUsedAppsActivity.NOT_USED_DAYS) {
                                not_used_apps_data = new NotUsedAppsClass();
                                not_used_apps_data.app_name = app_name;
                                not_used_apps_data.app_package = pkage_name.trim();
                                not_used_apps_data.app_icon = d_icon;
                                not_used_apps_data.days = days;

                                //Add not used apps to list
                                array_notused_apps.add(not_used_apps_data);

                                Log.e("Last Usage :", "App Name = " + app_name + "\n" + "Pakage Name = " + pkage_name + "\n" + "Days = " + String.valueOf(days));
                            }

                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }

                Log.e("Not Used Array :", String.valueOf(array_notused_apps.size()));

                unused_apps_count = array_unused_apps.size();
                // Message 0 is the only case data_handler handles; it is sent from the worker
                // thread and processed on the handler's thread.
                data_handler.sendMessage(data_handler.obtainMessage(0));

            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
        }
    }

    /**
     * A Handler built with the no-argument constructor is tied to the Looper of the thread that
     * creates the receiver, so handleMessage and setdata run there rather than on the worker
     * thread.
     */
    private Handler data_handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    try {

                        if (array_notused_apps.size() > 0) {
                            int min = 0;
                            int max = array_notused_apps.size() - 1;
                            Random r = new Random();
                            // With min 0 this equals nextInt(size), e.g. 3 apps give an index from
                            // 0 to 2.
                            int randomNo = r.nextInt(max - min + 1) + min;

                            app_name = array_notused_apps.get(randomNo).app_name.trim();

                            // A blank label falls back to the generic wording, the same text used
                            // when no app qualified.
                            if (app_name.length() > 0) {
                                notify_message = "You haven't used " + app_name.trim() + " app past 28 days.\nDo you want to uninstall it?\nClick here...";
                            } else {
                                notify_message = "You haven't used some apps past 28 days.\nDo you want to uninstall it?\nClick here...";
                            }

                        } else {
                            notify_message = "You haven't used some apps past 28 days.\nDo you want to uninstall it?\nClick here...";
                        }

                        // Called in every case, including when no app passed the day filter.
                        setdata();

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
            }
        }
    };


    public void setdata() {

        // Subscribes the device to the news topic and reads its current instance token, which
        // becomes the "to" address, so the message targets this same device.
        FirebaseMessaging.getInstance().subscribeToTopic("news");
        token = FirebaseInstanceId.getInstance().getToken();
        Log.d("tokenval", "" + token);

        try {

            RequestQueue queue = Volley.newRequestQueue(mContext);
            // The endpoint comes from LittlePrincessHelper.
            String url = LittlePrincessHelper.firebase_send_url;
            final JSONObject jsonBody = new JSONObject();
            jsonBody.put("Title", "Android Volley Demo");
            jsonBody.put("Author", "Sample Writer");

            // The message and the token are quoted so that app names with quotes or line breaks keep the JSON valid
            final String requestBody = "{ \"data\": {\n" +
                    "    \"image\": \"\",\n" +
                    "    \"message\": " + JSONObject.quote(notify_message) + ",\n" +
                    "    \"AnotherActivity\": \"True\"\n" +
                    "  },\n" +
                    "  \"to\" :" + JSONObject.quote(token) + "\n" +
                    "}";

            // The response and any error are only logged; nothing retries or reports back.
            StringRequest stringRequest = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {

                    Log.i("VOLLEY", response);

                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    Log.e("VOLLEY", error.toString());

                }
            }) {
                @Override
                public String getBodyContentType() {
                    return "application/json; charset=utf-8";
                }

                @Override
                public Map<String, String> getHeaders() throws AuthFailureError {
                    // The key from LittlePrincessHelper goes into the Authorization header in
                    // key=... form.
                    String strKey = "key=" + LittlePrincessHelper.firebase_key.trim();
                    Map<String, String> params = new HashMap<>();
                    params.put("Content-Type", "application/json");
                    params.put("Authorization", strKey);
                    return params;
                }

                @Override
                public byte[] getBody() throws AuthFailureError {
                    try {
                        // Sends the hand-built requestBody encoded as UTF-8.
                        return requestBody == null ? null : requestBody.getBytes("utf-8");
                    } catch (UnsupportedEncodingException uee) {
                        VolleyLog.wtf("Unsupported Encoding while trying to get the bytes of %s using %s", requestBody, "utf-8");
                        return null;
                    }
                }

                @Override
                protected Response<String> parseNetworkResponse(NetworkResponse response) {
                    String responseString = "";
                    if (response != null) {
                        // The response body is replaced by the HTTP status code as text, so
                        // onResponse logs, for example, "200".
                        responseString = String.valueOf(response.statusCode);
                    }
                    return Response.success(responseString, HttpHeaderParser.parseCacheHeaders(response));
                }
            };

            // Uses a new queue on each call; Volley sends the request asynchronously, and setdata
            // returns at once.
            queue.add(stringRequest);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

}
