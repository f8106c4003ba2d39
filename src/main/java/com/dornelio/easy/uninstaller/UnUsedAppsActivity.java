/*
 * Lists installed apps whose share of launches in a chosen time range is at most five percent,
 * with their combined usage time and launch count. onStart turns the spinner position into
 * GlobalClass.rangeStart, reloads GlobalClass.appEntries from AppUsageDatabase for that range and
 * starts GetAppsTask. A spinner choice made by the user instead sets rangeStart, calls
 * AppEntryModelHelper.update and restarts the task. The task filters and sorts the entries off the
 * main thread, publishes them in LittlePrincessHelper.array_unused_apps_global and signals
 * data_handler, which fills the list and totals on the main thread. Back, the up arrow and the
 * chart menu item may first show an interstitial ad, and activity_name records where to go once it
 * closes.
 */
package com.dornelio.easy.uninstaller;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.dornelio.easy.uninstaller.adapters.AppUnUsageAdapter;
import com.dornelio.easy.uninstaller.classes.UnUsedAppsClass;
import com.dornelio.easy.uninstaller.helpers.AppEntryModelHelper;
import com.dornelio.easy.uninstaller.model.AppEntry;
import com.dornelio.easy.uninstaller.services.MyAccessibilityService;
import com.dornelio.easy.uninstaller.sqlite.AppUsageDatabase;
import com.wang.avi.AVLoadingIndicatorView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;

public class UnUsedAppsActivity extends AppCompatActivity {
    private static final String TAG = "UnUsedAppsActivity :";
    ActionBar actionBar;
    Typeface roboto_font_type, app_font_type;
    TextView txt_actionTitle;

    AdView admob_banner_view;
    AdRequest banner_adRequest;

    InterstitialAd admob_interstitial;
    AdRequest interstial_adRequest;
    ListView app_list;
    AppUnUsageAdapter app_usage_adapter;
    AVLoadingIndicatorView av_loadingview;
    UnUsedAppsClass unused_apps_data;
    /**
     * Made anew by each GetAppsTask run and then assigned to
     * LittlePrincessHelper.array_unused_apps_global, so after a run both names refer to the same
     * list object.
     */
    ArrayList<UnUsedAppsClass> array_unused_apps = new ArrayList<UnUsedAppsClass>();
    int total_launches_count = 0, total_usage_seconds = 0;
    int[] chartColours = null;

    GetAppsTask getapps_task;
    Spinner spinner_range;
    String[] array_ranges;
    int spinner_item_position = 0;
    TextView txt_nodata, txt_total_usage, txt_total_launch;
    RelativeLayout rel_usage_detail;
    /**
     * Destination to open once the interstitial closes: "back" finishes this screen and "chart"
     * opens the chart screen; any other value leads nowhere.
     */
    String activity_name = "back";

    /**
     * Starts false and becomes true on the first touch or key event. It never goes back to false,
     * so only the spinner selections fired before any user input are ignored.
     */
    boolean userIsInteracting = false;

    /**
     * Seconds of usage summed over the listed apps, turned into text by GetReadableTime when
     * results are shown.
     */
    int total_use_time = 0;

    String total_use_redable = "";

    @Override
    public void onUserInteraction() {
        super.onUserInteraction();
        userIsInteracting = true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setview();

    }

    private void setview() {

        setContentView(R.layout.activity_appusage_tracker);
        roboto_font_type = Typeface.createFromAsset(getAssets(), LittlePrincessHelper.roboto_font_path);
        app_font_type = Typeface.createFromAsset(getAssets(), LittlePrincessHelper.app_font_path);

        if (chartColours == null) {
            chartColours = getResources().getIntArray(R.array.chart_colours);
        }


        // Order matters here: the fonts must exist before setupActionbar and init apply them, and
        // init must create the spinner before onStart reads its position.
        setupActionbar();
        LoadAd();
        init();
        setListview();
        registerReceiver(appusage_updated_receiver, new IntentFilter(AppEntryModelHelper.ACTION_APPUSAGE_UPDATED));
    }

