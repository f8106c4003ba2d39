/*
 * Lists the device's installed apps and lets the user uninstall them, either one at a time or, in
 * batch mode, several at once. A background AsyncTask builds the basic list, and bindDataToList
 * hands it to InstalledAppListAdapter. A low-priority thread then fills in details and signals
 * back through onAppInfoChanged. Package add/remove broadcasts, sort choices, detail updates and
 * load retries all become messages on mHandler, so the adapter is only changed on the main thread.
 * An uninstall request sets isThere before the system uninstaller opens. onResume then compares
 * list sizes with saved copies to learn what was really removed, records those apps through
 * AppInfoDBService, and shows an interstitial ad before leaving.
 */
package com.dornelio.easy.uninstaller;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.dornelio.easy.uninstaller.adapters.AppListBaseAdapter;
import com.dornelio.easy.uninstaller.classes.AppInfo;
import com.dornelio.easy.uninstaller.sqlite.AppInfoDBService;

import java.util.List;

public class AppUninstallActivity extends AppCompatActivity implements AppManager.OnAppInfoChangedListener{
    /**
     * Message codes read by RefreshHandler.handleMessage, which switches on msg.what, so each one
     * must differ from the others declared here.
     */
    private static final int SORT_MSG_ID = 0x00100001;
    private static final int PACKAGE_ADDED_MSG_ID = 0x00100005;
    private static final int PACKAGE_REMOVED_MSG_ID = 0x00100006;
    private LinearLayout mLoadingProgressBar;
    private static final int NOTIFY_DATASET_CHANGED = 0x00100010;
    private static final int REFRESH_APP_LIST = 0x00100011;
    /**
     * Bundle key under which PakageBrodcastReceiver stores the affected package name for the
     * handler.
     */
    public static final String PACKAGE_NAME = "PackageName";

    private CheckBox mSelectAllButton;
    TextView lbl_storage_avail, mStorageTotalLabel_dash;
    private TextView lbl_mAppsSelected;
    private TextView mStorageAvailLabel;
    private TextView mStorageTotalLabel;
    private TextView mAppsSelectedLabel;
    private TextView mAppsLabel_dash;
    private TextView mAppsLabel;
    private LinearLayout mControllLinearLayout;

    private LinearLayout mLoadingErrorLayout;
    private ListView mAppListView;
    /**
     * Cached batch-mode flag. It is still false when initViews runs, so the control bar starts
     * hidden; onStart later brings it in line with the stored preference.
     */
    private boolean enableBatchUninstall;

    private String mTotalStorage;

    public final static String KEYWORDS = "uninstaller";
    private String uninstallerStr;
    private Context mContext;

    RelativeLayout rel_sort, rel_check_all, rel_uninstall;
    /**
     * Chooses where the flow goes once the interstitial closes or is skipped: true finishes this
     * screen, false opens UninstallSuccessActivity with donenumber.
     */
    boolean is_back = true;
    public BroadcastReceiver broadcastReceiver = new PakageBrodcastReceiver();

    /**
     * Kind of uninstall last requested: 0 none, 1 batch, 2 single. onResume reads it once and
     * resets it to 0.
     */
    private int isThere = 0;
    public InstalledAppListAdapter mAppListAdapter = null;
    TextView txt_selected_apps, txt_actionTitle;
    Typeface roboto_font_type, app_font_type;
    private AppInfo mCurrentAppInfo;

    /**
     * Counts consecutive null results from the list task; see onPostExecute for the cut-off.
     */
    private int mAppListingRetryTime = 0;
    private ListInstalledAppsAsyncTask listInstalledAppsAsyncTask;
    public static Activity app_uninstall_activity = null;
    ActionBar actionBar;

    /**
     * The no-argument Handler binds to the Looper of the thread that builds the activity, so every
     * message below is handled on the main thread.
     */
    private Handler mHandler = new RefreshHandler();
    InterstitialAd admob_interstitial;
    AdRequest interstial_adRequest;

