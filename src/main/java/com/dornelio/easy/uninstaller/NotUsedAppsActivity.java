/*
 * Lists the installed apps not used for more than 28 days, counted from usage stats as
 * NotUsedAppsMorningNotifyReceiver counts them: user apps and system apps in two lists.
 */
package com.dornelio.easy.uninstaller;

import android.app.usage.UsageStats;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.dornelio.easy.uninstaller.adapters.NotUsedAppsAdapter;
import com.dornelio.easy.uninstaller.adapters.NotUsedSystemAppsAdapter;
import com.dornelio.easy.uninstaller.classes.NotUsedAppsClass;
import com.dornelio.easy.uninstaller.classes.NotUsedSystemAppsClass;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.wang.avi.AVLoadingIndicatorView;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Reads usage stats in a background task and splits the packages unused beyond NOT_USED_DAYS into
 * two lists by the system flag. With no usage access the stats come back empty and the no-data
 * text shows.
 */
public class NotUsedAppsActivity extends AppCompatActivity {

    /**
     * Threshold in whole days; an app qualifies only when its elapsed days are greater than this
     * value.
     */
    public static final int NOT_USED_DAYS = 28;

    Typeface app_font_type;
    ListView list_user_apps, list_system_apps;
    TextView txt_nodata;
    AVLoadingIndicatorView av_loadingview;
    AdView admob_banner_view;

    /**
     * Filled only by GetAppsTask and handed to the adapters after it ends.
     */
    ArrayList<NotUsedAppsClass> array_user_apps = new ArrayList<>();
    ArrayList<NotUsedSystemAppsClass> array_system_apps = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notused_apps);
        app_font_type = Typeface.createFromAsset(getAssets(), LittlePrincessHelper.app_font_path);

        setSupportActionBar((Toolbar) findViewById(R.id.toolbar_actionbar));
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        TextView txt_actionTitle = (TextView) findViewById(R.id.toolbar_title);
        txt_actionTitle.setTypeface(app_font_type);
        txt_actionTitle.setText("Not Used Apps");

        list_user_apps = (ListView) findViewById(R.id.notused_list_user);
        list_system_apps = (ListView) findViewById(R.id.notused_list_system);
        txt_nodata = (TextView) findViewById(R.id.txt_nodata);
        txt_nodata.setTypeface(app_font_type);
        txt_nodata.setVisibility(View.GONE);
        av_loadingview = (AVLoadingIndicatorView) findViewById(R.id.av_loading);

        try {
            admob_banner_view = (AdView) findViewById(R.id.banner_ad);
            // Ad failures are caught so a missing or broken banner view does not stop the screen.
            admob_banner_view.loadAd(new AdRequest.Builder().build());
        } catch (Exception e) {
            e.printStackTrace();
        }
        new GetAppsTask().execute();
    }

    /**
     * Inner class so it can reach the activity's views and lists. The lists are written in
     * doInBackground and read in onPostExecute, which runs on the UI thread once the background
     * step returns.
     */
    public class GetAppsTask extends AsyncTask<Void, Void, Void> {

        @Override
        protected void onPreExecute() {
            av_loadingview.setVisibility(View.VISIBLE);
            av_loadingview.smoothToShow();
        }

        @Override
        protected Void doInBackground(Void... voids) {
            PackageManager pm = getPackageManager();
            //Last use of each package (the list comes oldest first)
            Map<String, Long> last_used = new LinkedHashMap<>();
            // UStats sorts by last use, oldest first, so when a package appears more than once the
            // later put wins and the map holds its most recent use. Keys are trimmed so stray
            // spaces do not make two entries.
            for (UsageStats us : UStats.getUsageStatsList(NotUsedAppsActivity.this)) {
                last_used.put(us.getPackageName().trim(), us.getLastTimeUsed());
            }
            for (Map.Entry<String, Long> entry : last_used.entrySet()) {
                // Integer division drops the partial day. 29 days and 20 hours gives 29, which
                // passes; 28 days and 23 hours gives 28, which is skipped.
                long days = (System.currentTimeMillis() - entry.getValue()) / 1000 / 60 / 60 / 24;
                if (days <= NOT_USED_DAYS) {
                    continue;
                }
                try {
                    ApplicationInfo ai = pm.getApplicationInfo(entry.getKey(), 0);
                    boolean is_system = (ai.flags & ApplicationInfo.FLAG_SYSTEM) != 0;
                    // NotUsedSystemAppsClass can be assigned here only because it extends
                    // NotUsedAppsClass, so one block fills the fields for both kinds.
                    NotUsedAppsClass data = is_system ? new NotUsedSystemAppsClass() : new NotUsedAppsClass();
                    data.app_name = pm.getApplicationLabel(ai).toString();
                    data.app_package = entry.getKey();
                    data.app_icon = pm.getApplicationIcon(ai);
                    data.days = days;
                    if (is_system) {
                        // The cast cannot fail, because is_system chose the subclass when the
                        // object was made.
                        array_system_apps.add((NotUsedSystemAppsClass) data);
                    } else {
                        array_user_apps.add(data);
                    }
                } catch (PackageManager.NameNotFoundException e) {
                    //Not installed any more
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            av_loadingview.setVisibility(View.GONE);
            av_loadingview.smoothToHide();
            // Adapters get the finished lists, in the order their packages came from the map.
            list_user_apps.setAdapter(new NotUsedAppsAdapter(NotUsedAppsActivity.this, array_user_apps));
            list_system_apps.setAdapter(new NotUsedSystemAppsAdapter(NotUsedAppsActivity.this, array_system_apps));
            // The no-data text shows only when both lists are empty.
            txt_nodata.setVisibility(array_user_apps.isEmpty() && array_system_apps.isEmpty() ? View.VISIBLE : View.GONE);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // The up arrow closes the screen with the fade transition.
            BackScreen();
        }
        return super.onOptionsItemSelected(item);
    }

    private void BackScreen() {
        finish();
        overridePendingTransition(R.anim.fadein, R.anim.fadeout);
    }
}
