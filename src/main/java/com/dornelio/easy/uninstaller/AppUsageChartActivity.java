/*
 * Shows a bar chart of how long each recently used, still-installed app was in use over the past
 * week, alongside a banner ad and a toolbar with a back arrow. onCreate runs setview, which either
 * reuses the shared used-apps list from LittlePrincessHelper or, when that list is empty, fills it
 * from AppUsageDatabase for the last seven days and sorts it. setview then keeps only the apps the
 * PackageManager still reports and captures their icons. It hands that list to initBarGraph, which
 * sets up the axes, legend and marker and passes at most six bars to a custom renderer. Any
 * exception during setup is caught and printed, which leaves the screen without a chart.
 */
package com.dornelio.easy.uninstaller;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.TextView;

import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.formatter.IAxisValueFormatter;
import com.github.mikephil.charting.interfaces.datasets.IBarDataSet;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.dornelio.easy.uninstaller.chart.AppUsageXAxisValueFormatter;
import com.dornelio.easy.uninstaller.chart.AppUsageXYMarkerView;
import com.dornelio.easy.uninstaller.chart.AppUsageYAxisValueFormatter;
import com.dornelio.easy.uninstaller.chart.BarChartCustomRenderer;
import com.dornelio.easy.uninstaller.classes.UsedAppsClass;
import com.dornelio.easy.uninstaller.classes.UsedAppsDateWiseClass;
import com.dornelio.easy.uninstaller.model.AppEntry;
import com.dornelio.easy.uninstaller.sqlite.AppInfoDBService;
import com.dornelio.easy.uninstaller.sqlite.AppUsageDatabase;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;

public class AppUsageChartActivity extends AppCompatActivity {
    String TAG = "AppUsageChartActivity :";
    /**
     * Static handle to the running instance, assigned in setview so other code can reach this
     * screen, and cleared again in onDestroy.
     */
    public static Activity app_usage_chart_activity = null;

    Typeface roboto_font_type, app_font_type;
    int bar_color;

    ActionBar actionBar;
    TextView txt_actionTitle;

    BarChart bar_chart;

    AdView admob_banner_view;
    AdRequest banner_adRequest;

    ArrayList<AppEntry> newEntries = new ArrayList<>();
    /**
     * After setview this points at LittlePrincessHelper.array_used_apps_global itself, so anything
     * added here changes the shared list, and later openings of this screen reuse it.
     */
    ArrayList<UsedAppsClass> array_used_apps = new ArrayList<>();
    /**
     * Holds only apps that are still installed, in the order of array_used_apps; it is the single
     * source for bar heights, labels, colours and icons.
     */
    ArrayList<UsedAppsDateWiseClass> array_usedapps_bydate = new ArrayList<>();
    UsedAppsDateWiseClass used_apps_datewise;
    int[] chartColours = null;
    ArrayList<BarEntry> array_bar_values = new ArrayList<>();
    ArrayList<String> array_bar_labels = new ArrayList<>();

    /**
     * Running sums; total_usage_seconds, summed over the listed apps, feeds the readable total
     * that setview logs.
     */
    int total_launches_count = 0, total_use_time = 0, total_usage_seconds = 0;
    String total_use_redable = "";
    int[] BAR_COLORS = null;