    AdView admob_banner_view;
    AdRequest banner_adRequest;
    /**
     * backUpList is the selection snapshot taken before a batch uninstall; stillSelectedList is the
     * selection still present when the user returns.
     */
    private List<AppInfo> backUpList, stillSelectedList;
    private AppInfo backUpAppInfo;
    /**
     * Adapter size captured when a list item is tapped or one app is backed up for uninstall;
     * isOneUninstalled compares the current size against it.
     */
    private int oldSize;

    @Override
    protected void onStart() {
        super.onStart();
        // Acts only when the stored preference differs from the cached flag. If batch mode was on
        // and is now off, the bar is hidden, and the reverse shows it; then the cache is updated.
        if (enableBatchUninstall != StoredPreferencesValue.enableBatchUninstall(mContext)) {
            if (enableBatchUninstall) {
                mControllLinearLayout.setVisibility(View.GONE);
            } else {
                mControllLinearLayout.setVisibility(View.VISIBLE);
            }
            enableBatchUninstall = StoredPreferencesValue.enableBatchUninstall(mContext);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        Utils.log("all fragment onResume");
        // Returning from the system uninstaller may have changed both the list and free storage,
        // so labels are refreshed first.
        updateSelectedAppsCount();
        showStatus();
        switch (isThere) {
            case 1:

                // The adapter drops removed packages, which also drops them from the selection.
                // For example, with 3 snapshotted and 1 still selected, 1 < 3, so at least one app
                // went away.
                if (isBatchUninstalled()) {
                    add2HistoryList();
                }
                break;
            case 2:

                // For example, a list of 40 when the item was tapped and 39 now means the package
                // was removed, so the backed-up AppInfo is saved to history.
                if (isOneUninstalled()) {
                    AppInfoDBService dbService = new AppInfoDBService(mContext);
                    dbService.save(backUpAppInfo);
                    is_back = true;
                    ShowInterstitialAd();
                    LoadAd();
                }
                break;
        }
        // Reset so a later resume, such as after closing a dialog or another screen, does not
        // rerun the check.
        isThere = 0;
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setview();
    }

    private void setview() {
        setContentView(R.layout.activity_apps_uninstall);
        // Fonts are loaded before setUpActionBar and initViews because both apply app_font_type.
        roboto_font_type = Typeface.createFromAsset(getAssets(), LittlePrincessHelper.roboto_font_path);
        app_font_type = Typeface.createFromAsset(getAssets(), LittlePrincessHelper.app_font_path);
        AppUninstallActivity.app_uninstall_activity = this;
        mContext = AppUninstallActivity.this;

        setUpActionBar();
        LoadAd();
        initViews();
        // Must run after initViews, because the task's onPreExecute touches rel_sort, the progress
        // bar, the list view and the error layout.
        listInstalledAppsInAsyncTask();

        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("android.intent.action.PACKAGE_ADDED");
        intentFilter.addAction("android.intent.action.PACKAGE_REMOVED");
        // Package broadcasts carry a package: URI, so without this data scheme the filter would
        // match none of them.
        intentFilter.addDataScheme("package");
        registerReceiver(broadcastReceiver, intentFilter);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(broadcastReceiver);
    }

    private void initViews() {
        rel_sort = (RelativeLayout) findViewById(R.id.uninstall_rel_sort);
        rel_uninstall = (RelativeLayout) findViewById(R.id.uninstall_rel_uninstall);
        rel_check_all = (RelativeLayout) findViewById(R.id.uninstall_rel_checkall);
        txt_selected_apps = (TextView) findViewById(R.id.uninstall_txt_selected_apps);
        mAppListView = (ListView) findViewById(R.id.installed_apps_listview);

        mControllLinearLayout = (LinearLayout) findViewById(R.id.controll_linearlayout);
        mLoadingProgressBar = (LinearLayout) findViewById(R.id.loading_progress_bar);
        lbl_storage_avail = (TextView) findViewById(R.id.storage_lbl_tag);
        mStorageAvailLabel = (TextView) findViewById(R.id.storage_txt_apps_avail);
        mStorageTotalLabel_dash = (TextView) findViewById(R.id.storage_lbl_dash);
        mStorageTotalLabel = (TextView) findViewById(R.id.storage_txt_apps_total);

        lbl_mAppsSelected = (TextView) findViewById(R.id.apps_lbl_tag);
        mAppsSelectedLabel = (TextView) findViewById(R.id.apps_txt_selected);
        mAppsLabel_dash = (TextView) findViewById(R.id.apps_lbl_dash);
        mAppsLabel = (TextView) findViewById(R.id.apps_txt_total);

        mSelectAllButton = (CheckBox) findViewById(R.id.select_all_button);
        mLoadingErrorLayout = (LinearLayout) findViewById(R.id.loading_error);

        uninstallerStr = getResources().getString(R.string.uninstall_selected_apps);

        lbl_storage_avail.setTypeface(app_font_type);
        mStorageTotalLabel_dash.setTypeface(app_font_type);

        lbl_mAppsSelected.setTypeface(app_font_type);
        mAppsLabel_dash.setTypeface(app_font_type);

        mStorageAvailLabel.setTypeface(app_font_type);
        mStorageTotalLabel.setTypeface(app_font_type);

        mAppsLabel.setTypeface(app_font_type);
        mAppsSelectedLabel.setTypeface(app_font_type);
        txt_selected_apps.setTypeface(app_font_type);

        if (!enableBatchUninstall) {
            mControllLinearLayout.setVisibility(View.GONE);
        }
        rel_sort.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                sortAppList();
            }
        });
        mSelectAllButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                checkAll();
            }
        });
        // The selection is snapshotted before uninstall requests are sent, because onResume
        // compares against this snapshot.
        rel_uninstall.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                backUpSelectedAppInfo();
                uninstallSelectedApps();
                updateSelectedAppsCount();
            }
        });
        mAppListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position,
                                    long id) {

                AppInfo appInfo = (AppInfo) mAppListAdapter.getItem(position);
                // Size is captured before anything can be removed, as the baseline for
                // isOneUninstalled.
                oldSize = mAppListAdapter.getCount();
                // In batch mode a tap only toggles selection; otherwise it starts an uninstall
                // straight away.
                if (enableBatchUninstall) {
                    appInfo.setSelected(!appInfo.isSelected());
                    mAppListAdapter.notifyDataSetChanged();
                    updateSelectedAppsCount();
                } else {
                    backUpOneAppInfo(position);
                    uninstallPackage(appInfo, true);
                }
            }

        });
        mAppListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

            @Override
            public boolean onItemLongClick(AdapterView<?> adapterView, View view,
                                           final int position, long id) {

                // Kept in a field so the dialog callback can read it after this method returns.
                mCurrentAppInfo = (AppInfo) mAppListAdapter.getItem(position);
                AlertDialog.Builder builder = new AlertDialog.Builder(
                        mContext);
                Drawable d = mCurrentAppInfo.getIcon();
                int size = getResources().getDimensionPixelSize(R.dimen.app_manager_dialog_icon_size);
                builder.setIcon(Utils.resizeDrawable(d, size, size));
                builder.setTitle(mCurrentAppInfo.getAppNameWithVersion());
                int resId = R.array.long_click_item_list;
                builder.setItems(resId, new DialogInterface.OnClickListener() {

                    public void onClick(DialogInterface dialog, int which) {

                        if (mCurrentAppInfo != null) {
                            // Indexes follow the entries of R.array.long_click_item_list: 0
                            // uninstall, 1 launch, 2 app info, 3 share, 4 open the market page.
                            switch (which) {
                                case 0:
                                    backUpOneAppInfo(position);
                                    uninstallPackage(mCurrentAppInfo, true);
                                    break;
                                case 1:
                                    AppManager.launchApp(mContext,
                                            mCurrentAppInfo.getPackageName());
                                    break;
                                case 2:
                                    Utils.showApplicationInfo(mContext,
                                            mCurrentAppInfo.getPackageName());
                                    break;
                                case 3:
                                    Utils.shareApp(
                                            mContext,
                                            mCurrentAppInfo
                                                    .getAppNameWithVersion(),
                                            mContext.getString(
                                                    R.string.share_app_msg,
                                                    mCurrentAppInfo.getAppName()),
                                            mCurrentAppInfo.getPackageName());
                                    break;
                                case 4:
                                    Utils.gotoMarket(mContext,
                                            mCurrentAppInfo.getPackageName());
                                    break;
                            }
                        }
                    }
                });
                builder.create().show();
                return true;
            }
        });
    }

    private void backUpOneAppInfo(int position) {
        backUpAppInfo = (AppInfo) mAppListAdapter.getItem(position);
        oldSize = mAppListAdapter.getCount();
    }

    /**
     * Hands the package name to Utils.uninstallPackage, then sets isThere to 2 so the next
     * onResume checks for a single removal.
     */
    void uninstallPackage(AppInfo appInfo, boolean check) {
        Utils.uninstallPackage(
                mContext, appInfo.getPackageName());
        isThere = 2;
    }

    /**
     * Requires an adapter; without one, backUpList keeps its previous value.
     */
    private void backUpSelectedAppInfo() {
        if (mAppListAdapter != null)
            backUpList = mAppListAdapter.getSelectedAppInfos();
    }

    /**
     * Walks every adapter item and sends one uninstall request per selected app.
     * total_apps_uninstall keeps growing across batches until UnInstallSuccessScreen resets it.
     * With nothing selected, a toast is shown and isThere stays unchanged.
     */
    private void uninstallSelectedApps() {

        int count = 0;
        if (mAppListAdapter != null) {
            int N = mAppListAdapter.getCount();
            for (int i = 0; i < N; i++) {
                AppInfo appInfo = (AppInfo) mAppListAdapter.getItem(i);
                if (appInfo.isSelected()) {
                    Utils.uninstallPackage(mContext, appInfo.getPackageName());
                    isThere = 1;
                    count++;
                    total_apps_uninstall++;
                }
            }
            if (count == 0) {
                String toast_message = getResources().getString(R.string.no_app_selected);
                LittlePrincessClass.ShowToast(AppUninstallActivity.this, toast_message);
            }
        }
    }

    /**
     * Removes from the snapshot every app that is still selected, so only apps that left the list
     * remain, and saves each of them. For example, snapshot [A, B, C] with B still selected saves
     * A and C. List.remove relies on AppInfo.equals.
     */
    private void add2HistoryList() {

        try {
            AppInfoDBService dbService = new AppInfoDBService(mContext);
            stillSelectedList = mAppListAdapter.getSelectedAppInfos();
            if (stillSelectedList.size() != 0)
                for (AppInfo ai : stillSelectedList)
                    backUpList.remove(ai);
            if (backUpList != null) {
                if (backUpList.size() != 0) {
                    for (AppInfo appInfo : backUpList) {
                        dbService.save(appInfo);
                    }

                    if (mContext != null) {
                        if (backUpList.size() > 1) {
                        }

                        // Passes the number of apps this batch really removed to the success screen.
                        donenumber = backUpList.size();
                        is_back = false;
                        ShowInterstitialAd();
                        LoadAd();
                        Log.e("Uninstall :", "Uninstall Apps : " + total_apps_uninstall);
                    }
                    // Cleared so the same apps are not saved again on a later resume.
                    backUpList = null;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void listInstalledAppsInAsyncTask() {
        // A cancelled AsyncTask gets onCancelled instead of onPostExecute, so only the newest task
        // binds its list.
        if (listInstalledAppsAsyncTask != null) {
            listInstalledAppsAsyncTask.cancel(true);
        }
        listInstalledAppsAsyncTask = new ListInstalledAppsAsyncTask();
        listInstalledAppsAsyncTask
                .executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    @Override
    public void onAppInfoChanged() {
        // This activity is passed as the listener to AppManager, whose callbacks may arrive on the
        // detail thread, so the update is posted to the main-thread handler.
        mHandler.obtainMessage(NOTIFY_DATASET_CHANGED).sendToTarget();
    }
    
    private void refreshAppList() {
        listInstalledAppsInAsyncTask();
    }

    public void bindDataToList(List<AppInfo> appList) {
        // A new adapter is built on every load, so earlier selections are not carried over.
        mAppListAdapter = new InstalledAppListAdapter(mContext, appList, R.layout.uninstall_list_item);
        mAppListView.setAdapter(mAppListAdapter);
        // Applies the sort type saved by the SORT_MSG_ID handler.
        mAppListAdapter.sort(StoredPreferencesValue.getDefaultSortType(mContext));
        showStatus();
        // Load the full app details in a background thread
        loadAppListDetailsInThread(appList);
    }

    public void loadAppListDetailsInThread(final List<AppInfo> list) {
        // The runnable works on whatever adapter the mAppListAdapter field holds when it runs.
        // Minimum priority keeps it from competing with the UI thread.
        Thread t = new Thread(new ApplistDetailThreadRunnable());
        t.setPriority(Thread.MIN_PRIORITY);
        t.start();
    }

    public void showStatus() {
        if (mAppListAdapter != null) {
            // Storage figures are read fresh on each call, so the labels track space freed by
            // uninstalls.
            mStorageAvailLabel.setText(Utils.formatSize(Utils.getAvailPhoneStorageSize()));
            mTotalStorage = Utils.formatSize(Utils.getTotalPhoneStorageSize());
            mStorageTotalLabel.setText(mTotalStorage);
            mAppsLabel.setText("" + mAppListAdapter.getCount());
        }
    }

    private void sortAppList() {
        // -1 tells the single-choice dialog to preselect no item when no list has loaded yet.
        int crrentSortType = -1;
        if (mAppListAdapter != null) {
            crrentSortType = mAppListAdapter.getCurrentSortType();
        }

        new AlertDialog.Builder(mContext)
                .setSingleChoiceItems(R.array.sort_list, crrentSortType,
                        new SortDialogItemClickListener()).show();
    }

    private void checkAll() {
        // Reads the stored preference directly rather than the cached enableBatchUninstall field.
        if (StoredPreferencesValue.enableBatchUninstall(mContext)) {
            toggleAllSelect();
        } else {
            new AlertDialog.Builder(mContext)
                    .setTitle(R.string.menu_check_or_uncheck_all)
                    .setMessage(R.string.cannot_check_all_msg)
                    .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    }
                    ).show();
        }
    }

    private void toggleAllSelect() {
        if (mAppListAdapter != null) {
            // The checkbox's new checked state is copied to every item, so one tap selects all or
            // clears all.
            boolean selected = mSelectAllButton.isChecked();
            int n = mAppListAdapter.getCount();
            for (int i = 0; i < n; i++) {
                ((AppInfo) mAppListAdapter.getItem(i)).setSelected(selected);
            }
            mAppListAdapter.notifyDataSetChanged();
            updateSelectedAppsCount();
        }
    }

    private void updateSelectedAppsCount() {
        if (mAppListAdapter != null) {
            int selsecNumber = mAppListAdapter.getSelectedAppsCount();
            mAppsSelectedLabel.setText("" + selsecNumber);
            // For example, with 3 selected the button text becomes uninstallerStr followed by
            // "(3)"; with 0 it is the plain string.
            if (selsecNumber == 0) {
                txt_selected_apps.setText(uninstallerStr);
                mAppsSelectedLabel.setText("0");
            } else
                txt_selected_apps.setText(uninstallerStr + "(" + selsecNumber + ")");

            // This sets the view's selected state, not its checked state. An empty list with none
            // selected counts as all selected.
            if (selsecNumber == mAppListAdapter.getCount()) {
                mSelectAllButton.setSelected(true);
            } else {
                mSelectAllButton.setSelected(false);
            }
        }
    }

    private boolean isBatchUninstalled() {
        // Expects backUpList to have been filled by backUpSelectedAppInfo before the batch
        // uninstall.
        return mAppListAdapter.getSelectedAppsCount() < backUpList.size();
    }

    private boolean isOneUninstalled() {
        return mAppListAdapter.getCount() < oldSize;
    }

    private void setUpActionBar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar_actionbar);
        txt_actionTitle = (TextView) findViewById(R.id.toolbar_title);
        txt_actionTitle.setTypeface(app_font_type);
        txt_actionTitle.setText("All Apps");
        setSupportActionBar(toolbar);
        actionBar = getSupportActionBar();
        // The built-in title is hidden because txt_actionTitle shows it instead. The up arrow is
        // handled as android.R.id.home in onOptionsItemSelected.
        actionBar.setDisplayShowTitleEnabled(false);
        actionBar.setDisplayHomeAsUpEnabled(true);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
// Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.blank_menu, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                BackScreen();
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Loads the banner and a new interstitial on every call. It is called again after an ad is
     * shown, so a fresh interstitial is ready next time. Any exception is only printed.
     */
    private void LoadAd() {

        try {
            admob_banner_view = (AdView) findViewById(R.id.banner_ad);
            banner_adRequest = new AdRequest.Builder().build();
            admob_banner_view.loadAd(banner_adRequest);

            admob_interstitial = new InterstitialAd(AppUninstallActivity.this);
            admob_interstitial.setAdUnitId(LittlePrincessHelper.admob_interstial_ad_unit);
            interstial_adRequest = new AdRequest.Builder().build();
            admob_interstitial.loadAd(interstial_adRequest);

            admob_interstitial.setAdListener(new AdListener() {
                @Override
                public void onAdLoaded() {
                }

                @Override
                public void onAdFailedToLoad(int i) {
                }

                @Override
                public void onAdClosed() {
                    super.onAdClosed();
                    if (is_back)
                        BackScreen();
                    else
                        UnInstallSuccessScreen(donenumber);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onBackPressed() {
        // No super call: the ad's close or BackScreen finishes the activity.
        is_back = true;
        ShowInterstitialAd();
    }

    /**
     * Navigation always goes ahead: a loaded ad defers it to onAdClosed, and a missing or unloaded
     * ad triggers it at once.
     */
    private void ShowInterstitialAd() {
        if (admob_interstitial != null) {
            if (admob_interstitial.isLoaded()) {
                admob_interstitial.show();
            } else {
                if (is_back)
                    BackScreen();
                else
                    UnInstallSuccessScreen(donenumber);
            }
        } else {
            if (is_back)
                BackScreen();
            else
                UnInstallSuccessScreen(donenumber);
        }
    }

    /**
     * Finishes with a fade in place of the default transition.
     */
    private void BackScreen() {
        finish();
        overridePendingTransition(R.anim.fadein, R.anim.fadeout);
    }

    /**
     * Passes the count as the "appNum" extra, then resets the running total for the next batch.
     */
    private void UnInstallSuccessScreen(int number) {
        Intent intent = new Intent(this, UninstallSuccessActivity.class);
        intent.putExtra("appNum", number);
        startActivity(intent);

        overridePendingTransition(R.anim.fadein, R.anim.fadeout);
        total_apps_uninstall = 0;
    }

    class SortDialogItemClickListener implements DialogInterface.OnClickListener {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            Message msg = mHandler.obtainMessage(SORT_MSG_ID);
            Bundle bundle = new Bundle();
            bundle.putInt("SORT_TYPE", which);
            msg.setData(bundle);
            msg.sendToTarget();
            dialog.dismiss();
        }
    }

    class PakageBrodcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The package name is the scheme-specific part of the package: URI. Both cases forward
            // it to mHandler, so the adapter is updated in the handler rather than here.
            if (intent.getAction().equals("android.intent.action.PACKAGE_ADDED")) {
                String packageName = intent.getData().getEncodedSchemeSpecificPart();
                Message msg = mHandler.obtainMessage(PACKAGE_ADDED_MSG_ID);
                Bundle bundle = new Bundle();
                bundle.putString(PACKAGE_NAME, packageName);
                msg.setData(bundle);
                msg.sendToTarget();
            } else if (intent.getAction().equals("android.intent.action.PACKAGE_REMOVED")) {
                String packageName = intent.getData().getEncodedSchemeSpecificPart();
                Message msg = mHandler.obtainMessage(PACKAGE_REMOVED_MSG_ID);
                Bundle bundle = new Bundle();
                bundle.putString(PACKAGE_NAME, packageName);
                msg.setData(bundle);
                msg.sendToTarget();
            }
        }
    }

    class RefreshHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case SORT_MSG_ID:
                    int sortType = msg.getData().getInt("SORT_TYPE");

                    // Persisted so the next list load in bindDataToList uses the same order.
                    StoredPreferencesValue.setDefaultSortType(mContext, sortType);
                    if (mAppListAdapter != null) {
                        mAppListAdapter.sort(sortType);
                    }
                    break;
                case PACKAGE_ADDED_MSG_ID:
                    if (mAppListAdapter != null) {
                        try {
                            // Builds a complete AppInfo including permissions. If the package is
                            // gone again before this runs, NameNotFoundException is caught and the
                            // list is left unchanged.
                            AppInfo appInfo = AppManager.createAppInfoCompletely(mContext,
                                    mContext.getPackageManager().getPackageInfo(msg.getData().getString(PACKAGE_NAME),
                                            PackageManager.GET_PERMISSIONS), AppUninstallActivity.this);
                            if (appInfo != null) {
                                mAppListAdapter.add(appInfo);
                                showStatus();
                            }
                        } catch (PackageManager.NameNotFoundException e) {
                            e.printStackTrace();
                        }
                    }
                    break;
                case PACKAGE_REMOVED_MSG_ID:
                    String packageName = msg.getData().getString(PACKAGE_NAME);
                    if (mAppListAdapter != null) {
                        // Removal here is what later makes isOneUninstalled and isBatchUninstalled
                        // report true.
                        mAppListAdapter.remove(packageName);
                        showStatus();
                    }
                    break;
                case NOTIFY_DATASET_CHANGED:
                    if (mAppListAdapter != null) {
                        // The size sorts depend on details loaded later, so re-sort
                        if (mAppListAdapter.getCurrentSortType() == AppListBaseAdapter.SORT_BY_SIZE_ASC || mAppListAdapter.getCurrentSortType() == AppListBaseAdapter.SORT_BY_SIZE_DESC) {
                            mAppListAdapter.sort();
                        }
                        mAppListAdapter.notifyDataSetChanged();
                    }

                    break;
                case REFRESH_APP_LIST:
                    refreshAppList();
                    break;
            }
        }
    }

    class ApplistDetailThreadRunnable implements Runnable {
        @Override
        public void run() {
            // The adapter is read when the thread runs. AppManager reports progress back through
            // onAppInfoChanged.
            AppManager.loadAppListInfoCompletely(mContext, mAppListAdapter, AppUninstallActivity.this);
        }
    }

    class ListInstalledAppsAsyncTask extends AsyncTask<Void, Void, List<AppInfo>> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Sorting is disabled while the list is loading and enabled again in onPostExecute.
            rel_sort.setEnabled(false);
            mLoadingProgressBar.setVisibility(View.VISIBLE);
            mAppListView.setVisibility(View.GONE);
            mLoadingErrorLayout.setVisibility(View.GONE);
        }

        @Override
        protected List<AppInfo> doInBackground(Void... params) {
            // Runs on the thread pool; a null result triggers a retry below.
            return AppManager.getInstalledAppList(mContext);
        }

        @Override
        protected void onPostExecute(List<AppInfo> appList) {
            super.onPostExecute(appList);
            if (appList != null) {
                bindDataToList(appList);
                mAppListView.setVisibility(View.VISIBLE);
            }
            mLoadingProgressBar.setVisibility(View.GONE);
            rel_sort.setEnabled(true);
            if (appList == null) {
                // The counter counts up on each null and is never reset on success. The first six
                // nulls each post REFRESH_APP_LIST, and the seventh shows the error layout.
                if (mAppListingRetryTime > 5) {
                    mLoadingErrorLayout.setVisibility(View.VISIBLE);
                } else {
                    mAppListingRetryTime++;
                    mHandler.obtainMessage(REFRESH_APP_LIST).sendToTarget();
                }
            }
        }
    }

    /**
     * Number of uninstall requests sent since the success screen was last shown.
     */
    int total_apps_uninstall = 0;
    /**
     * Starts at 1 and is overwritten with the batch's removed count when add2HistoryList records it.
     */
    int donenumber = 1;
}
