/*
 * Runs Robolectric tests of the uninstall screen from end to end. Fake packages are installed in
 * the shadow package manager, and the screen is opened from the home screen's button. The tests
 * then check the list, the sort dialog, selection, the delete intents, the package broadcasts and
 * the uninstall history database. Loading happens off the main thread, so the tests poll with
 * await while draining the main looper, and open returns only once every row shows its size. The
 * broadcast helper removes a package before announcing it, as the system would.
 */
package com.dornelio.easy.uninstaller;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.*;
import android.content.pm.*;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.view.View;
import android.widget.*;

import com.dornelio.easy.uninstaller.classes.AppInfo;
import com.dornelio.easy.uninstaller.sqlite.AppInfoDBService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.*;

import java.io.*;
import java.util.*;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class AppUninstallTest {
    /**
     * Fixed install time in epoch milliseconds whose formatted day the list test checks.
     */
    private static final long JUNE_15_2017 = 1497528000000L;
    private final Context app = RuntimeEnvironment.getApplication();
    private final PackageManager pm = app.getPackageManager();

    private void install(String pkg, String label, String version, long firstInstall, int size, int flags) throws Exception {
        PackageInfo pi = new PackageInfo();
        pi.packageName = pkg;
        pi.versionName = version;
        pi.firstInstallTime = firstInstall;
        pi.applicationInfo = new ApplicationInfo();
        pi.applicationInfo.packageName = pkg;
        pi.applicationInfo.nonLocalizedLabel = label;
        pi.applicationInfo.flags = flags;
        // The temp APK is size bytes long, and the tests later expect these lengths as the listed
        // app sizes.
        File apk = File.createTempFile(pkg, ".apk");
        try (FileOutputStream out = new FileOutputStream(apk)) {
            out.write(new byte[size]);
        }
        pi.applicationInfo.sourceDir = apk.getPath();
        // Registered with the shadow so that the screen's package queries and lookups return it.
        shadowOf(pm).installPackage(pi);
    }

    /**
     * The two apps differ in letter case, in install time (one day apart) and in size, so each
     * sort order gives a distinct result.
     */
    private void installAlphaBeta() throws Exception {
        install("com.x.alpha", "Alpha", "1.0", JUNE_15_2017, 3000, 0);
        install("com.x.beta", "beta", "2.0", JUNE_15_2017 + 86400000, 1000, 0);
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Polls up to 300 times, 10 ms apart (about 3 s), draining the main looper each time so posted
     * UI work runs. On timeout it returns without error and leaves the failure to the assertions
     * that follow.
     */
    private static void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 300 && !done.getAsBoolean(); i++) {
            idle();
            Thread.sleep(10);
        }
        // A last drain, so work posted after the condition turned true is applied before the test
        // reads the views.
        idle();
    }

    /** Opens the screen as the home screen's All apps button does; waits until the rows show sizes. */
    private ActivityController<AppUninstallActivity> open() throws Exception {
        // The click only records the started intent, and that intent builds the real screen, so
        // the test also checks the button's target.
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        home.findViewById(R.id.home_btn_all_apps).performClick();
        ActivityController<AppUninstallActivity> c = Robolectric.buildActivity(AppUninstallActivity.class,
                shadowOf(home).getNextStartedActivity()).setup();
        ListView lv = c.get().findViewById(R.id.installed_apps_listview);
        await(() -> {
            // Done only when every adapter item has a row view and no row still shows "0 B", the
            // value before its size is computed.
            if (lv.getAdapter() == null || lv.getChildCount() != lv.getAdapter().getCount()) return false;
            for (int i = 0; i < lv.getChildCount(); i++)
                if (text(lv.getChildAt(i), R.id.app_size).equals("0 B")) return false;
            return true;
        });
        return c;
    }

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    private static String text(AppUninstallActivity a, int id) {
        return text(a.getWindow().getDecorView(), id);
    }

    private static String names(AppUninstallActivity a) {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < a.mAppListAdapter.getCount(); i++)
            names.add(((AppInfo) a.mAppListAdapter.getItem(i)).getAppName());
        return String.join(",", names);
    }

    private static void tap(AppUninstallActivity a, String name) {
        ListView lv = a.findViewById(R.id.installed_apps_listview);
        // The position comes from the adapter's label order, which assumes labels have no commas
        // and the row is laid out.
        int i = Arrays.asList(names(a).split(",")).indexOf(name);
        lv.performItemClick(lv.getChildAt(i), i, i);
        idle();
    }

    private void broadcast(String action, String pkg) {
        // The package leaves the shadow before the broadcast, so receivers that query the package
        // manager already find it gone.
        if (action.equals(Intent.ACTION_PACKAGE_REMOVED)) shadowOf(pm).removePackage(pkg);
        app.sendBroadcast(new Intent(action, Uri.parse("package:" + pkg)));
        idle();
    }

    private static Intent next(AppUninstallActivity a) {
        return shadowOf(a).getNextStartedActivity();
    }

    private List<String> history() {
        List<String> pkgs = new ArrayList<>();
        for (AppInfo ai : new AppInfoDBService(app).getUninstallHistoryData()) pkgs.add(ai.getPackageName());
        return pkgs;
    }

    @Test
    public void listShowsUserAppsWithDetailsStorageAndCount() throws Exception {
        installAlphaBeta();
        install("com.x.system", "Sys", "9", 5000, 500, ApplicationInfo.FLAG_SYSTEM);
        // Uses ShadowStatFs's 4096-byte blocks: 1000 total blocks are 4096000 bytes, shown as 3.91
        // MB, and 400 available blocks are 1638400 bytes, shown as 1.56 MB.
        ShadowStatFs.registerStats(Environment.getDataDirectory(), 1000, 500, 400);
        AppUninstallActivity a = open().get();

        ListView lv = a.findViewById(R.id.installed_apps_listview);
        assertEquals(View.VISIBLE, lv.getVisibility());
        assertEquals(View.GONE, a.findViewById(R.id.loading_progress_bar).getVisibility());
        // The system-flagged package is not listed, and the default order ignores case, so
        // lowercase beta comes after Alpha.
        assertEquals("Alpha,beta", names(a));
        View row = lv.getChildAt(0);
        assertEquals("Alpha 1.0", text(row, R.id.app_title));
        // 3000 bytes divided by 1024 gives 2.93 KB, while 1000 bytes is under 1024 and is shown in
        // bytes.
        assertEquals("2.93 KB", text(row, R.id.app_size));
        assertTrue(text(row, R.id.app_last_modified).startsWith("15 Jun 2017"));
        assertNotNull(((ImageView) row.findViewById(R.id.app_icon)).getDrawable());
        assertEquals("1000 B", text(lv.getChildAt(1), R.id.app_size));
        assertEquals("1.56 MB", text(a, R.id.storage_txt_apps_avail));
        assertEquals("3.91 MB", text(a, R.id.storage_txt_apps_total));
        // Counts only the listed user apps, so the system package is left out.
        assertEquals("2", text(a, R.id.apps_txt_total));
    }

    @Test
    public void sortOffersSixOrdersAppliesAndStoresThemAndNextLoadUsesIt() throws Exception {
        installAlphaBeta();
        install("com.x.gamma", "Gamma", "3.0", 1000, 2000, 0);
        AppUninstallActivity a = open().get();
        assertEquals("Alpha,beta,Gamma", names(a));
        String[] labels = a.getResources().getStringArray(R.array.sort_list);
        // Indexed by sort type, as in the dialog. Gamma is the oldest install and Alpha the
        // largest, so type 2 (size ascending) gives beta 1000, Gamma 2000, Alpha 3000, and type 4
        // (oldest first) puts Gamma first.
        String[] expected = {"Alpha,beta,Gamma", "Gamma,beta,Alpha", "beta,Gamma,Alpha",
                "Alpha,Gamma,beta", "Gamma,Alpha,beta", "beta,Alpha,Gamma"};
        int previous = 0;
        // The order makes every choice change the list, and it checks that the dialog marks the
        // previous choice, starting from the default 0.
        for (int type : new int[]{1, 3, 4, 5, 0, 2}) {
            a.findViewById(R.id.uninstall_rel_sort).performClick();
            AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
            ListView choices = dialog.getListView();
            // The dialog always offers all six orders, whatever is stored.
            assertEquals(6, choices.getAdapter().getCount());
            assertEquals(labels[type], choices.getAdapter().getItem(type).toString());
            assertEquals(previous, choices.getCheckedItemPosition());
            shadowOf(dialog).clickOnItem(type);
            idle();
            assertEquals("type " + type, expected[type], names(a));
            // Each choice is saved at once as the default sort type.
            assertEquals(type, StoredPreferencesValue.getDefaultSortType(a));
            previous = type;
        }
        // Size order stored: the next load is sorted once the sizes arrive.
        AppUninstallActivity b = open().get();
        await(() -> names(b).equals(expected[2]));
        assertEquals(expected[2], names(b));
    }

    @Test
    public void batchUninstallAsksSystemThenSavesRemovedAppsAndShowsSuccess() throws Exception {
        installAlphaBeta();
        ActivityController<AppUninstallActivity> c = open();
        AppUninstallActivity a = c.get();
        tap(a, "Alpha");
        tap(a, "beta");
        assertEquals("2", text(a, R.id.apps_txt_selected));
        assertEquals("Uninstall selected apps(2)", text(a, R.id.uninstall_txt_selected_apps));
        a.findViewById(R.id.uninstall_rel_uninstall).performClick();
        // Both intents are joined, so the check does not depend on which package is asked for
        // first.
        String asked = next(a).toUri(0) + next(a).toUri(0);
        assertTrue(asked.contains("package:com.x.alpha#Intent;action=android.intent.action.DELETE;"));
        assertTrue(asked.contains("package:com.x.beta#Intent;action=android.intent.action.DELETE;"));

        // The screen is sent to the background while the system uninstaller would run, and the
        // removals arrive before it comes back, as on a device.
        c.pause().stop();
        broadcast(Intent.ACTION_PACKAGE_REMOVED, "com.x.alpha");
        broadcast(Intent.ACTION_PACKAGE_REMOVED, "com.x.beta");
        c.restart().resume();
        idle();

        // Both removed apps are saved as rows of the history database.
        assertEquals(2, new AppInfoDBService(app).getCount());
        assertTrue(history().containsAll(Arrays.asList("com.x.alpha", "com.x.beta")));
        Intent success = next(a);
        assertEquals(UninstallSuccessActivity.class.getName(), success.getComponent().getClassName());
        UninstallSuccessActivity s = Robolectric.buildActivity(UninstallSuccessActivity.class, success).setup().get();
        // The success screen receives the batch count through its intent.
        assertEquals("2 apps uninstalled successfully", text(s.getWindow().getDecorView(), R.id.success_txt_count));
        s.findViewById(R.id.success_btn_ok).performClick();
        assertTrue(s.isFinishing());
    }

    @Test
    public void selectedCountAndOnlyReallyRemovedAppsGoToHistory() throws Exception {
        installAlphaBeta();
        install("com.x.gamma", "Gamma", "3.0", 1000, 2000, 0);
        ActivityController<AppUninstallActivity> c = open();
        AppUninstallActivity a = c.get();
        String plain = a.getString(R.string.uninstall_selected_apps);
        View uninstall = a.findViewById(R.id.uninstall_rel_uninstall);

        // With nothing selected, the click shows only a toast and starts nothing.
        uninstall.performClick();
        assertEquals(a.getString(R.string.no_app_selected), ShadowToast.getTextOfLatestToast());
        assertNull(next(a));

        View selectAll = a.findViewById(R.id.select_all_button);
        selectAll.performClick();
        assertEquals(plain + "(3)", text(a, R.id.uninstall_txt_selected_apps));
        tap(a, "beta");
        assertEquals("2", text(a, R.id.apps_txt_selected));
        assertEquals(plain + "(2)", text(a, R.id.uninstall_txt_selected_apps));
        // Select all toggles: while some apps are selected it clears them all, and pressed again
        // it selects all three.
        selectAll.performClick();
        assertEquals("0", text(a, R.id.apps_txt_selected));
        assertEquals(plain, text(a, R.id.uninstall_txt_selected_apps));
        selectAll.performClick();
        assertEquals("3", text(a, R.id.apps_txt_selected));

        // Back with nothing removed: nothing saved, no success screen.
        uninstall.performClick();
        // Each selected app gets its own delete request.
        for (int i = 0; i < 3; i++) assertEquals(Intent.ACTION_DELETE, next(a).getAction());
        // Coming back with no removal broadcasts saves nothing and opens no success screen.
        c.pause().resume();
        assertEquals(0, new AppInfoDBService(app).getCount());
        assertNull(next(a));

        // Back with two of the three removed: just those two saved.
        uninstall.performClick();
        // Discards the three delete intents, so the next one read is the success screen.
        for (int i = 0; i < 3; i++) next(a);
        c.pause();
        broadcast(Intent.ACTION_PACKAGE_REMOVED, "com.x.alpha");
        broadcast(Intent.ACTION_PACKAGE_REMOVED, "com.x.gamma");
        c.resume();
        idle();
        List<String> saved = history();
        assertEquals(2, saved.size());
        assertTrue(saved.containsAll(Arrays.asList("com.x.alpha", "com.x.gamma")));
        // Removed apps also leave the list and the total count.
        assertEquals("beta", names(a));
        assertEquals("1", text(a, R.id.apps_txt_total));
        Intent success = next(a);
        assertEquals(UninstallSuccessActivity.class.getName(), success.getComponent().getClassName());
        // the success screen counts the apps this batch really removed
        assertEquals(2, success.getIntExtra("appNum", 0));
    }

    @Test
    public void longPressOffersUninstallLaunchInfoShareAndStore() throws Exception {
        install("com.x.alpha", "Alpha", "1.0", JUNE_15_2017, 3000, 0);
        ComponentName main = new ComponentName("com.x.alpha", "com.x.alpha.Main");
        // Gives alpha a launcher activity, so the menu's launch item has an intent to start.
        shadowOf(pm).addActivityIfNotPresent(main);
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(pm).addIntentFilterForActivity(main, launcher);
        ActivityController<AppUninstallActivity> c = open();
        AppUninstallActivity a = c.get();
        ListView lv = a.findViewById(R.id.installed_apps_listview);

        List<Intent> started = new ArrayList<>();
        for (int item = 0; item < 5; item++) {
            // The listener is called directly, and each round opens a fresh menu to click the next
            // of its five items.
            lv.getOnItemLongClickListener().onItemLongClick(lv, lv.getChildAt(0), 0, 0);
            AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
            assertEquals("Alpha 1.0", shadowOf(dialog).getTitle().toString());
            assertEquals(5, dialog.getListView().getAdapter().getCount());
            shadowOf(dialog).clickOnItem(item);
            started.add(next(a));
        }
        // The items, in order, are uninstall, launch, app details, share and store page.
        assertTrue(started.get(0).toUri(0).startsWith("package:com.x.alpha#Intent;action=android.intent.action.DELETE;"));
        assertEquals(main, started.get(1).getComponent());
        assertTrue(started.get(2).toUri(0).startsWith("package:com.x.alpha#Intent;action=" + Settings.ACTION_APPLICATION_DETAILS_SETTINGS));
        assertEquals(Intent.ACTION_CHOOSER, started.get(3).getAction());
        Intent send = started.get(3).getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).endsWith(LittlePrincessHelper.rate_url + "com.x.alpha"));
        assertEquals(Intent.ACTION_VIEW, started.get(4).getAction());
        assertEquals(LittlePrincessHelper.rate_url + "com.x.alpha", started.get(4).getDataString());
        // The app uninstalled from the menu goes to the history once it is really gone
        c.pause();
        broadcast(Intent.ACTION_PACKAGE_REMOVED, "com.x.alpha");
        c.resume();
        idle();
        assertEquals(Arrays.asList("com.x.alpha"), history());
    }

    @Test
    public void batchOffTapUninstallsAtOnceAndSelectAllRefuses() throws Exception {
        // Turns batch mode off before the screen opens: the control bar is hidden, select all is
        // refused, and a tap uninstalls at once.
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putBoolean(StoredPreferencesValue.KEY_BATCH_UNINSTALL, false).commit();
        installAlphaBeta();
        ActivityController<AppUninstallActivity> c = open();
        AppUninstallActivity a = c.get();
        assertEquals(View.GONE, a.findViewById(R.id.controll_linearlayout).getVisibility());

        // Refused with a dialog, and no app becomes selected.
        a.findViewById(R.id.select_all_button).performClick();
        AlertDialog refused = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(a.getString(R.string.cannot_check_all_msg), shadowOf(refused).getMessage().toString());
        assertEquals(0, a.mAppListAdapter.getSelectedAppsCount());

        // With batch mode off, a tap starts the delete request instead of selecting the row.
        tap(a, "beta");
        assertTrue(next(a).toUri(0).startsWith("package:com.x.beta#Intent;action=android.intent.action.DELETE;"));
        c.pause();
        broadcast(Intent.ACTION_PACKAGE_REMOVED, "com.x.beta");
        c.resume();
        idle();
        assertEquals(Arrays.asList("com.x.beta"), history());
    }

    @Test
    public void packageBroadcastsAddAndRemoveListedApps() throws Exception {
        install("com.x.alpha", "Alpha", "1.0", JUNE_15_2017, 3000, 0);
        ActivityController<AppUninstallActivity> screen = open();
        AppUninstallActivity a = screen.get();
        assertEquals("Alpha", names(a));

        // An app added while the screen is open is listed after the broadcast, with its size read.
        install("com.x.beta", "beta", "2.0", 3000, 1000, 0);
        broadcast(Intent.ACTION_PACKAGE_ADDED, "com.x.beta");
        // A system package added later is left out, as at the first load.
        install("com.x.system", "Sys", "9", 5000, 500, ApplicationInfo.FLAG_SYSTEM);
        broadcast(Intent.ACTION_PACKAGE_ADDED, "com.x.system");
        assertEquals("Alpha,beta", names(a));
        assertEquals("2", text(a, R.id.apps_txt_total));
        assertEquals(1000, ((AppInfo) a.mAppListAdapter.getItem(1)).getAppSize());

        // A removal broadcast drops the row and lowers the total.
        broadcast(Intent.ACTION_PACKAGE_REMOVED, "com.x.alpha");
        assertEquals("beta", names(a));
        assertEquals("1", text(a, R.id.apps_txt_total));

        //a closed screen no longer follows the packages
        screen.pause().stop().destroy();
        install("com.x.gamma", "gamma", "1.0", 3000, 1000, 0);
        broadcast(Intent.ACTION_PACKAGE_ADDED, "com.x.gamma");
        // The destroyed screen's list is unchanged by the later broadcast.
        assertEquals("beta", names(a));
    }

    @Test
    public void historyKeepsIconNameWithVersionAndTime() {
        AppInfoDBService db = new AppInfoDBService(app);
        BitmapDrawable icon = new BitmapDrawable(app.getResources(), Bitmap.createBitmap(48, 48, Bitmap.Config.ARGB_8888));
        // The stored time must be at or after this moment, so it is the save time rather than the
        // app's install time.
        long before = System.currentTimeMillis();
        db.save(new AppInfo("com.x.alpha", "Alpha", "1.0", icon, 1000));
        db.save(new AppInfo("com.x.beta", "beta", "2.0", icon, 2000));
        assertEquals(2, db.getCount());

        // The first row read back is the first app saved.
        AppInfo first = db.getUninstallHistoryData().get(0);
        assertEquals("com.x.alpha", first.getPackageName());
        assertEquals("Alpha 1.0", first.getAppNameWithVersion());
        assertNotNull(first.getIcon());
        assertTrue(first.getTimeMillis() >= before);
        // Also stored as "yyyy-MM-dd HH:mm:ss" text next to the millisecond value.
        assertTrue(first.getTime().matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d"));

        // Deletes by package name, leaving only the other app.
        db.delete("com.x.alpha");
        assertEquals(Arrays.asList("com.x.beta"), history());
    }
}
