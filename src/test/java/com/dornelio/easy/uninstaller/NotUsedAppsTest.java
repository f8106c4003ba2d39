/*
 * Tests the not-used-apps feature through its screens and its morning message under Robolectric.
 * Each test installs apps in the shadow PackageManager and gives them a last-use time in the
 * shadow UsageStatsManager. AppUsageAccessibilityActivity shows Enable or Next from that data, and
 * NotUsedAppsActivity splits long-unused apps into user and system lists. HomeActivity's alarm, or
 * a direct broadcast to NotUsedAppsMorningNotifyReceiver, posts a JSON message to a local
 * StandInServer. Tests that post point the static LittlePrincessHelper.firebase_send_url at the
 * server, and tearDown restores the URL and stops the server.
 */
package com.dornelio.easy.uninstaller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Application;
import android.app.Dialog;
import android.app.usage.UsageStatsManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowUsageStatsManager.UsageStatsBuilder;

import java.util.Calendar;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class NotUsedAppsTest {

    /**
     * One day in milliseconds, 86,400,000.
     */
    private static final long DAY = 24L * 60 * 60 * 1000;
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Taken once per test; every usage time and the alarm bounds are measured from it.
     */
    private final long now = System.currentTimeMillis();
    /**
     * Read when the test object is built, before any test changes it, so tearDown can restore it.
     */
    private final String realSendUrl = LittlePrincessHelper.firebase_send_url;
    private StandInServer standIn;

    @After
    public void tearDown() {
        LittlePrincessHelper.firebase_send_url = realSendUrl;
        if (standIn != null) {
            standIn.stop();
        }
    }

    /**
     * The system flag decides which list the app lands in, and nonLocalizedLabel is the name that
     * rows and messages show.
     */
    private void install(String pkg, String label, boolean system) {
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = pkg;
        info.applicationInfo.nonLocalizedLabel = label;
        info.applicationInfo.flags = system ? ApplicationInfo.FLAG_SYSTEM : 0;
        shadowOf(app.getPackageManager()).installPackage(info);
    }

    // Last use the given whole number of days ago (plus an hour)
    private void usedDaysAgo(String pkg, int days) {
        UsageStatsManager usm = (UsageStatsManager) app.getSystemService(Context.USAGE_STATS_SERVICE);
        // Each call adds a yearly stats entry spanning the last 300 days, so calling twice for one
        // package leaves two entries; 40 days gives a last use of now minus 40 × DAY minus
        // 3,600,000 ms.
        shadowOf(usm).addUsageStats(UsageStatsManager.INTERVAL_YEARLY, UsageStatsBuilder.newBuilder()
                .setPackageName(pkg).setFirstTimeStamp(now - 300 * DAY).setLastTimeStamp(now)
                .setLastTimeUsed(now - days * DAY - 3600_000L).build());
    }

    /**
     * Runs the tasks queued on the paused main looper, where results from background work arrive.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static boolean isVisible(Activity a, int id) {
        return a.findViewById(id).getVisibility() == View.VISIBLE;
    }

    private static String skipText(Activity a) {
        return ((Button) a.findViewById(R.id.accessibility_btn_skip)).getText().toString();
    }

    /**
     * Reads the preference the usage-access screen writes after each check.
     */
    private boolean storedUsageAccess() {
        return PreferenceManager.getDefaultSharedPreferences(app).getBoolean("appusage_service", false);
    }

    @Test
    public void withoutUsageAccessShowsEnableAndSkipWhichOpensNotUsedApps() {
        // Preset to true so the assert below shows the screen writing false when there is no usage
        // data.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("appusage_service", true).commit();
        AppUsageAccessibilityActivity screen = Robolectric.buildActivity(AppUsageAccessibilityActivity.class).setup().get();
        assertTrue(isVisible(screen, R.id.accessibility_btn_Enable));
        assertEquals("Skip", skipText(screen));
        assertFalse(storedUsageAccess());
        // Skip opens NotUsedAppsActivity and finishes this screen.
        screen.findViewById(R.id.accessibility_btn_skip).performClick();
        assertEquals(NotUsedAppsActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
        assertTrue(screen.isFinishing());
    }

    @Test
    public void enableOpensUsageSettingsAndChecksAgainOnReturn() {
        AppUsageAccessibilityActivity screen = Robolectric.buildActivity(AppUsageAccessibilityActivity.class).setup().get();
        screen.findViewById(R.id.accessibility_btn_Enable).performClick();
        // Enable starts usage-access settings for a result; feeding the result back with
        // receiveResult makes the screen check again.
        Intent settings = shadowOf(screen).peekNextStartedActivityForResult().intent;
        assertEquals(Settings.ACTION_USAGE_ACCESS_SETTINGS, settings.getAction());
        // Back without granting: unchanged
        shadowOf(screen).receiveResult(settings, Activity.RESULT_CANCELED, null);
        assertTrue(isVisible(screen, R.id.accessibility_btn_Enable));
        assertEquals("Skip", skipText(screen));
        assertFalse(storedUsageAccess());
        // Back after granting: Next alone, stored on
        usedDaysAgo("com.example.notes", 1);
        // The result code is RESULT_CANCELED here too, so the screen decides from the usage data,
        // not from the code.
        shadowOf(screen).receiveResult(settings, Activity.RESULT_CANCELED, null);
        assertFalse(isVisible(screen, R.id.accessibility_btn_Enable));
        assertEquals("Next", skipText(screen));
        assertTrue(storedUsageAccess());
        // Already granted when the screen opens
        AppUsageAccessibilityActivity again = Robolectric.buildActivity(AppUsageAccessibilityActivity.class).setup().get();
        assertFalse(isVisible(again, R.id.accessibility_btn_Enable));
        assertEquals("Next", skipText(again));
    }

    /**
     * Polls up to 100 times, 20 ms apart, until the user list has an adapter, since the screen
     * fills it after loading; the last idle runs anything posted after the adapter was set.
     */
    private NotUsedAppsActivity openNotUsedApps() throws InterruptedException {
        NotUsedAppsActivity screen = Robolectric.buildActivity(NotUsedAppsActivity.class).setup().get();
        ListView list = screen.findViewById(R.id.notused_list_user);
        for (int i = 0; i < 100 && list.getAdapter() == null; i++) {
            idle();
            Thread.sleep(20);
        }
        idle();
        return screen;
    }

    /**
     * getView with no recycled view builds the row on demand, so it works for positions the list
     * has not laid out.
     */
    private static String rowText(ListView list, int position, int id) {
        View row = list.getAdapter().getView(position, null, list);
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void notUsedAppsListsUserAndSystemAppsAndUninstallsAfterConfirming() throws Exception {
        // Notes, a user app unused for 40 days, goes in the user list; Clock, a system app unused
        // for 200 days, goes in the system list; Fresh, used 2 days ago, goes in neither.
        install("com.example.notes", "Notes", false);
        install("com.example.clock", "Clock", true);
        install("com.example.fresh", "Fresh", false);
        usedDaysAgo("com.example.notes", 40);
        usedDaysAgo("com.example.clock", 200);
        usedDaysAgo("com.example.fresh", 2);
        NotUsedAppsActivity screen = openNotUsedApps();
        ListView users = screen.findViewById(R.id.notused_list_user);
        ListView systems = screen.findViewById(R.id.notused_list_system);
        assertEquals(1, users.getAdapter().getCount());
        assertEquals(1, systems.getAdapter().getCount());
        // Uses the laid-out child rather than a fresh getView, so the uninstall button has the
        // listener the list attached.
        View row = users.getChildAt(0);
        assertEquals("Notes", ((TextView) row.findViewById(R.id.appusage_row_txt_appname)).getText().toString());
        assertEquals("Last Use before 40 Days", ((TextView) row.findViewById(R.id.appusage_row_txt_appusage)).getText().toString());
        assertEquals("Clock", rowText(systems, 0, R.id.appusage_row_txt_appname));
        assertEquals("Not Used from long Time", rowText(systems, 0, R.id.appusage_row_txt_appusage));
        assertFalse(isVisible(screen, R.id.txt_nodata));

        // The confirm dialog names the app, and Yes starts ACTION_DELETE for the package and
        // dismisses the dialog.
        row.findViewById(R.id.appusage_btn_uninstall).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals("Are you sure you want to uninstall Notes?",
                ((TextView) dialog.findViewById(R.id.dialog_conform_txt_message)).getText().toString());
        dialog.findViewById(R.id.dialog_conform_btn_yes).performClick();
        Intent uninstall = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_DELETE, uninstall.getAction());
        assertEquals("package:com.example.notes", uninstall.getDataString());
        assertFalse(dialog.isShowing());
    }

    @Test
    public void notUsedAppsKeepsTheBoundsAndTheLastUseOfEachApp() throws Exception {
        // Nothing unused: the no-data text
        assertTrue(isVisible(openNotUsedApps(), R.id.txt_nodata));
        install("com.example.day28", "Day28", false);
        install("com.example.day29", "Day29", false);
        install("com.example.day150", "Day150", false);
        install("com.example.day151", "Day151", false);
        install("com.example.repeat", "Repeat", false);
        usedDaysAgo("com.example.day28", 28);
        usedDaysAgo("com.example.day29", 29);
        usedDaysAgo("com.example.day150", 150);
        usedDaysAgo("com.example.day151", 151);
        // Two entries for one package: the later use, 3 days ago, wins, so Repeat gets no row.
        usedDaysAgo("com.example.repeat", 90);
        usedDaysAgo("com.example.repeat", 3);
        // Usage for a package that is not installed gives no row.
        usedDaysAgo("com.example.removed", 90);
        ListView users = openNotUsedApps().findViewById(R.id.notused_list_user);
        StringBuilder rows = new StringBuilder();
        for (int i = 0; i < users.getAdapter().getCount(); i++) {
            rows.append(rowText(users, i, R.id.appusage_row_txt_appname)).append(": ")
                    .append(rowText(users, i, R.id.appusage_row_txt_appusage)).append('\n');
        }
        // 28 days is left out and 29 is in; up to 150 the row shows the day count, from 151 the
        // long-time text, and rows run from longest unused to shortest.
        assertEquals("Day151: Not Used from long Time\nDay150: Last Use before 150 Days\nDay29: Last Use before 29 Days\n",
                rows.toString());
    }

    /**
     * Waits up to 300 rounds of 20 ms until count messages have arrived, then parses the last one;
     * count is the running total in the test, so a second broadcast waits for 2.
     */
    private JSONObject sentMessage(int count) throws Exception {
        for (int i = 0; i < 300 && standIn.received_messages.size() < count; i++) {
            idle();
            Thread.sleep(20);
        }
        assertEquals(count, standIn.received_messages.size());
        return new JSONObject(standIn.received_messages.get(count - 1));
    }

    /**
     * The server's port and FCM_PATH form the address the static send URL points at; tearDown
     * stops the server and restores the URL.
     */
    private void pointAtStandIn() throws Exception {
        standIn = StandInServer.start(0);
        LittlePrincessHelper.firebase_send_url = "http://127.0.0.1:" + standIn.port() + StandInServer.FCM_PATH;
    }

    @Test
    public void morningAlarmFromHomePostsTheUnusedAppToFcm() throws Exception {
        pointAtStandIn();
        install("com.example.notes", "Notes", false);
        usedDaysAgo("com.example.notes", 40);
        // Setting up HomeActivity schedules the morning alarm.
        Robolectric.buildActivity(HomeActivity.class).setup();
        AlarmManager alarms = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        ShadowAlarmManager.ScheduledAlarm alarm = shadowOf(alarms).getNextScheduledAlarm();
        Calendar when = Calendar.getInstance();
        when.setTimeInMillis(alarm.getTriggerAtMs());
        // The trigger falls at HomeActivity.morning_notify_hour and within one day after now, so
        // it is the next such hour.
        assertEquals(HomeActivity.morning_notify_hour, when.get(Calendar.HOUR_OF_DAY));
        assertTrue(alarm.getTriggerAtMs() > now && alarm.getTriggerAtMs() <= now + DAY);

        // Firing the alarm's PendingIntent runs the check and posts the message; with one unused
        // app installed, the message names that app.
        alarm.operation.send();
        JSONObject data = sentMessage(1).getJSONObject("data");
        assertEquals("You haven't used Notes app past 28 days.\nDo you want to uninstall it?\nClick here...",
                data.getString("message"));
    }

    @Test
    public void morningMessageLeavesOutUsedAndroidAndRepeatedAppsAndStaysValidJson() throws Exception {
        pointAtStandIn();
        install("com.example.fresh", "Fresh", false);
        install("com.example.day28", "Day28", false);
        install("com.android.old", "Old Android", false);
        install("com.example.repeat", "Repeat", false);
        usedDaysAgo("com.example.fresh", 5);
        usedDaysAgo("com.example.day28", 28);
        usedDaysAgo("com.android.old", 100);
        usedDaysAgo("com.example.repeat", 90);
        usedDaysAgo("com.example.repeat", 3);
        usedDaysAgo("com.example.removed", 100);
        // An explicit broadcast straight to the receiver, reused below to run the same check twice
        // without the alarm.
        Intent fire = new Intent(app, com.dornelio.easy.uninstaller.firebase.NotUsedAppsMorningNotifyReceiver.class);
        app.sendBroadcast(fire);
        // The expected text names none of the apps above and falls back to "some apps".
        assertEquals("You haven't used some apps past 28 days.\nDo you want to uninstall it?\nClick here...",
                sentMessage(1).getJSONObject("data").getString("message"));

        // A label with a quote, a newline and a backslash: the message parses in sentMessage and
        // matches only if the body escaped them, and at 29 days this app is named.
        install("com.example.quoted", "Say \"Hi\"\nNow\\", false);
        usedDaysAgo("com.example.quoted", 29);
        app.sendBroadcast(fire);
        JSONObject body = sentMessage(2);
        assertEquals("You haven't used Say \"Hi\"\nNow\\ app past 28 days.\nDo you want to uninstall it?\nClick here...",
                body.getJSONObject("data").getString("message"));
        // The message also carries a "to" field.
        assertNotNull(body.getString("to"));
    }
}
