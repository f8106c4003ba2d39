/*
 * Home screen: opens each feature screen and sets the daily morning alarm of the not-used apps
 * notification.
 */
package com.dornelio.easy.uninstaller;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.dornelio.easy.uninstaller.firebase.NotUsedAppsMorningNotifyReceiver;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.util.Calendar;

/**
 * Entry screen. Besides wiring the buttons it sets the daily alarm each time it is created; doing
 * this again replaces the earlier alarm rather than adding another.
 */
public class HomeActivity extends AppCompatActivity {

    /**
     * Static reference to the live home screen for use by other code; cleared in onDestroy.
     */
    public static Activity home_activity = null;

    //Hour of the day the not-used apps notification is sent
    public static int morning_notify_hour = 9;

    Typeface app_font_type;
    AdView admob_banner_view;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);
        home_activity = this;
        // Flag in shared static state, set each time this screen is created.
        LittlePrincessHelper.is_come_from_home = true;
        app_font_type = Typeface.createFromAsset(getAssets(), LittlePrincessHelper.app_font_path);

        setSupportActionBar((Toolbar) findViewById(R.id.toolbar_actionbar));
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        TextView txt_actionTitle = (TextView) findViewById(R.id.toolbar_title);
        txt_actionTitle.setTypeface(app_font_type);
        txt_actionTitle.setText(R.string.app_name);

        // The unused-apps button goes to AccessibilityActivity first, which then leads on to the
        // list.
        SetButton(R.id.home_btn_all_apps, AppUninstallActivity.class);
        SetButton(R.id.home_btn_unused_apps, AccessibilityActivity.class);
        SetButton(R.id.home_btn_not_used_apps, AppUsageAccessibilityActivity.class);
        SetButton(R.id.home_btn_app_updates, UpdateCheckerActivity.class);

        LoadAd();
        SetMorningAlarm(this);
    }

    private void SetButton(int id, final Class<?> screen) {
        Button button = (Button) findViewById(id);
        button.setTypeface(app_font_type);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Home stays in the back stack, unlike screens that call finish after starting the
                // next one.
                startActivity(new Intent(HomeActivity.this, screen));
                overridePendingTransition(R.anim.fadein, R.anim.fadeout);
            }
        });
    }

    private void LoadAd() {
        try {
            admob_banner_view = (AdView) findViewById(R.id.banner_ad);
            admob_banner_view.loadAd(new AdRequest.Builder().build());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    //Fires NotUsedAppsMorningNotifyReceiver once a day in the morning
    public static void SetMorningAlarm(Context context) {
        Calendar calendar = Calendar.getInstance();
        // Sets today's date at morning_notify_hour:00:00.000 in the device time zone.
        calendar.set(Calendar.HOUR_OF_DAY, morning_notify_hour);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        // A time already past, or equal to now, moves to tomorrow. At 10:30 the 9:00 time has
        // gone, so the first alarm is 9:00 the next day; at 8:15 it is 9:00 today.
        if (calendar.getTimeInMillis() <= System.currentTimeMillis()) {
            calendar.add(Calendar.DAY_OF_YEAR, 1);
        }
        // Request code 0 with the same receiver intent gives the same PendingIntent on every call,
        // and FLAG_UPDATE_CURRENT keeps it. Newer Android versions require FLAG_IMMUTABLE or
        // FLAG_MUTABLE.
        PendingIntent pending_intent = PendingIntent.getBroadcast(context, 0,
                new Intent(context, NotUsedAppsMorningNotifyReceiver.class),
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        AlarmManager alarm_manager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // RTC_WAKEUP uses wall-clock time and wakes the device. Setting an alarm again with an
        // equal PendingIntent replaces the earlier one.
        alarm_manager.setRepeating(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(),
                AlarmManager.INTERVAL_DAY, pending_intent);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clears the static only if it still points here, so destroying an older instance does not
        // erase a newer one.
        if (home_activity == this) {
            home_activity = null;
        }
    }
}
