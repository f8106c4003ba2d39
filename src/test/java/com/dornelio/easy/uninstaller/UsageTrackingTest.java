/*
 * Robolectric tests that drive the usage tracker end to end, from the accessibility service
 * writing launch rows into the SQLite helper, through the unused-apps list, its range spinner, the
 * chart and app-info screens, down to the per-app arithmetic in AppEntry and AppUsageDatabase. The
 * helpers install fake packages into the shadow package manager and insert launch rows straight
 * into the database, so each test builds its own usage history. Screens load on background work,
 * and waitFor pumps the main looper until the wanted view state appears. Static lists in
 * GlobalClass and LittlePrincessHelper are shared by the screens, so they are reset around every
 * test.
 */
package com.dornelio.easy.uninstaller;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.*;
import android.content.pm.*;
import android.graphics.*;
import android.graphics.drawable.*;
import android.os.Looper;
import android.provider.Settings;
import android.support.v7.widget.Toolbar;
import android.view.*;
import android.view.accessibility.AccessibilityEvent;
import android.widget.*;

import com.dornelio.easy.uninstaller.classes.UnUsedAppsClass;
import com.dornelio.easy.uninstaller.model.*;
import com.dornelio.easy.uninstaller.services.MyAccessibilityService;
import com.dornelio.easy.uninstaller.sqlite.*;
import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.interfaces.datasets.IBarDataSet;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.*;

