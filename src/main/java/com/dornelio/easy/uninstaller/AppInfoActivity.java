/*
 * Shows details of one installed app picked on an earlier screen and offers actions on it. The
 * app's name, package, icon and usage figures are read from static fields of LittlePrincessHelper.
 * setview loads fonts and the banner ad, copies those fields, binds the views, lets SetData fill
 * them from PackageManager, then wires five rows to uninstall, open, system details, store page
 * and share. Install time prefers the package's first-install time and falls back to the APK
 * file's modification time. The uninstall result comes back to onActivityResult, which only logs
 * it.
 */
package com.dornelio.easy.uninstaller;

import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.io.File;
import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.Date;

public class AppInfoActivity extends AppCompatActivity
{
    String TAG = "AppInfoActivity :";
    /**
     * Copies of the selected app's data, filled once in setview and read by SetData and the click
     * listeners.
     */
    String app_name = "";
    String package_name = "";
    Drawable icon_drawable = null;
    String app_usage_time = "";
    String app_launch_count = "";
    String app_usage_percent = "";

    ImageView img_app_icon;
    TextView txt_app_name;
    TextView txt_app_version;
    TextView txt_install_time;
    TextView txt_app_usage;
    TextView txt_launch_count;
    TextView txt_usage_percent;
    TextView txt_uninstall_app;
    TextView txt_open_app;
    TextView txt_appinfo;
    TextView txt_playstore;
    TextView txt_shareapp;
    RelativeLayout rel_usage_history;
    RelativeLayout rel_uninstall_app;
    RelativeLayout rel_open_app;
    RelativeLayout rel_appinfo;
    RelativeLayout rel_playstore;
    RelativeLayout rel_shareapp;

    /**
     * Request code passed with the uninstall intent and matched again in onActivityResult.
     */
    int UNINSTALL_REQUEST_CODE = 1;

    AdRequest banner_adRequest;
    AdView admob_banner_view;

