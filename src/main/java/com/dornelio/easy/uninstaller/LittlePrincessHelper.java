/*
 * Initialises Firebase when the process starts and holds app-wide static values. These include
 * font asset paths, store and messaging URLs, and the texts for the permission prompts. It also
 * holds mutable fields that screens use to pass the chosen app's name, package, icon, usage
 * figures, details and permissions, along with the global used and unused app lists. Because the
 * fields are static and not final, any component can read or overwrite them at any time. They last
 * only as long as the process and go back to these defaults when it restarts.
 */
package com.dornelio.easy.uninstaller;

import android.app.Application;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import com.dornelio.easy.uninstaller.classes.UnUsedAppsClass;
import com.dornelio.easy.uninstaller.classes.UsedAppsClass;
import com.google.firebase.FirebaseApp;

import java.util.ArrayList;

public class LittlePrincessHelper extends Application {

    //Font Path
    public static String roboto_font_path = "fonts/Roboto-Regular.ttf";
    public static String toolbar_font_path = "fonts/toolbar_font.ttf";
    public static String icon_font_path = "fonts/Liberty.ttf";
    /**
     * InstalledAppListAdapter reads this path when it loads its row typeface. Like the other font
     * paths, it is relative to the assets folder.
     */
    public static String app_font_path = "fonts/Arial-Regular.ttf";
    public static String splash_font_path = "fonts/Arial-Regular.ttf";

    //Admob
    public static String admob_interstial_ad_unit = "YOUR_ADMOB_INTERSTITIAL_AD_UNIT_ID";

    //App Link Url
    public static String rate_url = "https://play.google.com/store/apps/details?id=";
    public static String more_url = "https://play.google.com/store/apps/developer?id=Example+Developer";

    //App Firebase Notification Server Key
    public static String firebase_key = "YOUR_FIREBASE_SERVER_KEY";
    public static String firebase_title = "Easy Uninstaller";

    //App Firebase Notification Send Url
    public static String firebase_send_url = "https://fcm.googleapis.com/fcm/send";

    //Uninstall & Unused Apps Variables
    public static String selected_app_name = "", selected_app_package = "";
    /**
     * Text fields for the selected app start as empty strings, not null. The drawable starts null
     * until a screen sets it.
     */
    public static Drawable selected_app_drawable = null;
    public static byte[] icon_byte;
    public static Bitmap icon_bitmap;
    public static String app_usage_time = "", app_launch_count = "",
            app_usage_percent = "";

    public static int chart_animation_time = 2500;

    //Used & UnUsed Apps List

    public static ArrayList<UsedAppsClass> array_used_apps_global = new ArrayList<UsedAppsClass>();
    /**
     * Both lists are created eagerly, so readers always get a list to iterate even before anything
     * is loaded.
     */
    public static ArrayList<UnUsedAppsClass> array_unused_apps_global = new ArrayList<UnUsedAppsClass>();

    //App Usage Permission
    public static String access_service_header = "Use Quick Multi App Uninstaller";
    public static String access_service_message = "Quick Multi App Uninstaller needs to:\n\n1. Observe Your Actions\n- Receive notification when you're interacting with an app.\n\n2. Retrieve Window Content\n- Inspect the content of a window that you're interacting with.";
    public static String appusage_service_header = "App with Usage Access";
    public static String appusage_service_message = "Enable usage data access :\n- The app requires this access to monitor & gather statistics of other app usage.";


    //Variable to Check Activity Called
    public static boolean is_come_from_notification = false;
    /**
     * By default a screen counts as opened from home, not from a notification.
     */
    public static boolean is_come_from_home = true;

    //App Details Variable
    public static String app_name = "", app_package = "", app_version = "",
            install_time = "", last_update_time = "", check_update = "",
            target_sdk_version = "", app_path = "";

    //Permission Variable
    public static String[] require_permissions;
    /**
     * Stays null until a screen stores the package being inspected.
     */
    public static PackageInfo selected_package_info = null;

    @Override
    public void onCreate() {
        super.onCreate();
        // Application.onCreate runs before any activity, service or receiver of the process is
        // created, so Firebase is ready for all of them.
        FirebaseApp.initializeApp(this);
    }
}