import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.*;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class UsageTrackingTest {
    /**
     * HOUR is 3,600,000 ms and DAY is 86,400,000 ms; both place launches at a distance back from
     * now.
     */
    private static final long HOUR = 3600_000L, DAY = 24 * HOUR;
    private final Context ctx = RuntimeEnvironment.getApplication();

    /**
     * Runs both before and after each test, because the static lists would otherwise carry one
     * test's apps into the next.
     */
    @Before
    @After
    public void resetStatics() {
        GlobalClass.appEntries = new ArrayList<>();
        GlobalClass.rangeStart = null;
        LittlePrincessHelper.array_used_apps_global.clear();
        LittlePrincessHelper.array_unused_apps_global = new ArrayList<>();
    }

    private void install(String pkg, CharSequence label) {
        // The version name "2.1" and first install time 1500000000000 set here are what the
        // app-info test later expects to see, formatted, on screen.
        PackageInfo pi = new PackageInfo();
        ApplicationInfo ai = pi.applicationInfo = new ApplicationInfo();
        pi.packageName = ai.packageName = pkg;
        pi.versionName = "2.1";
        pi.firstInstallTime = 1500000000000L;
        // The label is a CharSequence, so a test can pass a styled SpannedString instead of a
        // String.
        ai.nonLocalizedLabel = label;
        ai.icon = R.drawable.ic_app_placeholder;
        ai.flags = ApplicationInfo.FLAG_INSTALLED;
        ai.sourceDir = ctx.getPackageCodePath();
        shadowOf(ctx.getPackageManager()).installPackage(pi);
        ShadowPackageManager.resources.put(pkg, ctx.getResources()); // the app's own icon for App.getIcon
        shadowOf(ctx.getPackageManager()).setApplicationIcon(pkg, ctx.getDrawable(ai.icon));
    }

    /** count launches of pkg from msAgo before now on, each runMs long */
    private void launches(String pkg, int count, long msAgo, long runMs) {
        // Row i starts at now minus msAgo plus i ms, so rows from one call stay distinct by 1 ms;
        // the date string is always "2026-01-01" and is not derived from the start time.
        AppUsageSQLiteHelper db = new AppUsageSQLiteHelper(ctx);
        for (int i = 0; i < count; i++) {
            db.insert(pkg, new UsageEntry(pkg, System.currentTimeMillis() - msAgo + i, runMs, "2026-01-01"), "2026-01-01");
        }
        db.close();
    }

    /**
     * Polls up to 300 times, each time advancing the main looper by 20 ms and sleeping 10 ms of
     * real time so background threads can finish; on timeout it returns quietly, so callers assert
     * the condition again afterwards.
     */
    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 300 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Thread.sleep(10);
        }
    }

    /**
     * A ListView without an adapter yields an empty list rather than failing.
     */
    private static List<String> listed(Activity screen) {
        List<String> names = new ArrayList<>();
        ListAdapter adapter = ((ListView) screen.findViewById(R.id.app_list)).getAdapter();
        for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
            names.add(((UnUsedAppsClass) adapter.getItem(i)).app_name);
        }
        return names;
    }

    /**
     * Accepts an Activity, searched through its decor view, or any View such as a list row; the id
     * must name a TextView or the cast fails.
     */
    private static String text(Object in, int id) {
        View root = in instanceof Activity ? ((Activity) in).getWindow().getDecorView() : (View) in;
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /**
     * Gives, for example, the delete action followed by " package:a.alpha".
     */
    private static String actionAndData(Intent intent) {
        return intent.getAction() + " " + intent.getDataString();
    }

    /**
     * With empty true it waits for the no-data text to be shown; otherwise it waits until at least
     * one row is listed.
     */
    private UnUsedAppsActivity openUnusedScreen(boolean empty) throws InterruptedException {
        final UnUsedAppsActivity screen = Robolectric.buildActivity(UnUsedAppsActivity.class).setup().get();
        waitFor(() -> empty ? screen.findViewById(R.id.txt_nodata).isShown() : !listed(screen).isEmpty());
        return screen;
    }

    /** Alpha has 5 of 100 launches (5 %), Beta 6 (6 %), Busy 89. */
    private UnUsedAppsActivity openUnusedScreenAtBound() throws InterruptedException {
        install("a.alpha", "Alpha");
        install("b.beta", "Beta");
        install("c.busy", "Busy");
        // Alpha's 5 launches of 60,000 ms add up to 300 s, which the tests expect as "5 min 0 sec"
        // and "5m 0s".
        launches("a.alpha", 5, HOUR, 60_000L);
        launches("b.beta", 6, HOUR, 60_000L);
        launches("c.busy", 89, HOUR, 1000L);
        return openUnusedScreen(false);
    }

    private static AccessibilityEvent event(int type, String pkg) {
        AccessibilityEvent e = new AccessibilityEvent(type);
        e.setPackageName(pkg);
        return e;
    }

    @Test
    public void serviceRecordsEachSwitchAndScreenAsksToTurnItOn() throws Exception {
        MyAccessibilityService service = Robolectric.setupService(MyAccessibilityService.class);
        // Two window changes to the same package still give only one alpha row, as asserted below.
        service.onAccessibilityEvent(event(AccessibilityEvent.TYPE_WINDOW_STATE_CHANGED, "a.alpha"));
        service.onAccessibilityEvent(event(AccessibilityEvent.TYPE_WINDOW_STATE_CHANGED, "a.alpha"));
        // A click event names beta but does not end alpha's session; only the later window change
        // does.
        service.onAccessibilityEvent(event(AccessibilityEvent.TYPE_VIEW_CLICKED, "b.beta"));
        // The sleep makes alpha's session last at least 60 ms, the lower bound checked on its run
        // time.
        Thread.sleep(60);
        service.onAccessibilityEvent(event(AccessibilityEvent.TYPE_WINDOW_STATE_CHANGED, "b.beta"));
        AppUsageSQLiteHelper db = new AppUsageSQLiteHelper(ctx);
        List<UsageEntry> alpha = db.read("a.alpha", 0, Long.MAX_VALUE);
        List<UsageEntry> beta = db.read("b.beta", 0, Long.MAX_VALUE);
        db.close();
        assertEquals(1, alpha.size());
        assertTrue(alpha.get(0).runTime >= 60 && alpha.get(0).runTime < 10_000);
        // The row's date is today's date in yyyy-MM-dd form with the US locale.
        assertEquals(new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date()), alpha.get(0).date);
        assertEquals(1, beta.size());
        // Beta is still the foreground app, so its row is stored with a run time of 0.
        assertEquals(0, beta.get(0).runTime);

        Activity screen = Robolectric.buildActivity(AccessibilityActivity.class).setup().get();
        assertEquals(LittlePrincessHelper.access_service_header, text(screen, R.id.accessibility_txt_header));
        assertEquals("Skip", text(screen, R.id.accessibility_btn_skip));
        View enable = screen.findViewById(R.id.accessibility_btn_Enable);
        enable.performClick();
        // Enable starts the accessibility settings screen for a result.
        Intent settings = shadowOf(screen).getNextStartedActivityForResult().intent;
        assertEquals(Settings.ACTION_ACCESSIBILITY_SETTINGS, settings.getAction());
        // A setting that lists only another app's service must not count as enabled.
        String enabled = "other.app/.Svc";
        Settings.Secure.putString(ctx.getContentResolver(), Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES, enabled);
        assertFalse(MyAccessibilityService.isEnabled(ctx));
        // Appends this app's service with the ':' separator that the setting uses between entries.
        enabled += ":" + new ComponentName(ctx, MyAccessibilityService.class).flattenToString();
        Settings.Secure.putString(ctx.getContentResolver(), Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES, enabled);
        // Delivering the settings result makes the screen recheck the setting: Enable is hidden
        // and Skip becomes Next.
        shadowOf(screen).receiveResult(settings, Activity.RESULT_OK, null);
        assertEquals(View.GONE, enable.getVisibility());
        assertEquals("Next", text(screen, R.id.accessibility_btn_skip));
        // Next opens the unused-apps screen and finishes the accessibility screen.
        screen.findViewById(R.id.accessibility_btn_skip).performClick();
        assertEquals(UnUsedAppsActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
        assertTrue(screen.isFinishing());
    }

    @Test
    public void unusedScreenListsAppsWithAtMostFivePercentAndRowsAct() throws Exception {
        UnUsedAppsActivity screen = openUnusedScreenAtBound();
        assertEquals(Arrays.asList("Alpha"), listed(screen));
        // Only listed apps are totalled: Alpha's 5 launches of 60 s give 5 min 0 sec.
        assertEquals("Total Usage : 5 min 0 sec", text(screen, R.id.txt_total_usage));
        assertEquals("Total Launch : 5 Times", text(screen, R.id.txt_total_launch));
        ListView list = screen.findViewById(R.id.app_list);
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("5m 0s", text(row, R.id.appusage_row_txt_appusage));
        assertEquals("5 launches", text(row, R.id.appusage_row_txt_launchcount));
        // 5 of the 100 launches is 5 %, the highest share still listed.
        assertEquals("5%", text(row, R.id.appusage_row_txt_usagepercent));

        // Uninstall first shows a confirm dialog; only Yes starts the delete intent.
        row.findViewById(R.id.appusage_btn_uninstall).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_conform_btn_yes).performClick();
        assertEquals(Intent.ACTION_DELETE + " package:a.alpha", actionAndData(shadowOf(screen).getNextStartedActivity()));
        row.findViewById(R.id.appusage_row_rel_main).performClick();
        assertEquals(AppInfoActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());

        // last week no app is at 5 % or less: "no data" and no row of the earlier range
        launches("a.alpha", 20, 3 * DAY, 1000L);
        launches("b.beta", 20, 3 * DAY, 1000L);
        screen.onUserInteraction();
        ((Spinner) screen.findViewById(R.id.appusage_spinner_range)).setSelection(1, false);
        waitFor(() -> screen.findViewById(R.id.txt_nodata).isShown());
        assertTrue(screen.findViewById(R.id.txt_nodata).isShown());
        assertEquals(Collections.emptyList(), listed(screen));
    }

    @Test
    public void spinnerRangeReloadsListAndUninstalledAppsShareOnePlaceholder() throws Exception {
        // With nothing installed the screen shows the no-data text.
        assertTrue(openUnusedScreen(true).findViewById(R.id.txt_nodata).isShown());

        install("c.busy", "Busy");
        install("d.week", "Week");
        install("e.month", "Month");
        install("f.year", "Year");
        launches("c.busy", 89, HOUR, 1000L);
        launches("d.week", 1, 3 * DAY, 1000L);
        launches("e.month", 1, 20 * DAY, 1000L);
        launches("f.year", 1, 200 * DAY, 1000L);
        // g.gone and h.gone are never installed, so they can only appear under the uninstalled
        // placeholder.
        launches("g.gone", 1, 800 * DAY, 1000L);
        launches("h.gone", 1, 900 * DAY, 1000L);
        // apps without launches in the range have 0 % and are listed too
        final UnUsedAppsActivity screen = openUnusedScreen(false);
        Spinner spinner = screen.findViewById(R.id.appusage_spinner_range);
        ListView list = screen.findViewById(R.id.app_list);
        screen.onUserInteraction();
        // Listed launches per range: Busy's 89 recent launches are never listed, Week adds 1 at
        // position 1, Month 1 at position 2, Year 1 at position 3, and both gone apps 2 at
        // position 4.
        int[] launchTotals = {0, 1, 2, 3, 5};
        for (int position = 0; position <= 4; position++) {
            // The adapter and its count are taken before the range changes so the old adapter can
            // be checked afterwards.
            ListAdapter shown = list.getAdapter();
            int shownRows = shown.getCount();
            spinner.setSelection(position, false);
            final String want = "Total Launch : " + launchTotals[position] + " Times";
            waitFor(() -> want.equals(text(screen, R.id.txt_total_launch)));
            assertEquals("position " + position, want, text(screen, R.id.txt_total_launch));
            // the rows of a shown list must not change off the main thread (ListView throws)
            assertEquals(shownRows, shown.getCount());
            // Week, Month and Year are listed in every range, even at 0 launches; position 4 adds
            // one shared placeholder row for both gone apps.
            assertEquals(position == 4 ? 4 : 3, listed(screen).size());
        }
        String gone = ctx.getString(R.string.app_uninstalled);
        assertTrue(listed(screen).containsAll(Arrays.asList("Week", "Month", "Year", gone)));
        for (int i = 0; i < 4; i++) {
            UnUsedAppsClass app = (UnUsedAppsClass) list.getAdapter().getItem(i);
            // The placeholder's 2 launches are g.gone's and h.gone's together; a single launch
            // uses the singular "launch".
            assertEquals(app.app_name.equals(gone) ? "2 launches" : "1 launch", app.totalLaunchesReadable);
        }
    }

    @Test
    public void chartMenuShowsLastWeekUsageOfAtMostSixApps() throws Exception {
        for (int n = 1; n <= 7; n++) {
            install("app" + n, "App" + n);
            // App n gets n launches of 10 minutes two days ago, so appn has n times 600 s in the
            // last week.
            launches("app" + n, n, 2 * DAY, 600_000L);
        }
        // These 3 launches ten days ago fall outside the last week and must not change App7's bar.
        launches("app7", 3, 10 * DAY, 600_000L);
        ShapeDrawable layer = new ShapeDrawable();
        layer.setIntrinsicWidth(108);
        layer.setIntrinsicHeight(108);
        // App7 gets an adaptive icon, so the chart screen must also handle that drawable type.
        shadowOf(ctx.getPackageManager()).setApplicationIcon("app7", new AdaptiveIconDrawable(layer, layer));
        UnUsedAppsActivity screen = openUnusedScreen(false);
        Menu menu = ((Toolbar) screen.findViewById(R.id.toolbar_actionbar)).getMenu();
        assertNotNull(menu.findItem(R.id.appusage_menu_chart));
        menu.performIdentifierAction(R.id.appusage_menu_chart, 0);
        Intent open = shadowOf(screen).getNextStartedActivity();
        assertEquals(AppUsageChartActivity.class.getName(), open.getComponent().getClassName());

        AppUsageChartActivity chartScreen = Robolectric.buildActivity(AppUsageChartActivity.class, open).setup().get();
        BarChart chart = chartScreen.findViewById(R.id.appchart_barchart);
        assertNotNull("no chart built", chart.getBarData());
        IBarDataSet bars = chart.getBarData().getDataSets().get(0);
        // Seven apps have usage, but only six bars are built.
        assertEquals(6, bars.getEntryCount());
        // App7's bar is 7 × 600 s = 4200 s, the largest, so bars run from most to least used.
        assertEquals(4200f, bars.getEntryForIndex(0).getY(), 0f);
        assertEquals("App7", chart.getXAxis().getFormattedLabel(0));
        // Index 2 is App5, the third largest after App7 and App6.
        assertEquals("App5", chart.getXAxis().getFormattedLabel(2));
        // 4200 s is 1 hour and 10 minutes.
        assertEquals("1h 10m", chart.getAxisLeft().getFormattedLabel(4200f));
        for (int i = 0; i < 7; i++) {
            // The by-date list holds all seven apps, each with an icon, even though the chart
            // shows six.
            assertNotNull(chartScreen.array_usedapps_bydate.get(i).app_icon);
        }

        // Advances the main looper 3 seconds before the chart is laid out and drawn.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        chart.layout(0, 0, 1080, 800);
        final List<String> drawn = new ArrayList<>();
        // The canvas records every rectangle and text drawn, in order, so the draw order can be
        // checked.
        Canvas canvas = new Canvas(Bitmap.createBitmap(1080, 800, Bitmap.Config.ARGB_8888)) {
            @Override
            public void drawRect(RectF rect, Paint paint) {
                drawn.add("rect");
                super.drawRect(rect, paint);
            }

            @Override
            public void drawText(String text, float x, float y, Paint paint) {
                drawn.add(text);
                super.drawText(text, x, y, paint);
            }
        };
        chart.draw(canvas);
        // the left axis labels lie inside the chart: drawn after the bars, so none is hidden under one
        int lastBar = drawn.lastIndexOf("rect");
        assertTrue(lastBar > 0);
        // Everything up to the last rectangle is a rectangle, so no text was drawn before the
        // bars.
        assertEquals(Collections.singletonList("rect"), new ArrayList<>(new HashSet<>(drawn.subList(0, lastBar + 1))));
        assertTrue(drawn.indexOf(chart.getAxisLeft().getFormattedLabel(4830f)) > lastBar); // the top label, 15 % over 4200
        // Tapping at bar index 2 selects App5, whose 5 × 600 s = 3000 s the marker shows as "50m
        // 0s".
        chart.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, chart.getPixelX(2f), 400f, 0));
        chart.draw(canvas);
        Field marker = BarChart.class.getDeclaredField("mMarker");
        marker.setAccessible(true);
        assertEquals("50m 0s", text(marker.get(chart), R.id.marker_txt_value));
    }

    /**
     * Registers the activity with its filter so intents that match the filter resolve to it.
     */
    private void addActivity(ComponentName name, IntentFilter filter) throws Exception {
        shadowOf(ctx.getPackageManager()).addActivityIfNotPresent(name);
        shadowOf(ctx.getPackageManager()).addIntentFilterForActivity(name, filter);
    }

    @Test
    public void appInfoShowsChosenAppAndItsControlsAct() throws Exception {
        UnUsedAppsActivity screen = openUnusedScreenAtBound();
        ListView list = screen.findViewById(R.id.app_list);
        list.getAdapter().getView(0, null, list).findViewById(R.id.appusage_row_rel_main).performClick();
        Intent open = shadowOf(screen).getNextStartedActivity();
        // A launcher activity for a.alpha lets the open-app control resolve to a.alpha.Main.
        ComponentName main = new ComponentName("a.alpha", "a.alpha.Main");
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        addActivity(main, launcher);
        // An activity that accepts the uninstall action with package data lets the uninstall
        // intent resolve.
        IntentFilter uninstaller = new IntentFilter(Intent.ACTION_UNINSTALL_PACKAGE);
        uninstaller.addCategory(Intent.CATEGORY_DEFAULT);
        uninstaller.addDataScheme("package");
        addActivity(new ComponentName("system.installer", "system.installer.Uninstall"), uninstaller);

        AppInfoActivity info = Robolectric.buildActivity(AppInfoActivity.class, open).setup().get();
        assertEquals("Alpha", text(info, R.id.appinfo_txt_appname));
        assertEquals("Version : 2.1", text(info, R.id.appinfo_txt_appversion));
        // The install date is formatted with the default locale, using the install time set in
        // install.
        assertEquals("Installed On : " + new SimpleDateFormat("dd-MM-yyyy h:mm a").format(new Date(1500000000000L)),
                text(info, R.id.appinfo_txt_installtime));
        assertEquals("Total Used : 5m 0s", text(info, R.id.appinfo_txt_appusage));
        assertEquals("5 launches", text(info, R.id.appinfo_txt_launchcount));
        assertEquals("5%", text(info, R.id.appinfo_txt_usagepercent));
        assertNotNull(((ImageView) info.findViewById(R.id.appinfo_img_icon)).getDrawable());

        info.findViewById(R.id.appinfo_rel_uninstall).performClick();
        // Uninstall is started for a result, unlike the other controls here.
        assertEquals(Intent.ACTION_UNINSTALL_PACKAGE + " package:a.alpha",
                actionAndData(shadowOf(info).getNextStartedActivityForResult().intent));
        info.findViewById(R.id.appinfo_rel_openapp).performClick();
        assertEquals(main, shadowOf(info).getNextStartedActivity().getComponent());
        info.findViewById(R.id.appinfo_rel_appinfo).performClick();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS + " package:a.alpha",
                actionAndData(shadowOf(info).getNextStartedActivity()));
        info.findViewById(R.id.appinfo_rel_playstore).performClick();
        assertEquals(LittlePrincessHelper.rate_url + "a.alpha", shadowOf(info).getNextStartedActivity().getDataString());
        info.findViewById(R.id.appinfo_rel_share).performClick();
        // Share starts a chooser; the share intent travels inside it as EXTRA_INTENT.
        Intent share = shadowOf(info).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains("Checkout app : Alpha\n\nClick on the below URL"
                + " to download it from Google Play Store :\n\n" + LittlePrincessHelper.rate_url + "a.alpha"));
    }

    @Test
    public void calculateValuesGivesTotalsSharesAndTexts() {
        // The entries are out of start-time order: the latest start, 3000, belongs to the
        // 2024-01-03 row.
        AppEntry entry = new AppEntry(null, new ArrayList<>(Arrays.asList(
                new UsageEntry("a", 1000L, 3_600_000L, "2024-01-01"),
                new UsageEntry("a", 3000L, 30_000L, "2024-01-03"),
                new UsageEntry("a", 2000L, 30_000L, "2024-01-02"))));
        AppEntry.globalUsage = 14_640_000L;
        AppEntry.globalLaunches = 8;
        entry.calculateValues(ctx.getResources());
        // 3,600,000 + 30,000 + 30,000 ms is 3,660,000 ms, or 3660 s.
        assertEquals(3660, entry.totalUsageSeconds);
        assertEquals("1h 1m", entry.totalUsageReadable.trim());
        assertEquals("3 launches", entry.totalLaunchesReadable);
        // 3,660,000 of 14,640,000 ms is exactly 25 %.
        assertEquals(25, entry.relativeUsagePercent);
        // 3 of 8 launches is 37.5 %, which appears as 38.
        assertEquals(38, entry.relativeLaunchesPercent);
        // 3660 s over 3 launches gives 1220 s a session.
        assertEquals(1220, entry.averageSessionLengthSeconds);
        // The launch date comes from the latest start time, not from the last entry in the list.
        assertEquals("2024-01-03", entry.launch_date);
    }

    @Test
    public void getAppsGatherUninstalledUnderPlaceholderAndSkipExcluded() {
        install("a.alpha", new android.text.SpannedString("Alpha")); // a styled label, no String
        install("x.hidden", "Hidden");
        launches("a.alpha", 2, DAY, 1000L);
        launches("x.hidden", 4, DAY, 1000L);
        launches("u.one", 1, DAY, 1000L);
        launches("u.two", 1, DAY, 1000L);
        launches("u.old", 1, 20 * DAY, 1000L);
        // The excluded list is comma-separated; y.other is not installed and has no launches.
        ctx.getSharedPreferences("SharedPreference", Context.MODE_PRIVATE).edit()
                .putString("excludedPackages", "y.other,x.hidden").commit();
        long from = System.currentTimeMillis() - 2 * DAY, to = System.currentTimeMillis();

        // In the last two days u.one and u.two are merged under one placeholder, x.hidden is
        // excluded, and u.old, 20 days back, is out of range.
        List<AppEntry> apps = AppUsageDatabase.getApps(ctx, from, to);
        assertEquals(2, apps.size());
        assertEquals(ctx.getString(R.string.app_uninstalled), apps.get(0).app.label);
        // The placeholder's 2 launches are u.one's and u.two's together.
        assertEquals(2, apps.get(0).totalLaunches);
        assertEquals("Alpha", apps.get(1).app.label);
        // Alpha has 2 of the 4 counted launches, so x.hidden's 4 excluded launches are not part of
        // the total.
        assertEquals(50, apps.get(1).relativeLaunchesPercent);

        List<AppEntryByDate> byDate = AppUsageDatabase.getAppsByDate(ctx, from, to);
        assertEquals(2, byDate.size());
        // The placeholder's by-date entry holds two usage lists, one per uninstalled package.
        assertEquals(2, byDate.get(0).usageList.size());
        assertEquals("a.alpha", byDate.get(1).app.packageName);

        //seconds of use on one day, and none on a day with no launch after one with some
        AppUsageSQLiteHelper db = new AppUsageSQLiteHelper(ctx);
        // One 90,000 ms run stored on 2026-01-02 gives 90 s on that date.
        db.insert("a.alpha", new UsageEntry("a.alpha", to - 10, 90_000L, "2026-01-02"), "2026-01-02");
        assertEquals(90, db.getTotalUsageSecondByDate("a.alpha", from, to, "2026-01-02"));
        assertEquals(0, db.getTotalUsageSecondByDate("a.alpha", from, to, "2026-01-03"));
        // The two 1000 ms launches from launches() fall on 2026-01-01 and add up to 2 s.
        assertEquals(2, db.getTotalUsageSecondByDate("a.alpha", from, to, "2026-01-01"));
        db.close();
    }
}
