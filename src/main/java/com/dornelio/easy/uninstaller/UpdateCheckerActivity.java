/*
 * Scans installed apps one at a time for available updates, lists those that have one, and caches
 * them in a SQLite table so later opens can show the list without rescanning. onCreate uses a
 * stored open counter to choose between a fresh scan and the cached rows. A scan is a callback
 * chain: CheckUpdateList hands one package to an UpdateCheckTask, checkIsUpdateAvailable
 * subscribes to the RxMagneto observable, and showResult runs on the main thread, records the
 * outcome and calls CheckUpdateList again for the next package. The fields app_counter,
 * package_info and packag_name carry the current position through that chain. Back presses and row
 * taps both go through an interstitial ad, and BackScreen acts once the ad closes or if none is
 * loaded.
 */
package com.dornelio.easy.uninstaller;

import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.aritraroy.rxmagneto.RxMagneto;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.dornelio.easy.uninstaller.adapters.UpdateRequireAppsAdapter;
import com.dornelio.easy.uninstaller.classes.UpdateRequireAppsClass;
import com.dornelio.easy.uninstaller.sqlite.AppInfoDBService;
import com.dornelio.easy.uninstaller.sqlite.SqliteUpdateRequire;
import com.wang.avi.AVLoadingIndicatorView;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class UpdateCheckerActivity extends AppCompatActivity {

    /**
     * Chooses the BackScreen branch: true after a back press (leave the screen), false after a row
     * tap (open the details screen).
     */
    boolean is_back = false;
    boolean is_update_available = false;
    /**
     * Open counter read from preferences in onCreate and written back there, cycling 0, 1, 2, 3,
     * 4, 1, ...
     */
    int app_open_count = 0;


    PackageManager package_manager;
    PackageInfo package_info;
    String version_name = "", packag_name = "";
    UpdateRequireAppsAdapter update_adapter;
    /**
     * Snapshot of installed packages taken once in onCreate; both the first scan and refresh scans
     * walk this same list.
     */
    List<PackageInfo> all_app_list = new ArrayList<PackageInfo>();
    /**
     * Packages found to have an update during the current scan, in the order their results
     * arrived.
     */
    ArrayList<PackageInfo> update_app_list = new ArrayList<PackageInfo>();
    int all_applist_size = 0;
    /**
     * Index of the next package in all_app_list to dispatch; it equals all_applist_size once every
     * package has been handed to a task.
     */
    int app_counter = 0;

    /**
     * Most recent task, kept so CheckUpdateList can cancel it before starting the next one.
     */
    UpdateCheckTask update_check_task;

    AdView admob_banner_view;
    AdRequest banner_adRequest;
    InterstitialAd admob_interstitial;
    AdRequest interstial_adRequest;

    /**
     * Created lazily by MyProgressDialog on the first scan and reused by later scans; stays null
     * until then.
     */
    Dialog custom_progress_dialog;
    String progress_message, progress_header;

    Button progress_btn_ad_hide;
    /**
     * Views inside the progress dialog; they stay null until MyProgressDialog runs, which is why
     * showResult checks each one before updating it.
     */
    TextView progress_txt_header, progress_txt_message, progress_txt_percentage, progress_txt_progress_count;
    ProgressBar liner_progress;

    Typeface roboto_font_type, app_font_type;
    TextView txt_header, txt_nodata;
    AVLoadingIndicatorView av_loadingview;
    ListView app_list;
    RelativeLayout rel_refresh;

    SqliteUpdateRequire sqlite_update_apps;

    /**
     * Rows backing the list adapter; the item click handler indexes it by position, so it must
     * hold what the adapter shows.
     */
    ArrayList<UpdateRequireAppsClass> array_update_requires = new ArrayList<UpdateRequireAppsClass>();
    UpdateRequireAppsClass update_require_data;

    RxMagneto rxMagneto;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            setContentView(R.layout.activity_update_checker);

            roboto_font_type = Typeface.createFromAsset(getAssets(), LittlePrincessHelper.roboto_font_path);
            app_font_type = Typeface.createFromAsset(getAssets(), LittlePrincessHelper.app_font_path);

            package_manager = getPackageManager();
            // GET_PERMISSIONS makes requestedPermissions available, which showResult and
            // RefreshAdapter copy into each row.
            all_app_list = package_manager.getInstalledPackages(PackageManager.GET_PERMISSIONS);
            all_applist_size = all_app_list.size();

            sqlite_update_apps = new SqliteUpdateRequire(UpdateCheckerActivity.this);
            // The database stays open for writing for the activity's whole life and is closed in
            // onDestroy.
            sqlite_update_apps.openToWrite();

            LoadAd();

            rxMagneto = RxMagneto.getInstance();
            rxMagneto.initialize(this);

            av_loadingview = (AVLoadingIndicatorView) findViewById(R.id.av_loading);
            av_loadingview.setVisibility(View.GONE);

            txt_header = (TextView) findViewById(R.id.title);
            txt_header.setText("List Of update");
            txt_header.setTypeface(app_font_type);

            app_list = (ListView) findViewById(R.id.applist);
            txt_nodata = (TextView) findViewById(R.id.txt_nodata);
            txt_nodata.setVisibility(View.GONE);
            av_loadingview = (AVLoadingIndicatorView) findViewById(R.id.av_loading);
            av_loadingview.setVisibility(View.GONE);
            rel_refresh = (RelativeLayout) findViewById(R.id.update_rel_refresh);


            app_counter = 0;
            app_open_count = StoredPreferencesValue.getAppOpenCount("app_open_count", UpdateCheckerActivity.this);
            Log.e("App Count :: ", String.valueOf(app_open_count));

            // Example of the cycle: stored 0 scans and stores 1; 1, 2 and 3 show the cached rows
            // and store 2, 3 and 4; 4 scans again and stores 1. So a fresh scan happens on the
            // first open and then on every fourth open.
            if (app_open_count == 0 || app_open_count == 4) {
                rel_refresh.setVisibility(View.GONE);
                // Clearing the table first means it ends up holding only the results of this scan,
                // inserted one by one in showResult.
                sqlite_update_apps.deleteAllAppsData();
                // Only the first package is dispatched here; the rest follow through showResult
                // calling CheckUpdateList again.
                CheckUpdateList();
                if (app_open_count == 4) {
                    app_open_count = 1;
                } else if (app_open_count == 0) {
                    app_open_count = app_open_count + 1;
                }
                StoredPreferencesValue.setAppOpenCount("app_open_count", app_open_count, UpdateCheckerActivity.this);

            } else {
                rel_refresh.setVisibility(View.VISIBLE);
                // The cast requires getAppsList to return an ArrayList; the cached rows then
                // become the adapter's backing list, so item clicks index them directly.
                array_update_requires = (ArrayList<UpdateRequireAppsClass>) sqlite_update_apps.getAppsList();
                // With no cached rows no adapter is set and txt_nodata stays hidden, so the list
                // is simply blank.
                if (array_update_requires.size() > 0) {
                    update_adapter = new UpdateRequireAppsAdapter(UpdateCheckerActivity.this, R.layout.updatecheck_row, array_update_requires);
                    app_list.setAdapter(update_adapter);
                }
                app_open_count = app_open_count + 1;
                StoredPreferencesValue.setAppOpenCount("app_open_count", app_open_count, UpdateCheckerActivity.this);
            }

            // Tapping the spinner shown after Hide toggles it and brings the progress dialog back
            // if one exists, so the user can return to the scan progress.
            av_loadingview.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (av_loadingview.getVisibility() == View.GONE) {
                        showProgressBar();
                    } else {
                        dismissProgressBar();
                    }

                    if (custom_progress_dialog != null) {
                        if (!custom_progress_dialog.isShowing()) {
                            custom_progress_dialog.show();
                        }
                    }
                }
            });

            app_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> arg0, View view, int position,
                                        long id) {

                    String app_name, app_package, app_version, install_time, last_update_time, check_update, target_sdk_version, app_path;
                    String[] require_permissions;
                    byte[] icon_byte;
                    Bitmap icon_bitmap;


                    // Position maps straight into array_update_requires, because both the cached
                    // branch and RefreshAdapter pass that same list to the adapter.
                    app_name = array_update_requires.get(position).app_name.trim();
                    app_package = array_update_requires.get(position).app_package.trim();
                    app_version = array_update_requires.get(position).app_version.trim();
                    install_time = array_update_requires.get(position).install_time.trim();
                    last_update_time = array_update_requires.get(position).last_update_time.trim();
                    check_update = array_update_requires.get(position).check_update.trim();
                    target_sdk_version = array_update_requires.get(position).target_sdk_version.trim();
                    app_path = array_update_requires.get(position).app_path.trim();
                    require_permissions = array_update_requires.get(position).require_permissions;
                    icon_bitmap = array_update_requires.get(position).icon_bitmap;

                    // Rows built from the cache may lack a bitmap, so the default icon is used to
                    // still produce bytes for the details screen.
                    if (icon_bitmap == null) {
                        icon_bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.ic_commen);
                    }
                    ByteArrayOutputStream stream = new ByteArrayOutputStream();
                    // PNG is lossless, so the quality argument of 100 does not change the output.
                    icon_bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
                    icon_byte = stream.toByteArray();


                    if (app_name == null) {
                        app_name = "-";
                    }
                    if (app_package == null) {
                        app_package = "-";
                    }
                    if (app_version == null) {
                        app_version = "-";
                    }
                    if (install_time == null) {
                        install_time = "-";
                    }
                    if (last_update_time == null) {
                        last_update_time = "-";
                    }
                    if (target_sdk_version == null) {
                        target_sdk_version = "-";
                    }
                    if (app_path == null) {
                        app_path = "-";
                    }
                    if (require_permissions == null) {
                        require_permissions = new String[]{"-"};
                    }

                    // The selected row is passed on through static LittlePrincessHelper fields,
                    // which AppApkInfoActivity is started to show in BackScreen.
                    LittlePrincessHelper.app_name = app_name.trim();
                    LittlePrincessHelper.app_package = app_package.trim();
                    LittlePrincessHelper.app_version = app_version.trim();
                    LittlePrincessHelper.install_time = install_time.trim();
                    LittlePrincessHelper.last_update_time = last_update_time.trim();
                    LittlePrincessHelper.check_update = check_update.trim();
                    LittlePrincessHelper.target_sdk_version = target_sdk_version.trim();
                    LittlePrincessHelper.app_path = app_path.trim();
                    LittlePrincessHelper.require_permissions = require_permissions;
                    LittlePrincessHelper.icon_byte = icon_byte;
                    LittlePrincessHelper.icon_bitmap = icon_bitmap;

                    // With is_back false, BackScreen opens the details screen instead of closing
                    // this one, whether the ad is shown and closed or not loaded at all.
                    is_back = false;
                    ShowInterstitialAd();

                    // Builds a new interstitial and banner request so another ad can be ready for
                    // the next tap or back press.
                    LoadAd();
                }
            });


            rel_refresh.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A manual refresh resets the same state a fresh scan in onCreate starts from:
                    // empty table, counter 0 and no found packages.
                    rel_refresh.setVisibility(View.GONE);
                    sqlite_update_apps.deleteAllAppsData();
                    app_counter = 0;
                    update_app_list.clear();
                    CheckUpdateList();
                }
            });


        } catch (Exception e1) {
            e1.printStackTrace();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        sqlite_update_apps.close();
    }

    public void CheckUpdateList() {
        // Once every package has been dispatched, calls from showResult skip straight to the list
        // update and the end check.
        if (app_counter < all_applist_size) {
            package_info = all_app_list.get(app_counter);
            packag_name = package_info.applicationInfo.packageName;
            PackageManager pm = getPackageManager();
            PackageInfo info = null;
            // version_name is set here but the check itself uses only packag_name and
            // package_info.
            try { // to get specific package version
                info = pm.getPackageInfo(packag_name, 0);
                version_name = info.versionName;
            } catch (Exception e) {
                e.printStackTrace();
            }

            // Cancelling the previous task does not unsubscribe the observable it started, because
            // the subscription is not tied to the task.
            if (update_check_task != null) {
                update_check_task.cancel(true);
                Log.e("Task :: ", "Task killed/cancel...");
            }
            update_check_task = new UpdateCheckTask();
            // execute runs onPreExecute on this thread before returning, so the task sees
            // app_counter before the increment below; it is 0 only for the first package.
            update_check_task.execute();
            app_counter = app_counter + 1;
        }

        Log.e("App Counter ::", String.valueOf(app_counter));

        // Once anything is found, the whole list is rebuilt from update_app_list on every step, so
        // rows appear while the scan goes on.
        if (update_app_list.size() > 0) {
            RefreshAdapter();
            txt_nodata.setVisibility(View.GONE);
        }

        // This holds right after the last package is dispatched, before its result arrives, and
        // again when that result's showResult calls back in, so the dialogs are dismissed and the
        // empty-state text set at both points.
        if (app_counter == all_applist_size) {
            Log.e("Available Apps :: ", String.valueOf(update_app_list.size()));

            dismissProgressBar();
            dismissUpdateProgressBar();

            // An empty result still gets an adapter over the cleared row list, so no rows from an
            // earlier scan are left on screen.
            if (update_app_list.size() == 0) {
                RefreshAdapter();
                txt_nodata.setVisibility(View.VISIBLE);
            } else {
                txt_nodata.setVisibility(View.GONE);
            }
        }
    }


    /**
     * Wraps a single package check; its work on the background thread is only to subscribe, and
     * the result comes back through showResult.
     */
    private class UpdateCheckTask extends AsyncTask<String, Integer, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Only the first package of a scan shows progress: a dialog from an earlier scan is
            // shown again, otherwise a new one is built.
            if (app_counter == 0) {
                if (custom_progress_dialog != null) {
                    custom_progress_dialog.show();
                } else {
                    showUpdateProgressBar();
                }
            }
        }

        @Override
        protected String doInBackground(String... Url) {
            try {
                // Reads the fields CheckUpdateList set just before execute, as they are when this
                // runs on the background thread.
                checkIsUpdateAvailable(packag_name, package_info);
            } catch (Exception e) {
                Log.e("Error", e.getMessage());
                e.printStackTrace();
            }
            return null;

        }
    }

    /**
     * The check runs on the io scheduler and its result is delivered on the main thread, so
     * showResult can touch views and the adapter. Success and error both reach showResult, so one
     * failing package does not stop the chain.
     */
    private void checkIsUpdateAvailable(String packageName, PackageInfo packageInfo) {

        final Observable<Boolean> updateAvailableObservable = rxMagneto.isUpgradeAvailable(packageName);

        updateAvailableObservable.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(aBoolean -> {
                            showResult("Update Available", aBoolean.toString(), packageInfo);
                        },
                        throwable -> {
                            // String.valueOf turns a null message into "null", and no error text
                            // equal to "true" arrives, so in practice an error counts as no
                            // update.
                            showResult("Error", String.valueOf(throwable.getMessage()), packageInfo);
                        }
                );
    }

    /**
     * The decision rests on result alone: only the text "true", in any letter case, counts as an
     * update. Either way it calls CheckUpdateList to dispatch the next package, then updates the
     * progress views.
     */
    private void showResult(final String title, String result, PackageInfo packageInfo) {
        try {
            if (result.equalsIgnoreCase("true")) {
                is_update_available = true;
            } else {
                is_update_available = false;
            }

            if (is_update_available) {
                Log.e("Update", "Update Available...");
                Log.e("Update App", packageInfo.packageName);

                // Recorded here first so the RefreshAdapter call inside the following
                // CheckUpdateList already includes this package.
                update_app_list.add(packageInfo);


                String app_name, app_package, app_version, install_time, last_update_time, check_update, target_sdk_version, app_path;
                String[] require_permissions;
                byte[] icon_byte;

                app_name = package_manager.getApplicationLabel(packageInfo.applicationInfo).toString();
                app_package = packageInfo.packageName;
                app_version = packageInfo.versionName;
                // Install and update times are millisecond timestamps formatted into display
                // strings by LittlePrincessClass.setDateFormat.
                install_time = LittlePrincessClass.setDateFormat(packageInfo.firstInstallTime);
                last_update_time = LittlePrincessClass.setDateFormat(packageInfo.lastUpdateTime);
                check_update = "Check Update ";
                target_sdk_version = Integer.toString(packageInfo.applicationInfo.targetSdkVersion);
                app_path = packageInfo.applicationInfo.sourceDir.trim();
                require_permissions = packageInfo.requestedPermissions;

                Bitmap bitmap;
                Drawable icon = package_manager.getApplicationIcon(packageInfo.applicationInfo);
                // The icon drawable is converted to a bitmap so it can be stored as PNG bytes; a
                // null result falls back to the default icon.
                bitmap = new AppInfoDBService(UpdateCheckerActivity.this).drawable2Bitmap(icon);

                if (bitmap == null) {
                    bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.ic_commen);
                }


                ByteArrayOutputStream stream = new ByteArrayOutputStream();
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
                icon_byte = stream.toByteArray();

                // Missing values are stored as a dash so each column gets a value; a missing
                // permissions array becomes a one-element array holding a dash.
                if (app_name == null) {
                    app_name = "-";
                }
                if (app_package == null) {
                    app_package = "-";
                }
                if (app_version == null) {
                    app_version = "-";
                }
                if (install_time == null) {
                    install_time = "-";
                }
                if (last_update_time == null) {
                    last_update_time = "-";
                }
                if (target_sdk_version == null) {
                    target_sdk_version = "-";
                }
                if (app_path == null) {
                    app_path = "-";
                }
                if (require_permissions == null) {
                    require_permissions = new String[]{"-"};
                }

                // Each found app is written as soon as it is found, so an interrupted scan still
                // leaves the rows found so far for the cached branch of onCreate.
                sqlite_update_apps.InsertAppsData(app_name, app_package, app_version, install_time, last_update_time, check_update, target_sdk_version, app_path, require_permissions, icon_byte);

                // The next package is dispatched before the progress views are updated, so the
                // figures below already count it.
                CheckUpdateList();
            } else {
                Log.e("Update", "App is up-to-date...");
                CheckUpdateList();
            }

            // Integer percent of dispatched packages, e.g. 37 of 150 gives 3700 / 150 = 24; after
            // the last dispatch it is 100.
            int progress_percent = (app_counter * 100) / all_applist_size;

            Log.e("Finish Count :: ", String.valueOf(app_counter));
            Log.e("Progress % :: ", String.valueOf(progress_percent) + " %");
            String percentage;

            // These views exist only after MyProgressDialog has run, hence the null checks.
            if (progress_txt_percentage != null) {
                percentage = String.valueOf(progress_percent) + " %";
                progress_txt_percentage.setText(percentage);
            }

            String progr_count;
            if (progress_txt_progress_count != null) {
                // Shown as dispatched/total, e.g. "37/150".
                progr_count = String.valueOf(app_counter) + "/" + all_applist_size;
                progress_txt_progress_count.setText(progr_count);
            }

            if (liner_progress != null) {
                liner_progress.setProgress(progress_percent);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Rebuilds every row from the found PackageInfo objects instead of the database, then replaces
     * the adapter and shows the refresh control.
     */
    private void RefreshAdapter() {
        // Cleared first so that repeated calls during one scan do not duplicate rows.
        array_update_requires.clear();
        if (update_app_list.size() > 0) {

            for (int i = 0; i < update_app_list.size(); i++) {
                String app_name, app_package, app_version, install_time, last_update_time, check_update, target_sdk_version, app_path;
                String[] require_permissions;
                byte[] icon_byte;

                PackageInfo packageInfo = update_app_list.get(i);

                app_name = package_manager.getApplicationLabel(packageInfo.applicationInfo).toString();
                app_package = packageInfo.packageName;
                app_version = packageInfo.versionName;
                install_time = LittlePrincessClass.setDateFormat(packageInfo.firstInstallTime);
                last_update_time = LittlePrincessClass.setDateFormat(packageInfo.lastUpdateTime);
                check_update = "Check Update ";
                target_sdk_version = Integer.toString(packageInfo.applicationInfo.targetSdkVersion);
                app_path = packageInfo.applicationInfo.sourceDir.trim();
                require_permissions = packageInfo.requestedPermissions;

                Bitmap bitmap;
                Drawable icon = package_manager.getApplicationIcon(packageInfo.applicationInfo);
                bitmap = new AppInfoDBService(UpdateCheckerActivity.this).drawable2Bitmap(icon);

                if (bitmap == null) {
                    bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.ic_commen);
                }

                ByteArrayOutputStream stream = new ByteArrayOutputStream();
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
                icon_byte = stream.toByteArray();

                if (app_name == null) {
                    app_name = "-";
                }
                if (app_package == null) {
                    app_package = "-";
                }
                if (app_version == null) {
                    app_version = "-";
                }
                if (install_time == null) {
                    install_time = "-";
                }
                if (last_update_time == null) {
                    last_update_time = "-";
                }
                if (target_sdk_version == null) {
                    target_sdk_version = "-";
                }
                if (app_path == null) {
                    app_path = "-";
                }
                if (require_permissions == null) {
                    require_permissions = new String[]{"-"};
                }

                update_require_data = new UpdateRequireAppsClass();
                // Rows built here do not come from the table, so they carry no real row id.
                update_require_data.row_id = 0;
                update_require_data.app_name = app_name.trim();
                update_require_data.app_package = app_package.trim();
                update_require_data.app_version = app_version.trim();
                update_require_data.install_time = install_time.trim();
                update_require_data.last_update_time = last_update_time.trim();
                update_require_data.check_update = check_update.trim();
                update_require_data.target_sdk_version = target_sdk_version.trim();
                update_require_data.app_path = app_path.trim();
                update_require_data.require_permissions = require_permissions;
                update_require_data.icon_byte = icon_byte;
                // The bitmap is decoded back from the PNG bytes, so row icon and stored bytes
                // match.
                update_require_data.icon_bitmap = BitmapFactory.decodeByteArray(icon_byte, 0, icon_byte.length);

                array_update_requires.add(update_require_data);
            }
        }

        // A new adapter is made on each call over the same list object, and setting it redraws the
        // list.
        update_adapter = new UpdateRequireAppsAdapter(UpdateCheckerActivity.this, R.layout.updatecheck_row, array_update_requires);
        update_adapter.notifyDataSetChanged();
        app_list.setAdapter(update_adapter);

        // The refresh control is shown even while a scan is still running, once the list has been
        // rebuilt.
        rel_refresh.setVisibility(View.VISIBLE);
    }

    /**
     * The spinner is the minimized form of the progress dialog; it is shown when the dialog is
     * hidden and also acts as the button that reopens it.
     */
    public void showProgressBar() {
        if (av_loadingview != null) {
            av_loadingview.setVisibility(View.VISIBLE);
            av_loadingview.smoothToShow();
        }
    }

    public void dismissProgressBar() {
        if (av_loadingview != null) {
            av_loadingview.setVisibility(View.GONE);
            av_loadingview.smoothToHide();
        }
    }

    /**
     * Builds and shows a new progress dialog each time it is called; onPreExecute calls it only
     * when no dialog exists yet.
     */
    public void showUpdateProgressBar() {
        MyProgressDialog();
    }

    public void dismissUpdateProgressBar() {
        if (custom_progress_dialog != null) {
            custom_progress_dialog.dismiss();
        }
    }

    /**
     * Builds the dialog, fills in the fields its progress views are reached through, and shows it.
     */
    public void MyProgressDialog() {
        custom_progress_dialog = new Dialog(UpdateCheckerActivity.this, R.style.TransparentBackground);
        custom_progress_dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        custom_progress_dialog.setContentView(R.layout.dialog_progress);
        // Back and outside taps cannot close it; only the Hide button or the end of the scan
        // dismisses it.
        custom_progress_dialog.setCancelable(false);

        progress_btn_ad_hide = (Button) custom_progress_dialog.findViewById(R.id.dialog_progress_btn_hide);
        progress_txt_header = (TextView) custom_progress_dialog.findViewById(R.id.dialog_progress_txt_header);
        progress_txt_message = (TextView) custom_progress_dialog.findViewById(R.id.dialog_progress_txt_message);
        progress_txt_percentage = (TextView) custom_progress_dialog.findViewById(R.id.dialog_progress_txt_percentage);
        progress_txt_progress_count = (TextView) custom_progress_dialog.findViewById(R.id.dialog_progress_txt_count);
        liner_progress = (ProgressBar) custom_progress_dialog.findViewById(R.id.dialog_progress_linear);

        progress_btn_ad_hide.setTypeface(app_font_type);
        progress_txt_header.setTypeface(app_font_type);
        progress_txt_message.setTypeface(app_font_type);


        progress_header = "Checking for App Update";
        progress_message = "Processing Please Wait....";


        progress_txt_header.setText(progress_header);
        progress_txt_message.setText(progress_message);
        progress_btn_ad_hide.setText("Hide");

        // Hide swaps the dialog for the spinner, leaving the scan running; tapping the spinner
        // reopens the dialog.
        progress_btn_ad_hide.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (av_loadingview.getVisibility() == View.GONE) {
                    showProgressBar();
                } else {
                    dismissProgressBar();
                }

                custom_progress_dialog.dismiss();
            }
        });

        custom_progress_dialog.show();
    }

    /**
     * Loads a banner and creates a new interstitial each call, replacing the earlier one held in
     * admob_interstitial.
     */
    private void LoadAd() {
        admob_banner_view = (AdView) findViewById(R.id.banner_ad);
        banner_adRequest = new AdRequest.Builder().build();
        admob_banner_view.loadAd(banner_adRequest);

        admob_interstitial = new InterstitialAd(this);
        admob_interstitial.setAdUnitId(LittlePrincessHelper.admob_interstial_ad_unit);
        interstial_adRequest = new AdRequest.Builder().build();
        admob_interstitial.loadAd(interstial_adRequest);

        admob_interstitial.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                // Code to be executed when an ad finishes loading.
                Log.e("Ad mob", "Ad loading...");
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                // Code to be executed when an ad request fails.
                Log.e("Ad mob", "Ad Failed to Load...");
            }

            @Override
            public void onAdLeftApplication() {
                // Code to be executed when the user has left the app.
                super.onAdLeftApplication();
            }

            // Closing the interstitial leads on to the action that triggered it, chosen by
            // is_back.
            @Override
            public void onAdClosed() {
                BackScreen();
            }
        });
    }

    @Override
    public void onBackPressed() {
        // Leaving this screen waits until the interstitial is closed, or goes ahead at once if
        // none is loaded.
        is_back = true;
        ShowInterstitialAd();
    }

    /**
     * Shows the ad when one is loaded; otherwise BackScreen runs right away, so callers always end
     * up in BackScreen.
     */
    protected void ShowInterstitialAd() {
        if (admob_interstitial.isLoaded()) {
            admob_interstitial.show();
        } else {
            BackScreen();
        }
    }


    /**
     * Back path: close this screen, first replacing the home screen when it was reached from a
     * notification. Row path: open the details screen, leaving this one on the back stack.
     */
    private void BackScreen() {
        if (is_back) {
            is_back = false;

            //close here
            if (LittlePrincessHelper.is_come_from_notification) {
                // The existing home activity, if one is recorded, is finished before a new one is
                // started, so only the new one remains.
                if (HomeActivity.home_activity != null) {
                    HomeActivity.home_activity.finish();
                }

                Intent appInfo = new Intent(UpdateCheckerActivity.this, HomeActivity.class);
                startActivity(appInfo);
                finish();
                overridePendingTransition(R.anim.fadein, R.anim.fadeout);
            } else {
                finish();
                overridePendingTransition(R.anim.fadein, R.anim.fadeout);
            }

            // The notification flag is cleared so later exits from this screen take the plain
            // finish path.
            LittlePrincessHelper.is_come_from_notification = false;
        } else {
            // Reached after a row tap; the details screen reads the static LittlePrincessHelper
            // fields set in the item click handler.
            Intent appInfo = new Intent(UpdateCheckerActivity.this, AppApkInfoActivity.class);
            startActivity(appInfo);

            overridePendingTransition(R.anim.fadein, R.anim.fadeout);
        }
    }
}