    //Reloaded entries of the new range: rerun the list
    BroadcastReceiver appusage_updated_receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            getapps_task = new GetAppsTask();
            getapps_task.execute();
        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(appusage_updated_receiver);
    }


    public void init() {
        rel_usage_detail = (RelativeLayout) findViewById(R.id.rel_usage_detail);
        av_loadingview = (AVLoadingIndicatorView) findViewById(R.id.av_loading);
        // The indicator starts hidden; showProgressBar and dismissProgressBar toggle it around
        // each task run.
        av_loadingview.setVisibility(View.GONE);

        txt_nodata = (TextView) findViewById(R.id.txt_nodata);
        txt_nodata.setTypeface(app_font_type);
        txt_nodata.setVisibility(View.GONE);

        txt_total_usage = (TextView) findViewById(R.id.txt_total_usage);
        txt_total_usage.setTypeface(app_font_type);
        txt_total_launch = (TextView) findViewById(R.id.txt_total_launch);
        txt_total_launch.setTypeface(app_font_type);


        spinner_range = (Spinner) findViewById(R.id.appusage_spinner_range);
        array_ranges = getResources().getStringArray(R.array.ranges);
        ArrayAdapter<String> spinnerArrayAdapter = new ArrayAdapter<String>(
                this, android.R.layout.simple_spinner_item, array_ranges);

        spinnerArrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner_range.setAdapter(spinnerArrayAdapter);


        spinner_range.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
                // Ignore selections not made by the user
                if (!userIsInteracting) {
                    return;
                }

                spinner_item_position = position;
                Calendar cal;
                switch (spinner_item_position) {

                    case 0://Last day.
                        // Each case moves rangeStart back from now by one calendar unit; for
                        // example, case 0 gives the same time of day one day earlier, and case 1
                        // gives it seven days earlier.
                        cal = Calendar.getInstance();
                        cal.add(Calendar.DAY_OF_YEAR, -1);
                        GlobalClass.rangeStart = cal.getTime();
                        AppEntryModelHelper.update(UnUsedAppsActivity.this);
                        break;
                    case 1://Last week.
                        cal = Calendar.getInstance();
                        cal.add(Calendar.WEEK_OF_YEAR, -1);
                        GlobalClass.rangeStart = cal.getTime();

                        AppEntryModelHelper.update(UnUsedAppsActivity.this);
                        break;
                    case 2://Last month.
                        cal = Calendar.getInstance();
                        cal.add(Calendar.MONTH, -1);
                        GlobalClass.rangeStart = cal.getTime();
                        AppEntryModelHelper.update(UnUsedAppsActivity.this);
                        break;
                    case 3://Last year.
                        cal = Calendar.getInstance();
                        cal.add(Calendar.YEAR, -1);
                        GlobalClass.rangeStart = cal.getTime();
                        AppEntryModelHelper.update(UnUsedAppsActivity.this);
                        break;
                    case 4://All time.
                        // Date(0L) is the epoch, so every recorded entry falls inside the range.
                        GlobalClass.rangeStart = new Date(0L);
                        AppEntryModelHelper.update(UnUsedAppsActivity.this);
                        break;
                    default://Last day.
                        cal = Calendar.getInstance();
                        cal.add(Calendar.DAY_OF_YEAR, -1);
                        GlobalClass.rangeStart = cal.getTime();
                        AppEntryModelHelper.update(UnUsedAppsActivity.this);
                        break;
                }

                // A new task object is made each time because an AsyncTask instance can be
                // executed only once.
                getapps_task = new GetAppsTask();
                getapps_task.execute();
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
            }
        });
    }

    /**
     * Uses the same mapping from spinner position to rangeStart as the selection listener but
     * without calling AppEntryModelHelper.update, since onStart queries the database itself. A
     * position outside 0 to 4, such as -1 when nothing is selected, falls back to the last day.
     */
    private void GetSelectedSpinnerDate(int position) {
        Calendar cal;
        switch (position) {

            case 0://Last day.
                cal = Calendar.getInstance();
                cal.add(Calendar.DAY_OF_YEAR, -1);
                GlobalClass.rangeStart = cal.getTime();
                break;
            case 1://Last week.
                cal = Calendar.getInstance();
                cal.add(Calendar.WEEK_OF_YEAR, -1);
                GlobalClass.rangeStart = cal.getTime();
                break;
            case 2://Last month.
                cal = Calendar.getInstance();
                cal.add(Calendar.MONTH, -1);
                GlobalClass.rangeStart = cal.getTime();
                break;
            case 3://Last year.
                cal = Calendar.getInstance();
                cal.add(Calendar.YEAR, -1);
                GlobalClass.rangeStart = cal.getTime();
                break;
            case 4://All time.
                GlobalClass.rangeStart = new Date(0L);
                break;
            default://Last day.
                cal = Calendar.getInstance();
                cal.add(Calendar.DAY_OF_YEAR, -1);
                GlobalClass.rangeStart = cal.getTime();
                break;
        }
    }


    public void setListview() {
        app_list = (ListView) findViewById(R.id.app_list);
    }

    @Override
    protected void onStart() {
        super.onStart();

        // Runs on every return to this screen, so the list follows the spinner's current range and
        // the latest recorded usage.
        spinner_item_position = spinner_range.getSelectedItemPosition();

        GetSelectedSpinnerDate(spinner_item_position);

        // Queries entries from rangeStart up to now, both in milliseconds. The shared list is then
        // cleared and refilled in place, so anything holding GlobalClass.appEntries sees the new
        // contents.
        ArrayList<AppEntry> newEntries = AppUsageDatabase.getApps(UnUsedAppsActivity.this, GlobalClass.rangeStart.getTime(), System.currentTimeMillis());
        GlobalClass.appEntries.clear();
        GlobalClass.appEntries.addAll(newEntries);

        // The task reads GlobalClass.appEntries, so it must start only after the list has been
        // refilled.
        getapps_task = new GetAppsTask();
        getapps_task.execute();

    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onResume() {

        super.onResume();

        MyAccessibilityService.isEnabled(this);
    }

    /**
     * Splits a second count into hours, minutes and seconds and drops leading zero units: 3725
     * gives "1 hr 2 min 5 sec", 65 gives "1 min 5 sec" and 40 gives "40 sec". Smaller units stay
     * even when zero once a larger unit is shown, so 3600 gives "1 hr 0 min 0 sec".
     */
    private String GetReadableTime(int timeInSeconds) {
        String time = "";
        int hours = timeInSeconds / 3600;
        int remainder = timeInSeconds - hours * 3600;
        int mins = remainder / 60;
        remainder = remainder - mins * 60;
        int secs = remainder;


        if (hours == 0 && mins == 0) {
            time = String.valueOf(secs) + " sec";
        } else if (hours == 0) {
            time = String.valueOf(mins) + " min " + String.valueOf(secs) + " sec";
        } else {
            time = String.valueOf(hours) + " hr " + String.valueOf(mins) + " min " + String.valueOf(secs) + " sec";
        }

        return time;

    }


    /**
     * Filters and sorts the entries off the main thread, with the loading indicator shown before
     * the work and hidden after it on the main thread.
     */
    public class GetAppsTask extends AsyncTask<String, Void, String> {

        @Override
        protected void onPreExecute() {
            showProgressBar();

        }

        /**
         * Every exception is caught, so a failed run still reaches onPostExecute and hides the
         * indicator; if the failure comes before sendMessage, data_handler receives no message.
         */
        @Override
        public String doInBackground(final String... args) {
            try {
                // Totals restart from zero on each run so that repeated range changes do not add
                // onto earlier sums.
                total_use_time = 0;
                total_launches_count = 0;
                total_usage_seconds = 0;

                // A new list, so the one the shown adapter holds is not changed off the main thread
                array_unused_apps = new ArrayList<UnUsedAppsClass>();
                if (GlobalClass.appEntries.size() > 0) {

                    // Walks the entries from last to first. The sort below sets the final order,
                    // and because Collections.sort is stable, ties keep this reversed order.
                    for (int i = GlobalClass.appEntries.size() - 1; i >= 0; i--) {

                        // Only apps with at most 5% of the launches count as unused
                        int usage_percent = GlobalClass.appEntries.get(i).relativeLaunchesPercent;
                        // The bound is inclusive: an app at exactly 5 percent is listed, one at 6
                        // is not, and negative values are left out.
                        if (usage_percent >= 0 && usage_percent <= 5) {

                            unused_apps_data = new UnUsedAppsClass();
                            unused_apps_data.app_name = GlobalClass.appEntries.get(i).app.label;
                            unused_apps_data.app_package = GlobalClass.appEntries.get(i).app.packageName;
                            unused_apps_data.iconResourceId = GlobalClass.appEntries.get(i).app.iconResourceId;
                            unused_apps_data.icon_drawable = GlobalClass.appEntries.get(i).app.getIcon();
                            unused_apps_data.relativeLaunches = GlobalClass.appEntries.get(i).relativeLaunches;
                            unused_apps_data.relativeLaunchesPercent = GlobalClass.appEntries.get(i).relativeLaunchesPercent;
                            unused_apps_data.totalLaunchesReadable = GlobalClass.appEntries.get(i).totalLaunchesReadable;
                            unused_apps_data.totalLaunches = GlobalClass.appEntries.get(i).totalLaunches;
                            unused_apps_data.relativeUsage = GlobalClass.appEntries.get(i).relativeUsage;
                            unused_apps_data.relativeUsagePercent = GlobalClass.appEntries.get(i).relativeUsagePercent;
                            unused_apps_data.totalUsage = GlobalClass.appEntries.get(i).totalUsage;
                            unused_apps_data.totalUsageReadable = GlobalClass.appEntries.get(i).totalUsageReadable;
                            unused_apps_data.totalUsageSeconds = GlobalClass.appEntries.get(i).totalUsageSeconds;

                            total_use_time = total_use_time + GlobalClass.appEntries.get(i).totalUsageSeconds;

                            // These two are static totals on AppEntry, shared by all entries and
                            // copied into every row.
                            unused_apps_data.globalLaunches = AppEntry.globalLaunches;
                            unused_apps_data.globalUsage = AppEntry.globalUsage;
                            unused_apps_data.averageSessionLength = GlobalClass.appEntries.get(i).averageSessionLength;
                            unused_apps_data.averageSessionLengthSeconds = GlobalClass.appEntries.get(i).averageSessionLengthSeconds;

                            total_launches_count = total_launches_count + GlobalClass.appEntries.get(i).totalLaunches;
                            // total_usage_seconds receives the same sum as total_use_time; only
                            // total_use_time is formatted for display.
                            total_usage_seconds = total_usage_seconds + GlobalClass.appEntries.get(i).totalUsageSeconds;

                            unused_apps_data.launch_date = GlobalClass.appEntries.get(i).launch_date;

                            array_unused_apps.add(unused_apps_data);

                        }
                    }
                    // Ascending order of relativeLaunches, compared as numbers
                    Collections.sort(array_unused_apps, new Comparator<UnUsedAppsClass>() {
                        @Override
                        public int compare(final UnUsedAppsClass object1, final UnUsedAppsClass object2) {
                            return Float.compare(object1.relativeLaunches, object2.relativeLaunches);
                        }
                    });
                }
                // Publishes the list by reference, then asks data_handler to update the views,
                // because views must not be touched from this background thread.
                LittlePrincessHelper.array_unused_apps_global = array_unused_apps;
                data_handler.sendMessage(data_handler.obtainMessage(0));
            } catch (Exception ex) {
                ex.printStackTrace();
            }

            return null;
        }

        @Override
        protected void onPostExecute(final String success) {
            dismissProgressBar();
        }
    }


    /**
     * Created while the activity is constructed on the main thread, so its messages are handled
     * there and may update views. Code 0 shows the results, while 1 and 99 only hide the loading
     * indicator.
     */
    private Handler data_handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    try {
                        // The list always shows this run's result, so an empty result leaves no
                        // row of an earlier run; the total texts are not reset in that case.
                        app_usage_adapter = new AppUnUsageAdapter(UnUsedAppsActivity.this, LittlePrincessHelper.array_unused_apps_global);
                        app_list.setAdapter(app_usage_adapter);
                        if (LittlePrincessHelper.array_unused_apps_global.size() > 0) {
                            //Set total usage and launches...

                            total_use_redable = GetReadableTime(total_use_time);

                            Log.e("Total All Used :", total_use_redable);
                            txt_nodata.setVisibility(View.GONE);

                            txt_total_usage.setText("Total Usage : " + total_use_redable);
                            txt_total_launch.setText("Total Launch : " + total_launches_count + " Times");
                        } else {
                            txt_nodata.setVisibility(View.VISIBLE);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // The indicator is hidden here as well as in onPostExecute, whichever of the
                    // two runs first.
                    dismissProgressBar();
                    break;

                case 1:
                    dismissProgressBar();
                    break;

                case 99:
                    dismissProgressBar();
                    break;

                default:
                    break;
            }
        }
    };

    public void showProgressBar() {

        // The null check covers calls made before init has found the view.
        if (av_loadingview != null) {

            av_loadingview.setVisibility(View.VISIBLE);
            av_loadingview.smoothToShow();
        }

    }

    public void dismissProgressBar() {


        if (av_loadingview != null) {
            av_loadingview.setVisibility(View.GONE);
            av_loadingview.smoothToHide();
        }

    }

    //Action bar view..

    private void setupActionbar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar_actionbar);
        txt_actionTitle = (TextView) findViewById(R.id.toolbar_title);
        txt_actionTitle.setTypeface(app_font_type);
        txt_actionTitle.setText("Unused Apps");

        setSupportActionBar(toolbar);
        actionBar = getSupportActionBar();
        // The custom TextView carries the title, so the built-in one is hidden; the up arrow
        // reaches onOptionsItemSelected as android.R.id.home.
        actionBar.setDisplayShowTitleEnabled(false);//Hide Action bar title...
        actionBar.setDisplayHomeAsUpEnabled(true);
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.appusage_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Each item records its destination first, because both ShowInterstialAd and the ad's
        // onAdClosed read activity_name to decide where to go.
        switch (item.getItemId()) {

            case android.R.id.home:
                activity_name = "back";
                ShowInterstialAd();
                break;
            case R.id.appusage_menu_chart:
                activity_name = "chart";
                ShowInterstialAd();

                break;
            default:
                break;
        }
        return super.onOptionsItemSelected(item);
    }


    //Creating Admob Ad
    private void LoadAd() {


        //AdMob Banner Ad....
        admob_banner_view = (AdView) findViewById(R.id.banner_ad);
        // The banner loads on its own, and only the interstitial takes part in navigation.
        banner_adRequest = new AdRequest.Builder()
                .build();
        admob_banner_view.loadAd(banner_adRequest);


        admob_interstitial = new InterstitialAd(this);

        admob_interstitial.setAdUnitId(LittlePrincessHelper.admob_interstial_ad_unit);
        interstial_adRequest = new AdRequest.Builder()
                .build();
        admob_interstitial.loadAd(interstial_adRequest);
        // Once an ad has been shown, onAdClosed completes the navigation that ShowInterstialAd
        // held back while it was on screen.
        admob_interstitial.setAdListener(new AdListener() {

            @Override
            public void onAdLoaded() {

                Log.e("Ad mob", "Ad loading...");

            }

            @Override
            public void onAdFailedToLoad(int i) {
                Log.e("Ad mob", "Ad Failed to Load...");
            }

            @Override
            public void onAdClosed() {
                super.onAdClosed();

                Log.e("Admob ad ::", "Ad Closed by user....");
                // Any value other than "back" or "chart" leaves the user on this screen after the
                // ad closes.
                if (activity_name.equalsIgnoreCase("back")) {
                    BackScreen();
                } else if (activity_name.equalsIgnoreCase("chart")) {
                    ChartScreen();
                }

            }

            @Override
            public void onAdOpened() {
                super.onAdOpened();
                Log.e("AdMob::", "Admob ad Opened...");
            }

            @Override
            public void onAdLeftApplication() {
                super.onAdLeftApplication();

                Log.e("AdMob::", "Admob left application...");
            }
        });

    }

    @Override
    public void onBackPressed() {
        activity_name = "back";
        ShowInterstialAd();
    }

    /**
     * Shows the interstitial when one is ready and leaves navigation to onAdClosed. When there is
     * no ad object or the ad has not loaded yet, it navigates at once using activity_name.
     */
    private void ShowInterstialAd() {
        if (admob_interstitial != null) {
            if (admob_interstitial.isLoaded()) {
                admob_interstitial.show();
            } else {

                //if ad not loaded then go to the selected screen...
                if (activity_name.equalsIgnoreCase("back")) {
                    BackScreen();
                } else if (activity_name.equalsIgnoreCase("chart")) {
                    ChartScreen();
                }
            }
        } else {
            //if ad not loaded then go to the selected screen...
            if (activity_name.equalsIgnoreCase("back")) {
                BackScreen();
            } else if (activity_name.equalsIgnoreCase("chart")) {
                ChartScreen();
            }
        }
    }

    /**
     * Opens the chart without finishing this activity, so leaving the chart returns the user to
     * this list.
     */
    private void ChartScreen() {
        //Create Intent...
        Intent i = new Intent(UnUsedAppsActivity.this, AppUsageChartActivity.class);
        startActivity(i);
        overridePendingTransition(R.anim.fadein, R.anim.fadeout);
    }

    /**
     * Finishes this screen and replaces the default exit animation with the fade pair.
     */
    private void BackScreen() {
        finish();
        overridePendingTransition(R.anim.fadein, R.anim.fadeout);
    }
}