    Typeface app_font_type;
    Typeface roboto_font_type;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setview();
    }

    private void setview()
    {
        setContentView(R.layout.activity_app_info);

        roboto_font_type = Typeface.createFromAsset(getAssets(), LittlePrincessHelper.roboto_font_path);
        // Both font paths come from LittlePrincessHelper asset paths; only app_font_type is
        // applied to views here.
        app_font_type = Typeface.createFromAsset(getAssets(), LittlePrincessHelper.app_font_path);

        // Must run after setContentView, because LoadAd looks up the banner view in the layout.
        LoadAd();

        // These static fields must be set before this activity starts, and the three usage strings
        // must be non-null because trim is called on them.
        app_name = LittlePrincessHelper.selected_app_name;
        package_name = LittlePrincessHelper.selected_app_package;
        icon_drawable = LittlePrincessHelper.selected_app_drawable;
        app_usage_time = "Total Used : " + LittlePrincessHelper.app_usage_time.trim();
        app_launch_count = LittlePrincessHelper.app_launch_count.trim();
        app_usage_percent = LittlePrincessHelper.app_usage_percent.trim();

        img_app_icon = (ImageView) findViewById(R.id.appinfo_img_icon);
        txt_app_name = (TextView) findViewById(R.id.appinfo_txt_appname);
        txt_app_version = (TextView) findViewById(R.id.appinfo_txt_appversion);
        txt_install_time = (TextView) findViewById(R.id.appinfo_txt_installtime);

        txt_app_name.setTypeface(app_font_type);
        txt_app_version.setTypeface(app_font_type);
        txt_install_time.setTypeface(app_font_type);

        rel_usage_history = (RelativeLayout) findViewById(R.id.appinfo_rel_usage_history);
        rel_uninstall_app = (RelativeLayout) findViewById(R.id.appinfo_rel_uninstall);
        rel_open_app = (RelativeLayout) findViewById(R.id.appinfo_rel_openapp);
        rel_appinfo = (RelativeLayout) findViewById(R.id.appinfo_rel_appinfo);
        rel_playstore = (RelativeLayout) findViewById(R.id.appinfo_rel_playstore);
        rel_shareapp = (RelativeLayout) findViewById(R.id.appinfo_rel_share);

        txt_app_usage = (TextView) findViewById(R.id.appinfo_txt_appusage);
        txt_launch_count = (TextView) findViewById(R.id.appinfo_txt_launchcount);
        txt_usage_percent = (TextView) findViewById(R.id.appinfo_txt_usagepercent);

        txt_uninstall_app = (TextView) findViewById(R.id.appinfo_txt_uninstall);
        txt_open_app = (TextView) findViewById(R.id.appinfo_txt_openapp);
        txt_appinfo = (TextView) findViewById(R.id.appinfo_txt_appinfo);
        txt_playstore = (TextView) findViewById(R.id.appinfo_txt_playstore);
        txt_shareapp = (TextView) findViewById(R.id.appinfo_txt_share);

        txt_app_usage.setTypeface(app_font_type);
        txt_launch_count.setTypeface(app_font_type);
        txt_usage_percent.setTypeface(app_font_type);

        txt_uninstall_app.setTypeface(app_font_type);
        txt_open_app.setTypeface(app_font_type);
        txt_appinfo.setTypeface(app_font_type);
        txt_playstore.setTypeface(app_font_type);
        txt_shareapp.setTypeface(app_font_type);

        // Runs after every findViewById above, since SetData writes into those views.
        SetData();

        // Each listener reads package_name when clicked, so all actions target the app chosen in
        // setview.
        rel_uninstall_app.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UnInstallApp(package_name);
            }
        });
        rel_open_app.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LittlePrincessClass.openInstalledApp(AppInfoActivity.this, package_name);
            }
        });
        rel_appinfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LittlePrincessClass.showInstalledAppDetails(AppInfoActivity.this, package_name);
            }
        });
        rel_playstore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LittlePrincessClass.GoToApp(AppInfoActivity.this, package_name);
            }
        });
        rel_shareapp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ShareProcess();
            }
        });
    }

    /**
     * Builds a plain-text message with two store links, each made of LittlePrincessHelper.rate_url
     * followed by a package name: one for the selected app and one for this app.
     */
    private void ShareProcess() {
        String my_app_name = getResources().getString(R.string.app_name);
        String my_app_url = LittlePrincessHelper.rate_url + getPackageName();
        String app_url = LittlePrincessHelper.rate_url + LittlePrincessHelper.selected_app_package;

        String share_text = "Hello,\n\nCheckout app : " + LittlePrincessHelper.selected_app_name +
                "\n\nClick on the below URL to download it from Google Play Store :\n\n" +
                app_url + "\n\n- From " + my_app_name + "\n\n" + my_app_url;

        Intent sharingIntent = new Intent(android.content.Intent.ACTION_SEND);
        sharingIntent.setType("text/plain");
        sharingIntent.putExtra(Intent.EXTRA_TEXT, share_text);
        // The chooser lets the user pick the sharing target each time, titled "Share via".
        startActivity(Intent.createChooser(sharingIntent, "Share via"));
    }

    /**
     * Asks the system to uninstall packageName, choosing the intent action by platform level.
     */
    public void UnInstallApp(String packageName)
    {
        Intent intent = new Intent();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH)
        {
            // Android API 14 onwards,
            intent = new Intent(Intent.ACTION_UNINSTALL_PACKAGE);
        }
        else
        {
            // Older platforms only offer ACTION_DELETE for the same request.
            intent = new Intent(Intent.ACTION_DELETE);
        }
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // A "package:" URI names the package the uninstaller should remove.
        Uri uri = Uri.fromParts("package", packageName, null);
        intent.setData(uri);
        // The intent is started only if some activity can handle it, so nothing happens otherwise
        // and no ActivityNotFoundException is thrown.
        if (intent.resolveActivity(getPackageManager()) != null) {
            // EXTRA_RETURN_RESULT asks the uninstaller to report back, which is what makes
            // onActivityResult receive a result code.
            intent.putExtra(Intent.EXTRA_RETURN_RESULT, true);
            startActivityForResult(intent, UNINSTALL_REQUEST_CODE);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // RESULT_OK means the uninstall was accepted, RESULT_CANCELED means the user backed out,
        // and RESULT_FIRST_USER is treated as a failure; each outcome is only logged.
        if (requestCode == UNINSTALL_REQUEST_CODE) {
            if (resultCode == RESULT_OK) {
                Log.d("TAG", "onActivityResult: user accepted the (un)install");
            } else if (resultCode == RESULT_CANCELED) {
                Log.d("TAG", "onActivityResult: user canceled the (un)install");
            } else if (resultCode == RESULT_FIRST_USER) {
                Log.d("TAG", "onActivityResult: failed to (un)install");
            }
        }
    }

    /**
     * Looks the package up, then sets every text at the end, so any exception, for example
     * NameNotFoundException for a package that is gone, is printed and leaves all the fields at
     * their layout defaults.
     */
    private void SetData()
    {
        try
        {
            PackageManager pm = getPackageManager();
            ApplicationInfo appInfo = pm.getApplicationInfo(package_name, 0);
            PackageInfo packageInfo = pm.getPackageInfo(package_name, 0);

            final String appFile = appInfo.sourceDir;

            // The APK's modification time in epoch milliseconds; it is only logged.
            long installed = new File(appFile).lastModified(); //Epoch Time
            Log.e("Installed :",String.valueOf(installed));

            // Can be null if both sources fail, and then format throws, so the catch skips all the
            // setText calls below.
            Date installe_date = getInstallTime(pm, package_name);
            // Day-month-year followed by a 12-hour clock with an AM/PM marker, in the device's
            // default locale.
            String outputPattern = "dd-MM-yyyy h:mm a";
            SimpleDateFormat outputFormat = new SimpleDateFormat(outputPattern);
            String installDate = outputFormat.format(installe_date);
            Log.e("Installed Time :",installDate);

            Log.e("Update Time :",String.valueOf(apkUpdateTime(pm, package_name)));

            // A package without a versionName shows "-".
            String version_name = packageInfo.versionName == null ? "-" : packageInfo.versionName.trim();
            Log.e("Version Name :",version_name);

            // With no icon the image view keeps whatever the layout gives it.
            if(icon_drawable != null)
            {
                img_app_icon.setImageDrawable(icon_drawable);
            }

            txt_app_name.setText( app_name);
            txt_app_version.setText("Version : " + version_name);
            txt_install_time.setText("Installed On : " + installDate);
            txt_app_usage.setText(app_usage_time);
            txt_launch_count.setText(app_launch_count);
            txt_usage_percent.setText(app_usage_percent);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Both arguments are evaluated before firstNonNull runs, and the first non-null wins: the
     * first-install time if it can be read, otherwise the APK modification time, otherwise null.
     */
    public Date getInstallTime(PackageManager packageManager, String packageName) {
        return firstNonNull(
                installTimeFromPackageManager(packageManager, packageName),
                apkUpdateTime(packageManager, packageName)
        );
    }

    /**
     * Returns the earliest non-null argument in order, or null when all are null or none are
     * given.
     */
    private Date firstNonNull(Date...dates) {
        for (Date date : dates) {
            if (date != null) {
                return date;
            }
        }
        return null;
    }

    /**
     * Reads PackageInfo.firstInstallTime by reflection, so a missing field or a failed lookup is
     * swallowed and yields null instead of an exception.
     */
    private Date installTimeFromPackageManager(PackageManager packageManager, String packageName) {
        Date installTime = null;
        try {
            PackageInfo packageInfo = packageManager.getPackageInfo(packageName, 0);
            Field firstInstallTimeField = PackageInfo.class.getField("firstInstallTime");
            long firstInstallTime = firstInstallTimeField.getLong(packageInfo);
            installTime = new Date(firstInstallTime);
        } catch (Exception e) {
        }
        return installTime;
    }

    private Date apkUpdateTime(PackageManager packageManager, String packageName) {
        Date updateTime = null;
        try {
            ApplicationInfo appInfo = packageManager.getApplicationInfo(packageName, 0);
            File apkFile = new File(appInfo.sourceDir);
            // A missing APK file gives null rather than a zero-millisecond date.
            updateTime = apkFile.exists() ? new Date(apkFile.lastModified()) : null;
        } catch (Exception e) {
        }
        return updateTime;
    }

    private void LoadAd()
    {
        admob_banner_view =  (AdView) findViewById(R.id.banner_ad);
        banner_adRequest = new AdRequest.Builder().build();
        // The request has no targeting options, so the banner loads a default ad.
        admob_banner_view.loadAd(banner_adRequest);
    }

    @Override
    public void onBackPressed()
    {
        // The default back handling closes the activity, and BackScreen then finishes it as well.
        super.onBackPressed();
        BackScreen();
    }

    private void BackScreen()
    {
        finish();
    }
}
