/*
 * Checks the start of the app under Robolectric. SplashActivity starts HomeActivity and finishes
 * only after eight seconds of main-looper time. HomeActivity starts one screen per button and,
 * when created, sets a daily repeating alarm aimed at NotUsedAppsMorningNotifyReceiver.
 */
package com.dornelio.easy.uninstaller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.dornelio.easy.uninstaller.firebase.NotUsedAppsMorningNotifyReceiver;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class StartAndHomeTest {

    @Test
    public void launcherOpensHomeAfterEightSeconds() {
        ActivityController<SplashActivity> controller = Robolectric.buildActivity(SplashActivity.class).setup();
        SplashActivity splash = controller.get();
        // idleFor advances the paused looper's clock; 7900 ms is just short of the delay, and 200
        // more crosses it at 8100.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(7900));
        assertNull(shadowOf(splash).getNextStartedActivity());
        assertTrue(!splash.isFinishing());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(HomeActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(splash.isFinishing());
    }

    @Test
    public void homeOpensEachScreenAndSetsMorningAlarm() {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        // Creating HomeActivity stores it in the static home_activity.
        assertSame(home, HomeActivity.home_activity);
        // buttons and screens are parallel arrays: the button at index i must start the screen at
        // the same index.
        int[] buttons = {R.id.home_btn_all_apps, R.id.home_btn_unused_apps, R.id.home_btn_not_used_apps, R.id.home_btn_app_updates};
        Class<?>[] screens = {AppUninstallActivity.class, AccessibilityActivity.class, AppUsageAccessibilityActivity.class, UpdateCheckerActivity.class};
        for (int i = 0; i < buttons.length; i++) {
            home.findViewById(buttons[i]).performClick();
            // getNextStartedActivity removes the start it returns, so each pass sees only its own
            // click.
            assertEquals(screens[i].getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        }
        AlarmManager alarmManager = (AlarmManager) RuntimeEnvironment.getApplication().getSystemService(Context.ALARM_SERVICE);
        ShadowAlarmManager.ScheduledAlarm alarm = shadowOf(alarmManager).getNextScheduledAlarm();
        assertEquals(AlarmManager.INTERVAL_DAY, alarm.getIntervalMs());
        // The alarm's PendingIntent targets the receiver that posts the morning message.
        assertEquals(NotUsedAppsMorningNotifyReceiver.class.getName(),
                shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName());
    }
}
