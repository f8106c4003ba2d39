/*
 * Tests the update checker under Robolectric, opened each time through the home screen's App
 * Updates button. It runs against a local StandInServer that answers store-version look-ups
 * through RxMagneto.store_url, a static field swapped in setUp and restored in tearDown. A check
 * compares each installed app's version with the server's and shows progress in a dialog. It lists
 * the apps whose installed version is older and stores them through SqliteUpdateRequire, and the
 * screen's open count decides whether an open checks or shows the stored list. The end of a check
 * is detected through ShadowLog's "Finish Count :: " entries, one per checked app, counted across
 * the test in checked_apps; the time zone is pinned to UTC so install times format the same
 * everywhere.
 */
package com.dornelio.easy.uninstaller;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.aritraroy.rxmagneto.RxMagneto;
import com.dornelio.easy.uninstaller.classes.UpdateRequireAppsClass;
import com.dornelio.easy.uninstaller.sqlite.SqliteUpdateRequire;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.io.IOException;
import java.util.List;
import java.util.TimeZone;

import rx.Observable;
import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class UpdateCheckerTest {

    private static final String NOTES = "com.example.notes"; //the stand-in's store has 2.4.1
    /**
     * Requested permissions, expected back in this order on the stored row and on the details
     * screen.
     */
    private static final String[] NOTES_PERMISSIONS = {"android.permission.INTERNET", "android.permission.CAMERA"};
    /**
     * Epoch milliseconds used as the install time; the last update is set one day, 86,400,000 ms,
     * later.
     */
    private static final long MARCH_5_2017_1430_UTC = 1488724200000L;

    private StandInServer server;
    private String old_store_url;
    private TimeZone old_zone;
    /**
     * Built once per test and reused, so every open goes through one HomeActivity.
     */
    private HomeActivity home;
    /**
     * Running total of the "Finish Count :: " entries expected so far in this test.
     */
    private int checked_apps;

    @Before
    public void setUp() throws Exception {
        server = StandInServer.start(0);
        old_store_url = RxMagneto.store_url;
        // Points look-ups at the server's store path; the old value was saved just above.
        RxMagneto.store_url = "http://127.0.0.1:" + server.port() + StandInServer.STORE_PATH + "?id=";
        old_zone = TimeZone.getDefault();
        // UTC makes the formatted install and update times fixed text.
        TimeZone.setDefault(TimeZone.getTimeZone("UTC"));
    }

    @After
    public void tearDown() {
        server.stop();
        RxMagneto.store_url = old_store_url;
        TimeZone.setDefault(old_zone);
    }

    /**
     * A real temp file gives the apk a path. sourceDir wraps that path in spaces, and the details
     * screen is expected to show the bare path. With no permissions, requestedPermissions is null,
     * which the list later shows as "-".
     */
    private void install(String packageName, String label, String version, String... permissions) throws Exception {
        File apk = File.createTempFile("app", ".apk");
        apk.deleteOnExit();
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.versionName = version;
        info.firstInstallTime = MARCH_5_2017_1430_UTC;
        info.lastUpdateTime = MARCH_5_2017_1430_UTC + 86400000L;
        info.requestedPermissions = permissions.length == 0 ? null : permissions;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = packageName;
        info.applicationInfo.nonLocalizedLabel = label;
        info.applicationInfo.targetSdkVersion = 25;
        info.applicationInfo.sourceDir = " " + apk.getPath() + " ";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
    }

    //Opens the update screen with the home screen's "App Updates" button
    private UpdateCheckerActivity openFromHome() {
        if (home == null) {
            home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        }
        home.findViewById(R.id.home_btn_app_updates).performClick();
        Intent intent = shadowOf(home).getNextStartedActivity();
        assertEquals(UpdateCheckerActivity.class.getName(), intent.getComponent().getClassName());
        // The screen is built with the intent Home started, as a real start would deliver it.
        return Robolectric.buildActivity(UpdateCheckerActivity.class, intent).setup().get();
    }

    //Waits until every installed app has had its result once more (the screen logs each)
    private void waitForCheck() throws InterruptedException {
        // Grows by installedCount on each call, because every check logs one entry per installed
        // package and the log keeps entries from earlier checks; waits up to 500 rounds of 10 ms.
        checked_apps += installedCount();
        for (int i = 0; i < 500 && ShadowLog.getLogsForTag("Finish Count :: ").size() < checked_apps; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(checked_apps, ShadowLog.getLogsForTag("Finish Count :: ").size());
    }

    private int installedCount() {
        // Counts every package the PackageManager reports, including the app under test, which has
        // no store row.
        return RuntimeEnvironment.getApplication().getPackageManager().getInstalledPackages(0).size();
    }

    private List<UpdateRequireAppsClass> stored() {
        // Reads the stored list afresh from the database on each call.
        return new SqliteUpdateRequire(RuntimeEnvironment.getApplication()).openToRead().getAppsList();
    }

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    private static int openCount() {
        // The "app_open_count" preference that the screen raises on each open.
        return StoredPreferencesValue.getAppOpenCount("app_open_count", RuntimeEnvironment.getApplication());
    }

    @Test
    public void firstOpenChecksEachAppWithProgressAndListsAndStoresNewerOnes() throws Exception {
        install(NOTES, "Notes", "2.4.0", NOTES_PERMISSIONS); //older than the store: update
        install("com.example.todo", "Todo", "3.0");
        server.putStoreVersion("com.example.todo", "3.0");    //equal: no update
        // 1.10 against the store's 1.9 counts as not older, so version parts are compared as
        // numbers, not as text.
        install("com.example.clock", "Clock", "1.10");
        server.putStoreVersion("com.example.clock", "1.9");   //newer than the store: no update

        UpdateCheckerActivity screen = openFromHome();
        waitForCheck();
        // After the check, the progress dialog is hidden but keeps its final state: 100 % and n/n,
        // n being installedCount.
        Dialog progress = ShadowDialog.getLatestDialog();
        View dialog_view = progress.findViewById(android.R.id.content);
        assertEquals("Checking for App Update", text(dialog_view, R.id.dialog_progress_txt_header));
        int n = installedCount();
        assertEquals("100 %", text(dialog_view, R.id.dialog_progress_txt_percentage));
        assertEquals(n + "/" + n, text(dialog_view, R.id.dialog_progress_txt_count));
        assertFalse(progress.isShowing());
        assertEquals(View.GONE, screen.findViewById(R.id.txt_nodata).getVisibility());
        ListView list = (ListView) screen.findViewById(R.id.applist);
        assertEquals(1, list.getAdapter().getCount());
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("Notes", text(row, R.id.appname));
        assertEquals("Version:2.4.0", text(row, R.id.version_tv));
        // The install time is formatted in UTC as dd MMM yyyy, hh:mm a.
        assertEquals("Installed:05 Mar 2017, 02:30 PM", text(row, R.id.install_tv));
        List<UpdateRequireAppsClass> stored = stored();
        assertEquals(1, stored.size());
        assertEquals(NOTES, stored.get(0).app_package);
        // The first open counts 1 and checks.
        assertEquals(1, openCount());
    }

    @Test
    public void otherOpensShowStoredListAndRefreshChecksAgain() throws Exception {
        install(NOTES, "Notes", "2.4.0", NOTES_PERMISSIONS);
        install("com.example.todo", "Todo", "3.0");
        server.putStoreVersion("com.example.todo", "3.0");
        install("com.example.clock", "Clock", "1.0");
        server.putStoreVersion("com.example.clock", "1.0");
        openFromHome();
        waitForCheck();

        // A second open shows the stored list without checking, with Refresh visible and the count
        // at 2.
        UpdateCheckerActivity screen = openFromHome();
        assertEquals(2, openCount());
        View refresh = screen.findViewById(R.id.update_rel_refresh);
        assertEquals(View.VISIBLE, refresh.getVisibility());
        ListView list = (ListView) screen.findViewById(R.id.applist);
        assertEquals(1, list.getCount());
        UpdateRequireAppsClass row = (UpdateRequireAppsClass) list.getAdapter().getItem(0);
        assertEquals("Notes", row.app_name);
        // The stored row keeps the permissions in install order.
        assertArrayEquals(NOTES_PERMISSIONS, row.require_permissions);

        //the check runs on; its results wait for the main looper, which is not idled until waitForCheck
        server.putStoreVersion("com.example.todo", "3.1");
        // Refresh hides while the check runs, and the progress dialog shows.
        refresh.performClick();
        assertEquals(View.GONE, refresh.getVisibility());
        Dialog progress = ShadowDialog.getLatestDialog();
        assertTrue(progress.isShowing());
        View loading = screen.findViewById(R.id.av_loading);
        // Hide closes the dialog and shows the av_loading view; tapping that view reopens the
        // dialog and hides the view.
        progress.findViewById(R.id.dialog_progress_btn_hide).performClick();
        assertFalse(progress.isShowing());
        assertEquals(View.VISIBLE, loading.getVisibility());
        loading.performClick();
        assertTrue(progress.isShowing());
        assertEquals(View.GONE, loading.getVisibility());
        progress.findViewById(R.id.dialog_progress_btn_hide).performClick();
        waitForCheck();
        assertEquals(View.GONE, loading.getVisibility());
        assertFalse(progress.isShowing());
        assertEquals(2, list.getCount());
        assertEquals(2, stored().size());
        assertArrayEquals(new String[]{"-"}, ((UpdateRequireAppsClass) list.getAdapter().getItem(1)).require_permissions);

        //a second refresh on the same screen checks again too
        server.putStoreVersion("com.example.clock", "1.0.1");
        // 1.0.1 counts as newer than 1.0, so the clock becomes the third row.
        refresh.performClick();
        waitForCheck();
        assertEquals(3, list.getCount());
        assertEquals(3, stored().size());

        //a refresh that finds nothing newer shows no row, "no data", and Refresh again
        server.putStoreVersion(NOTES, "2.4.0");
        server.putStoreVersion("com.example.todo", "3.0");
        server.putStoreVersion("com.example.clock", "1.0");
        refresh.performClick();
        waitForCheck();
        assertEquals(0, list.getCount());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.txt_nodata).getVisibility());
        assertEquals(View.VISIBLE, refresh.getVisibility());

        //a lookup failing with no message still lets the check go on
        RxMagneto failing = new RxMagneto() {
            @Override
            public Observable<Boolean> isUpgradeAvailable(String packageName) {
                return packageName.equals("com.example.todo") ? Observable.error(new IOException()) : super.isUpgradeAvailable(packageName);
            }
        };
        // The replacement is initialized with the screen and then put in the screen's rxMagneto
        // field, so the next refresh uses it.
        failing.initialize(screen);
        screen.rxMagneto = failing;
        server.putStoreVersion(NOTES, "2.4.1");
        refresh.performClick();
        waitForCheck();
        assertEquals(1, list.getCount());
        assertEquals(View.VISIBLE, refresh.getVisibility());
    }

    @Test
    public void openCounterChecksOnFirstAndEveryFourthOpen() throws Exception {
        //0 checks and then 1, 1..3 count on with the stored list, 4 checks and starts again from 1;
        //a check finding nothing (the app itself has no store row) shows the "no data" label
        boolean[] checks = {true, false, false, false, true, false};
        // Parallel to checks: the open count expected after each open.
        int[] counts = {1, 2, 3, 4, 1, 2};
        for (int i = 0; i < checks.length; i++) {
            UpdateCheckerActivity screen = openFromHome();
            assertEquals(counts[i], openCount());
            if (checks[i]) {
                // Only checking opens wait, since the exact count in waitForCheck would fail if
                // the others logged entries.
                waitForCheck();
            }
            // No apps are installed besides the app under test, so a check finds nothing and shows
            // "no data", while opens that show the stored list do not.
            assertEquals(checks[i], screen.findViewById(R.id.txt_nodata).getVisibility() == View.VISIBLE);
            //Refresh shows once a check has ended, even one finding nothing
            assertEquals(View.VISIBLE, screen.findViewById(R.id.update_rel_refresh).getVisibility());
        }
    }

    @Test
    public void tapOnAppShowsItsDetailsAndStorePage() throws Exception {
        install(NOTES, "Notes", "2.4.0", NOTES_PERMISSIONS);
        UpdateCheckerActivity screen = openFromHome();
        waitForCheck();
        ListView list = (ListView) screen.findViewById(R.id.applist);
        // Clicking the first row starts AppApkInfoActivity with an intent for that app.
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        Intent intent = shadowOf(screen).getNextStartedActivity();
        assertEquals(AppApkInfoActivity.class.getName(), intent.getComponent().getClassName());

        AppApkInfoActivity details = Robolectric.buildActivity(AppApkInfoActivity.class, intent).setup().get();
        View root = details.findViewById(android.R.id.content);
        assertEquals("Notes", text(root, R.id.apkinfo_txt_name));
        assertEquals("Package : " + NOTES, text(root, R.id.apkinfo_txt_package));
        assertEquals("Version : 2.4.0", text(root, R.id.apkinfo_txt_version));
        assertEquals("Installed : 05 Mar 2017, 02:30 PM", text(root, R.id.apkinfo_txt_install));
        // The last update is one day after install, both shown in UTC.
        assertEquals("Last Update : 06 Mar 2017, 02:30 PM", text(root, R.id.apkinfo_txt_update));
        assertEquals("Target SDK : 25", text(root, R.id.apkinfo_txt_sdk));
        // The path is trimmed: the spaces around sourceDir do not appear.
        assertTrue(text(root, R.id.apkinfo_txt_path).matches("Path : /\\S+\\.apk"));
        assertEquals("Permissions :\nandroid.permission.INTERNET\nandroid.permission.CAMERA", text(root, R.id.apkinfo_txt_permissions));
        BitmapDrawable icon = (BitmapDrawable) ((ImageView) details.findViewById(R.id.apkinfo_img_icon)).getDrawable();
        assertNotNull(icon.getBitmap());

        details.findViewById(R.id.apkinfo_btn_store).performClick();
        Intent store = shadowOf(details).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        // The store button opens LittlePrincessHelper.rate_url followed by the package name.
        assertEquals(LittlePrincessHelper.rate_url + NOTES, store.getDataString());
    }
}