    int chart_label_color, axis_line_color, grid_line_color,legend_label_color;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setview();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        app_usage_chart_activity = null;
    }

    /**
     * The order of steps matters: setupActionbar needs the inflated layout and app_font_type,
     * LoadAd needs the AdView from the layout, and initBarGraph needs array_usedapps_bydate
     * already filled.
     */
    private void setview() {
        try {
            setContentView(R.layout.activity_appusage_chart);
            app_usage_chart_activity = this;
            roboto_font_type = Typeface.createFromAsset(getAssets(), LittlePrincessHelper.roboto_font_path);
            app_font_type = Typeface.createFromAsset(getAssets(), LittlePrincessHelper.app_font_path);
            bar_color=getResources().getColor(R.color.bar_color);
            chart_label_color=getResources().getColor(R.color.bar_label_color);
            axis_line_color=getResources().getColor(R.color.bar_axis_color);
            grid_line_color=getResources().getColor(R.color.bar_grid_color);
            legend_label_color=getResources().getColor(R.color.legend_label_color);
            setupActionbar();

            LoadAd();
            if (chartColours == null) {
                chartColours = getResources().getIntArray(R.array.chart_colours);
            }

            // Assigns the shared list itself, not a copy, so the emptiness check below makes the
            // database load happen only while that shared list is still empty.
            array_used_apps = LittlePrincessHelper.array_used_apps_global;

            if (array_used_apps.size() == 0)// if already initialized,don't initialize again
            {
                newEntries.clear();
                GlobalClass.init(this);

                // The range starts exactly one week before the current moment; opened on a Friday
                // at 10:00, it covers entries since the previous Friday at 10:00.
                Calendar cal = Calendar.getInstance();
                cal.add(Calendar.WEEK_OF_YEAR, -1);
                GlobalClass.rangeStart = cal.getTime();

                // Queries entries from the week-old start up to the current time in milliseconds,
                // then stores the result in GlobalClass.appEntries.
                newEntries = AppUsageDatabase.getApps(this, GlobalClass.rangeStart.getTime(), System.currentTimeMillis());
                GlobalClass.appEntries=newEntries;
                // Clears the shared list before refilling it, so no entries from a previous load
                // remain.
                array_used_apps.clear();
                if (GlobalClass.appEntries.size() > 0) {
                    // Walks the entries from last to first; an entry whose relativeLaunchesPercent
                    // is zero or below is dropped and never gets a bar.
                    for (int i = GlobalClass.appEntries.size() - 1; i >= 0; i--) {

                        int usage_percent =  GlobalClass.appEntries.get(i).relativeLaunchesPercent;
                        if (usage_percent > 0) {
                            UsedAppsClass used_apps_data = new UsedAppsClass();
                            used_apps_data.app_name = GlobalClass.appEntries.get(i).app.label;
                            used_apps_data.app_package = GlobalClass.appEntries.get(i).app.packageName;

                            used_apps_data.iconResourceId =  GlobalClass.appEntries.get(i).app.iconResourceId;
                            used_apps_data.icon_drawable =  GlobalClass.appEntries.get(i).app.getIcon();

                            used_apps_data.relativeLaunches =  GlobalClass.appEntries.get(i).relativeLaunches;
                             used_apps_data.relativeLaunchesPercent =  GlobalClass.appEntries.get(i).relativeLaunchesPercent;
                              used_apps_data.totalLaunchesReadable =  GlobalClass.appEntries.get(i).totalLaunchesReadable;
                             used_apps_data.totalLaunches =  GlobalClass.appEntries.get(i).totalLaunches;

                             used_apps_data.relativeUsage =  GlobalClass.appEntries.get(i).relativeUsage;
                              used_apps_data.relativeUsagePercent =  GlobalClass.appEntries.get(i).relativeUsagePercent;
                             used_apps_data.totalUsage =  GlobalClass.appEntries.get(i).totalUsage;
                             used_apps_data.totalUsageReadable =  GlobalClass.appEntries.get(i).totalUsageReadable;
                             used_apps_data.totalUsageSeconds =  GlobalClass.appEntries.get(i).totalUsageSeconds;

                            total_use_time = total_use_time + GlobalClass.appEntries.get(i).totalUsageSeconds;

                             // globalLaunches and globalUsage are static on AppEntry, so every
                             // copied entry carries the same overall totals.
                             used_apps_data.globalLaunches =  AppEntry.globalLaunches;
                             used_apps_data.globalUsage =  AppEntry.globalUsage;

                            used_apps_data.averageSessionLength =  GlobalClass.appEntries.get(i).averageSessionLength;
                            used_apps_data.averageSessionLengthSeconds =  GlobalClass.appEntries.get(i).averageSessionLengthSeconds;
                            total_launches_count = total_launches_count +  GlobalClass.appEntries.get(i).totalLaunches;
                            used_apps_data.launch_date =  GlobalClass.appEntries.get(i).launch_date;
                            array_used_apps.add(used_apps_data);
                        }

                    }

                    // Descending order of launches, compared as numbers
                    Collections.sort(array_used_apps, new Comparator<UsedAppsClass>() {
                        @Override
                        public int compare(UsedAppsClass obj1, UsedAppsClass obj2) {
                            return Float.compare(obj2.relativeLaunches, obj1.relativeLaunches);
                        }
                    });
                }

            }
            // With no used apps the chart is never set up, and the layout's BarChart stays empty.
            if (array_used_apps.size() > 0) {
                for (int i = 0; i < array_used_apps.size(); i++) {
                    String app_name = array_used_apps.get(i).app_name;
                    String app_package = array_used_apps.get(i).app_package;
                    String launch_date = array_used_apps.get(i).launch_date;
                    int total_sec = array_used_apps.get(i).totalUsageSeconds;
                    String total_sec_readable = array_used_apps.get(i).totalUsageReadable;
                    total_usage_seconds = total_usage_seconds + total_sec;
                    //Check App is Installed
                    if (isAppInstalled(this, app_package.trim())) {
                        // An app that is no longer installed is skipped here, so it gets no bar,
                        // label or icon, and later indices shift down by one.
                        used_apps_datewise = new UsedAppsDateWiseClass();

                        used_apps_datewise.app_name = app_name;
                        used_apps_datewise.app_package = app_package;
                        used_apps_datewise.launch_date = launch_date;
                        used_apps_datewise.total_use_sec = total_sec;
                        used_apps_datewise.total_use_readable = total_sec_readable;
                        // The icon is drawn into a bitmap, so adaptive and default icons work too.
                        used_apps_datewise.app_icon = new AppInfoDBService(this).drawable2Bitmap(getPackageManager().getApplicationIcon(app_package));
                        array_usedapps_bydate.add(used_apps_datewise);
                    }

                }
                // For example, 3725 total seconds becomes "1 hr 2 min 5 sec"; here the result is
                // only logged.
                total_use_redable=GetReadableTime(total_usage_seconds);
                Log.e("Total All Used :",total_use_redable);
                initBarGraph();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns true when getApplicationInfo resolves the package; the NameNotFoundException it
     * throws for an unknown package is the only sign of absence. setview trims the name before
     * calling.
     */
    public static boolean isAppInstalled(Context context, String packageName) {
        PackageManager pm = context.getPackageManager();
        boolean installed = false;
        try {
            pm.getApplicationInfo(packageName, 0);
            installed = true;
        } catch (PackageManager.NameNotFoundException e) {
            installed = false;
        }
        return installed;
    }

    /**
     * Builds the chart from array_usedapps_bydate. The helper calls and the BAR_COLORS allocation
     * must keep this order, because BarColours writes into an array sized from array_bar_values.
     */
    private void initBarGraph() {
        bar_chart = (BarChart) findViewById(R.id.appchart_barchart);
        array_bar_values = new ArrayList<>();
        array_bar_labels = new ArrayList<>();
        BarValues();
        BarLabels();
        BAR_COLORS = new int[array_bar_values.size()];
        BarColours();
        // Both counts equal the number of installed apps and set the visible range and the label
        // counts on both axes.
        final int xCount = array_bar_labels.size();
        final int yCount = array_bar_values.size();

        bar_chart.setDrawBarShadow(false); // background shadow for each bar
        bar_chart.setDrawValueAboveBar(true); // displays bar count on top
        bar_chart.getDescription().setEnabled(false);
        // if more than 60 entries are displayed in the chart, no values will be
        // drawn
        bar_chart.setMaxVisibleValueCount(60);
        // scaling can now only be done on x- and y-axis separately
        bar_chart.setPinchZoom(false);
        bar_chart.setDrawGridBackground(false);
        bar_chart.setHorizontalScrollBarEnabled(true);
        // Limits the x range visible at once to one slot per installed app.
        bar_chart.setVisibleXRangeMaximum(xCount);

        Legend legend = bar_chart.getLegend();
        legend.setYOffset(5f);
        legend.setPosition(Legend.LegendPosition.BELOW_CHART_CENTER);
        legend.setTextSize(14f);
        legend.setEnabled(true);
        legend.setTextColor(legend_label_color);

        // The labels are app names in the same order as the bars' x indices 0, 1, 2 and so on.
        IAxisValueFormatter xAxisFormatter = new AppUsageXAxisValueFormatter(bar_chart,array_bar_labels);
        XAxis xAxis = bar_chart.getXAxis();
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
        xAxis.setTypeface(app_font_type);
        xAxis.setDrawGridLines(false);
        xAxis.setLabelCount(xCount);
        xAxis.setValueFormatter(xAxisFormatter);
        xAxis.setTextColor(chart_label_color);
        xAxis.setAxisLineColor(axis_line_color);
        xAxis.setGridColor(grid_line_color);

        IAxisValueFormatter yAxisFormatter = new AppUsageYAxisValueFormatter();

        YAxis leftAxis = bar_chart.getAxisLeft();
        leftAxis.setTypeface(app_font_type);
        // Forcing yCount labels ties the tick spacing to the app count: with 4 apps the axis shows
        // exactly 4 evenly spaced labels from 0 to the top of the range.
        leftAxis.setLabelCount(yCount, true);
        leftAxis.setValueFormatter(yAxisFormatter);
        leftAxis.setPosition(YAxis.YAxisLabelPosition.INSIDE_CHART);
        // Leaves 15 percent headroom above the tallest bar, so the marker and the top label have
        // room.
        leftAxis.setSpaceTop(15f);
        leftAxis.setAxisMinimum(0f); // this replaces setStartAtZero(true)
        leftAxis.setTextSize(10f);
        leftAxis.setTextColor(chart_label_color);
        leftAxis.setAxisLineColor(axis_line_color);
        leftAxis.setGridColor(grid_line_color);


        YAxis rightAxis = bar_chart.getAxisRight();
        rightAxis.setDrawGridLines(false);
        rightAxis.setTypeface(app_font_type);
        // The right axis mirrors the range and formatter of the left axis but hides its labels and
        // grid.
        rightAxis.setDrawLabels(false);
        rightAxis.setLabelCount(yCount, true);
        rightAxis.setValueFormatter(yAxisFormatter);
        rightAxis.setSpaceTop(15f);
        rightAxis.setAxisMinimum(0f); // this replaces setStartAtZero(true)
        rightAxis.setTextColor(chart_label_color);
        rightAxis.setAxisLineColor(axis_line_color);
        rightAxis.setGridColor(grid_line_color);

        // marker view shown when a bar is selected
        AppUsageXYMarkerView mv = new AppUsageXYMarkerView(this, yAxisFormatter);
        // The marker needs the chart reference to position itself, and it formats values with the
        // same formatter as the y axis.
        mv.setChartView(bar_chart);
        bar_chart.setMarker(mv);

        // at most 6 bars are shown
        ArrayList<BarEntry> yVals = new ArrayList<BarEntry>();
        // With 9 installed apps only indices 0 to 5 get bars, taken from the front of the list;
        // the labels and icons still cover all 9.
        if (array_usedapps_bydate.size() > 6) {
            for (int i = 0; i < 6; i++) {
                // Bar height is total use time in seconds, and x is the list index, which lines up
                // with array_bar_labels.
                float bar_value = array_usedapps_bydate.get(i).total_use_sec;
                yVals.add(new BarEntry(i, bar_value));
            }
        } else {
            for (int i = 0; i < array_usedapps_bydate.size(); i++) {
                float bar_value = array_usedapps_bydate.get(i).total_use_sec;
                yVals.add(new BarEntry(i, bar_value));
            }
        }
        // Icons are collected in list order, the same order as the bars' x indices.
        ArrayList<Bitmap> imageList = new ArrayList<>();
        for (int i = 0; i < array_usedapps_bydate.size(); i++) {
            Bitmap bmp_icon = array_usedapps_bydate.get(i).app_icon;
            imageList.add(bmp_icon);
        }
        //create a dataset and give it a type

        BarDataSet bardataset = new BarDataSet(yVals, "App Usage Time");
        // The built-in icon and value drawing are turned off; the BarChartCustomRenderer set below
        // receives the icon list instead.
        bardataset.setDrawIcons(false);
        bardataset.setDrawValues(false);
        // Every bar gets bar_color, because BAR_COLORS holds one copy of it per app.
        bardataset.setColors(BAR_COLORS);

        ArrayList<IBarDataSet> dataSets = new ArrayList<>();
        dataSets.add(bardataset);

        BarData data = new BarData(dataSets);
        bar_chart.setData(data);
        // Called after setData so the x range is padded by half a bar width on each side and the
        // edge bars are not clipped.
        bar_chart.setFitBars(true);

        // Replaces the chart's default renderer after the data is set, so the next draw uses
        // imageList.
        BarChartCustomRenderer bar_icon_renderer = new BarChartCustomRenderer(bar_chart, bar_chart.getAnimator(), bar_chart.getViewPortHandler(), imageList, AppUsageChartActivity.this);
        bar_chart.setRenderer(bar_icon_renderer);
        // Starts the vertical grow-in animation, whose length comes from LittlePrincessHelper;
        // this also triggers the first draw.
        bar_chart.animateY(LittlePrincessHelper.chart_animation_time);

    }

    /**
     * initBarGraph reads only the size of this list, for yCount and for the length of BAR_COLORS.
     */
    private void BarValues() {
        for (int i = 0; i < array_usedapps_bydate.size(); i++) {
            float bar_value = array_usedapps_bydate.get(i).total_use_sec;
            array_bar_values.add(new BarEntry(bar_value, i));
        }
    }

    private void BarLabels() {
        for (int i = 0; i < array_usedapps_bydate.size(); i++) {
            String bar_label = array_usedapps_bydate.get(i).app_name;
            array_bar_labels.add(bar_label);
        }
    }

    /**
     * Fills every slot with the single bar_color. BAR_COLORS must already be sized to
     * array_usedapps_bydate, or an ArrayIndexOutOfBoundsException follows.
     */
    private void BarColours() {
        for (int i = 0; i < array_usedapps_bydate.size(); i++) {
            BAR_COLORS[i] = bar_color;
        }
    }

    /**
     * Splits the seconds with integer division: 3725 gives hour 1, minutes (3725-3600)/60 = 2 and
     * second 5, so the result is "1 hr 2 min 5 sec". 125 gives "2 min 5 sec", 45 gives "45 sec",
     * and 3605 keeps the zero minute as "1 hr 0 min 5 sec".
     */
    private String GetReadableTime(int totalTime) {
        String actualTime = "";
        int hour = totalTime / 3600;
        int minutes = (totalTime - hour * 3600) / 60;
        int second = totalTime - hour * 3600 - minutes * 60;

        if (hour == 0 && minutes == 0) {
            actualTime = String.valueOf(second) + " sec";
        } else if (hour == 0) {
            actualTime = String.valueOf(minutes) + " min " + String.valueOf(second) + " sec";
        } else {
            actualTime = String.valueOf(hour) + " hr " + String.valueOf(minutes) + " min " + String.valueOf(second) + " sec";
        }

        return actualTime;
    }

    /**
     * Hides the built-in title and shows the custom TextView in the app font instead; it needs
     * setContentView first, because the toolbar and the title are looked up in the layout.
     */
    private void setupActionbar() {
        Toolbar toolbar_actionbar = (Toolbar) findViewById(R.id.toolbar_actionbar);
        txt_actionTitle = (TextView) findViewById(R.id.toolbar_title);
        txt_actionTitle.setTypeface(app_font_type);
        txt_actionTitle.setText("App Usage Chart");
        setSupportActionBar(toolbar_actionbar);
        actionBar = getSupportActionBar();
        actionBar.setDisplayShowTitleEnabled(false);
        actionBar.setDisplayHomeAsUpEnabled(true);
    }

    /**
     * Inflates blank_menu and returns true so the options menu is shown.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.blank_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                BackScreen();
                break;
            default:

                break;
        }
        return super.onOptionsItemSelected(item);
    }
    /**
     * Loads a banner into the layout's AdView with a default, untargeted request.
     */
    private void LoadAd() {
        admob_banner_view = (AdView) findViewById(R.id.banner_ad);
        banner_adRequest = new AdRequest.Builder().build();
        admob_banner_view.loadAd(banner_adRequest);
    }
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        BackScreen();

    }

    /**
     * overridePendingTransition must follow finish so the fadein and fadeout pair replaces the
     * closing animation.
     */
    private void BackScreen() {
        finish();
        overridePendingTransition(R.anim.fadein, R.anim.fadeout);
    }

}
