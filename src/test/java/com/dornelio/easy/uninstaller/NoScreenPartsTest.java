/*
 * Tests the parts of the uninstaller that run without a screen, under Robolectric. It covers the
 * Scanner's query to a local StandInServer and the parsing of its answer into AppInfo scores and
 * summaries. It also covers AppInfo's risk rules and three orderings, AppInfoDBService look-ups in
 * the path cache and the appusage table, ZipUtils reading a cache archive, and the
 * BatteryStatsImpl parcel creator. Scanner.QUERY_URL is a static field, so the scanner test saves
 * it and restores it in a finally block. The database tests write rows through DBOpenHelper and
 * read them back through the service.
 */
package com.dornelio.easy.uninstaller;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.os.Parcel;

import com.dornelio.easy.uninstaller.android.internal.os.BatteryStatsImpl;
import com.dornelio.easy.uninstaller.antivirus.AppInfo;
import com.dornelio.easy.uninstaller.antivirus.Scanner;
import com.dornelio.easy.uninstaller.sqlite.AppInfoDBService;
import com.dornelio.easy.uninstaller.sqlite.DBOpenHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class NoScreenPartsTest {

    /**
     * Md5 that the server answers with score 10 and the single summary "EICAR test file", as the
     * asserts below expect.
     */
    private static final String EICAR_MD5 = "44d88612fea8a8f36de82e1278abb02f";

    /**
     * Robolectric's application, used as the Context for DBOpenHelper and AppInfoDBService.
     */
    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * The package is "com.example." plus the lower-cased name, so "Bad" gives com.example.bad; the
     * md5 is what scan results are matched on, and the size is what SizeComparator orders by.
     */
    private static AppInfo scanApp(String name, String md5, long size) {
        AppInfo app = new AppInfo(name, "com.example." + name.toLowerCase());
        app.setMd5(md5);
        app.setSizeInBytes(size);
        return app;
    }

    @Test
    public void scannerQueriesServiceAndSetsScoresOnMatchingMd5Only() throws Exception {
        StandInServer server = StandInServer.start(0);
        // Saved before any change, so the finally block can restore the static URL even if an
        // assert fails partway through.
        String realUrl = Scanner.QUERY_URL;
        try {
            // Md5 "aaaa" gets score 3 and two labels; "ffff" is never registered, so it shows what
            // an unknown hash gets.
            server.putScanResult("aaaa", 3, "Ads", "Location");
            Scanner.QUERY_URL = "http://127.0.0.1:" + server.port() + StandInServer.SCAN_PATH;
            AppInfo bad = scanApp("Bad", EICAR_MD5, 100);
            // Same md5 as bad: only the first app with that md5 is expected to take the result, so
            // copy keeps score 0 and a null summary.
            AppInfo copy = scanApp("Copy", EICAR_MD5, 100);
            AppInfo ads = scanApp("Ads", "aaaa", 50);
            AppInfo unknown = scanApp("Unknown", "ffff", 10);
            List<AppInfo> apps = Arrays.asList(bad, copy, ads, unknown);
            Scanner scanner = new Scanner(null);
            // The calls go in this order: queryTrustLook returns the raw answer text, then
            // parseQueryResult writes scores and summaries into the same AppInfo objects in apps.
            String answer = scanner.queryTrustLook("device-1", apps);
            scanner.parseQueryResult(apps, answer);

            assertEquals(10, bad.getScore());
            assertArrayEquals(new String[]{"EICAR test file"}, bad.getSummary());
            assertEquals(0, copy.getScore());
            assertNull(copy.getSummary());
            assertEquals(3, ads.getScore());
            assertArrayEquals(new String[]{"Ads", "Location"}, ads.getSummary());
            // An md5 the server does not know ends at score -1 with an empty, non-null summary,
            // unlike copy's untouched 0 and null.
            assertEquals(-1, unknown.getScore());
            assertEquals(0, unknown.getSummary().length);
            // Score 10 is high risk and 3 is not; the next test pins the threshold between 7 and
            // 8.
            assertTrue(bad.isHighRisk());
            assertFalse(ads.isHighRisk());

            // service gone: empty answer, scores left as they were
            server.stop();
            // Set to null so the finally block does not stop the server a second time.
            server = null;
            AppInfo later = scanApp("Later", EICAR_MD5, 1);
            String none = scanner.queryTrustLook("device-1", Collections.singletonList(later));
            // With the server gone, the query gives "" instead of throwing, and parsing "" leaves
            // the score at its default 0.
            assertEquals("", none);
            scanner.parseQueryResult(Collections.singletonList(later), none);
            assertEquals(0, later.getScore());
        } finally {
            Scanner.QUERY_URL = realUrl;
            if (server != null) {
                server.stop();
            }
        }
    }

    @Test
    public void riskRulesAndComparatorOrders() {
        // These names differ only in their prefix: these three must count as viruses, the four
        // below as adware or tools, and none as both.
        String[] viruses = {"Trojan.A", "Virus.B", "Worm.C"};
        String[] adware = {"AdWare.D", "Tool.E", "G-Ware.F", "RiskWare.G"};
        AppInfo probe = scanApp("Probe", "", 0);
        for (String name : viruses) {
            probe.setVirusName(name);
            assertTrue(name, probe.hasVirus());
            assertFalse(name, probe.hasAdwareTool());
        }
        for (String name : adware) {
            probe.setVirusName(name);
            assertFalse(name, probe.hasVirus());
            assertTrue(name, probe.hasAdwareTool());
        }
        // A null name counts as neither, so neither check may throw on it.
        probe.setVirusName(null);
        assertFalse(probe.hasVirus() || probe.hasAdwareTool());
        // Score 8 is high risk and 7 is not, and the trusted flag overrides even a high score.
        probe.setScore(8);
        assertTrue(probe.isHighRisk());
        probe.setTrusted(true);
        assertFalse(probe.isHighRisk());
        probe.setTrusted(false);
        probe.setScore(7);
        assertFalse(probe.isHighRisk());

        // Names, sizes and flags are chosen so the orderings differ. SizeComparator puts the two
        // viruses first (size 3 before 2), then the untrusted score-9 app, then the rest from
        // largest size down. AlphabetComparator keeps those first three and orders the rest by
        // name, so trusted Bravo stays among them.
        AppInfo small = scanApp("Alpha", "1", 10);
        AppInfo big = scanApp("Zulu", "2", 900);
        AppInfo risky = scanApp("Mike", "3", 5);
        risky.setScore(9);
        AppInfo trusted = scanApp("Bravo", "4", 1);
        trusted.setScore(9);
        trusted.setTrusted(true);
        AppInfo virusSmall = scanApp("Yankee", "5", 2);
        virusSmall.setVirusName("Trojan.X");
        AppInfo virusBig = scanApp("Xray", "6", 3);
        virusBig.setVirusName("Worm.Y");

        List<AppInfo> list = new ArrayList<>(Arrays.asList(small, trusted, big, virusSmall, risky, virusBig));
        Collections.sort(list, new AppInfo.SizeComparator());
        assertEquals(Arrays.asList(virusBig, virusSmall, risky, big, small, trusted), list);
        Collections.sort(list, new AppInfo.AlphabetComparator());
        assertEquals(Arrays.asList(virusBig, virusSmall, risky, small, trusted, big), list);
        // AppInfo's natural ordering puts the two score-9 apps first and a score-0 app last; the
        // middle is not checked.
        Collections.sort(list);
        assertEquals(9, list.get(0).getScore());
        assertEquals(9, list.get(1).getScore());
        assertEquals(0, list.get(5).getScore());
    }

    @Test
    public void pathCacheLooksUpEscapedRowsBothWays() {
        // Opening through DBOpenHelper creates the schema, including path_info_cache, before any
        // rows are inserted.
        SQLiteDatabase db = new DBOpenHelper(context).getWritableDatabase();
        // Two rows share the notes package, so the package look-up must return both, in the order
        // they were inserted; the int flag comes back as the string "1".
        insertPath(db, "com.example.notes", "Notes", "/data/app/com.example.notes-1/base.apk", 1);
        insertPath(db, "com.example.notes", "Notes Pro", "/sdcard/Notes", 2);
        insertPath(db, "com.example.maps", "Maps", "/sdcard/Maps", 0);
        // The service is given this same database so it sees the rows inserted above.
        AppInfoDBService service = new AppInfoDBService(context, db);

        List<String[]> byPackage = service.getPathFromPackageName("com.example.notes");
        assertEquals(2, byPackage.size());
        assertArrayEquals(new String[]{"com.example.notes", "Notes", "/data/app/com.example.notes-1/base.apk", "1"}, byPackage.get(0));
        assertArrayEquals(new String[]{"com.example.notes", "Notes Pro", "/sdcard/Notes", "2"}, byPackage.get(1));

        List<String[]> byPath = service.getPackageNameFromPath("/sdcard/Maps");
        assertEquals(1, byPath.size());
        assertArrayEquals(new String[]{"com.example.maps", "Maps", "/sdcard/Maps", "0"}, byPath.get(0));

        // keys are escaped before the look-up: a row stored plain is not found; nothing found gives an empty list
        db.execSQL("insert into path_info_cache(package_name,app_name,app_path,flag) values('com.example.plain','Plain','/sdcard/Plain',0)");
        assertTrue(service.getPathFromPackageName("com.example.plain").isEmpty());
        assertTrue(service.getPackageNameFromPath("/sdcard/Absent").isEmpty());
        db.close();
    }

    /**
     * Each text column is stored through ZipUtils.ZipEscape, the form the service's look-ups
     * search for; the values go in as bound arguments, so quotes in them cannot break the SQL.
     */
    private static void insertPath(SQLiteDatabase db, String pack, String name, String path, int flag) {
        db.execSQL("insert into path_info_cache(package_name,app_name,app_path,flag) values(?,?,?,?)",
                new Object[]{ZipUtils.ZipEscape(pack), ZipUtils.ZipEscape(name), ZipUtils.ZipEscape(path), flag});
    }

    @Test
    public void cacheZipGivesVersionAndPackagePathEntry() throws Exception {
        // Builds an in-memory archive with a package_path entry holding the content and an empty
        // entry named "42".
        byte[] content = "cached path table".getBytes("UTF-8");
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        ZipOutputStream zip = new ZipOutputStream(bytes);
        zip.putNextEntry(new ZipEntry("package_path"));
        zip.write(content);
        zip.closeEntry();
        zip.putNextEntry(new ZipEntry("42"));
        zip.closeEntry();
        zip.close();

        // The version is read from the numeric entry's name, so "42" gives 42.
        assertEquals(42, ZipUtils.getZipVersion(new ByteArrayInputStream(bytes.toByteArray())));
        File out = File.createTempFile("package_path", ".db");
        FileOutputStream stream = new FileOutputStream(out);
        // Each call gets a fresh stream over the same bytes; upZipFile writes package_path's
        // content to the file stream and returns the same version.
        assertEquals(42, ZipUtils.upZipFile(new ByteArrayInputStream(bytes.toByteArray()), stream));
        stream.close();
        assertArrayEquals(content, Files.readAllBytes(out.toPath()));
        out.delete();
    }

    @Test
    public void usageRecordsKeepEachAppsLastUse() throws Exception {
        // Built from the context alone, so it opens the database itself; the later select is given
        // a separately opened handle.
        AppInfoDBService service = new AppInfoDBService(context);
        // This AppInfo comes from the classes package, a different type from the imported
        // antivirus AppInfo, so its name is written out in full.
        com.dornelio.easy.uninstaller.classes.AppInfo notes =
                new com.dornelio.easy.uninstaller.classes.AppInfo("com.example.notes", "Notes", null, null, 0);
        com.dornelio.easy.uninstaller.classes.AppInfo maps =
                new com.dornelio.easy.uninstaller.classes.AppInfo("com.example.maps", "Maps", null, null, 0);
        // Stores one appusage row per app, stamped with the time of saving.
        service.saveAppsUsage(Arrays.asList(notes, maps));

        SQLiteDatabase db = new DBOpenHelper(context).getReadableDatabase();
        com.dornelio.easy.uninstaller.classes.AppInfo row = service.select("com.example.notes", db);
        assertEquals("com.example.notes", row.getPackageName());
        assertEquals("Notes", row.getAppName());
        assertNull(service.select("com.example.absent", db));
        AppInfoDBService.AppTimes first = service.getTimeRecord("com.example.notes");
        // The record's time matches the row's, and its text form follows yyyy-MM-dd HH:mm:ss, as
        // the pattern below checks.
        assertEquals(row.getTimeMillis(), first.getTimeLong());
        assertTrue(first.getTimeStr().matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d"));
        assertNull(service.getTimeRecord("com.example.absent"));
        long mapsTime = service.getTimeRecord("com.example.maps").getTimeLong();

        // saving again updates the row in place
        Thread.sleep(20);
        // The sleep before this save makes its time strictly later than the first save's.
        service.saveAppsUsage(Collections.singletonList(notes));
        AppInfoDBService.AppTimes second = service.getTimeRecord("com.example.notes");
        assertTrue(second.getTimeLong() > first.getTimeLong());
        // Maps is not in this save, so its time is untouched: only the listed apps are updated.
        assertEquals(mapsTime, service.getTimeRecord("com.example.maps").getTimeLong());
        // Still one row for notes, so saving again updates the row rather than adding one.
        assertEquals(1, DatabaseUtils.longForQuery(db,
                "select count(*) from appusage where packageName='com.example.notes'", null));

        Thread.sleep(20);
        // updateAppUsage moves a single app's time forward in the same way.
        service.updateAppUsage(notes);
        assertTrue(service.getTimeRecord("com.example.notes").getTimeLong() > second.getTimeLong());
        db.close();
    }

    @Test
    public void batteryStatsCreatorMakesImplFromParcel() {
        // An empty parcel is enough for CREATOR; the stats it makes report zero battery realtime
        // and not on battery.
        Parcel parcel = Parcel.obtain();
        BatteryStats stats = BatteryStatsImpl.CREATOR.createFromParcel(parcel);
        parcel.recycle();
        assertTrue(stats instanceof BatteryStatsImpl);
        assertEquals(0, stats.computeBatteryRealtime(1000L, 0));
        assertFalse(stats.getIsOnBattery());
        // newArray sizes the array as asked, as the Parcelable.Creator contract requires.
        assertEquals(3, BatteryStatsImpl.CREATOR.newArray(3).length);
    }
}
