/*
 * Binds each AppInfo held by the base adapter to a list row inflated from a layout id the caller
 * passes in. Each row gets the app's title with version, formatted size, first-install time, icon
 * and selection state. All text uses one font, loaded from assets once in the constructor. A
 * stored preference decides on every bind whether the selection checkbox and bar are shown. Two
 * helpers scan every item through getCount and getItem to count or collect the selected entries.
 */
package com.dornelio.easy.uninstaller;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dornelio.easy.uninstaller.adapters.AppListBaseAdapter;
import com.dornelio.easy.uninstaller.classes.AppInfo;

import java.util.ArrayList;
import java.util.List;

public class InstalledAppListAdapter extends AppListBaseAdapter {
    private LayoutInflater mInflater = null;
    private Context mContext;
    private int mId;
    Typeface app_font_type;

    /**
     * The typeface is built once per adapter rather than once per row; id must be a layout
     * resource containing every view looked up in getView.
     */
    public InstalledAppListAdapter(final Context context, final List<AppInfo> appList, int id) {
        super(context, appList);
        mContext = context;
        mId = id;
        app_font_type = Typeface.createFromAsset(mContext.getAssets(), LittlePrincessHelper.app_font_path);
        mInflater = (LayoutInflater) context.
                getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public View getView(int position, View convertView, final ViewGroup parent) {
        // A recycled row is reused as is; a new one is inflated only when the list passes none.
        if (convertView == null) {
            convertView = mInflater.inflate(mId, null);
        }

        final AppInfo appInfo = (AppInfo) super.getItem(position);
        // A null item at this position makes getView return null instead of a row.
        if (appInfo == null) {
            convertView = null;
        } else {

            LinearLayout lin_selected_bar = (LinearLayout) convertView
                    .findViewById(R.id.app_selected_bar);

            ImageView img_app_icon = (ImageView) convertView
                    .findViewById(R.id.app_icon);
            CheckBox chk_select = (CheckBox) convertView
                    .findViewById(R.id.app_select);

            TextView txt_app_title = (TextView) convertView
                    .findViewById(R.id.app_title);
            TextView txt_app_size = (TextView) convertView
                    .findViewById(R.id.app_size);
            TextView txt_last_modified = (TextView) convertView
                    .findViewById(R.id.app_last_modified);

            txt_app_title.setTypeface(app_font_type);
            txt_app_size.setTypeface(app_font_type);
            txt_last_modified.setTypeface(app_font_type);

            txt_app_title.setText(appInfo.getAppNameWithVersion());
            txt_app_size.setText(appInfo.getFormattedAppSize());
            txt_last_modified.setText(appInfo.getFormattedFirstInstalledTime());

            img_app_icon.setImageDrawable(appInfo.getIcon());

            chk_select.setChecked(appInfo.isSelected());
            // INVISIBLE rather than GONE keeps the bar's space, so rows keep the same layout
            // whether or not they are selected.
            lin_selected_bar.setVisibility(appInfo.isSelected() ? View.VISIBLE : View.INVISIBLE);

            /*Show selection controls only when batch uninstall is enabled*/

            if (StoredPreferencesValue.enableBatchUninstall(mContext)) {
                chk_select.setVisibility(View.VISIBLE);
                txt_app_size.setPadding(0, 0, 0, 0);
            } else {
                // With batch uninstall off, the checkbox is removed and the bar is hidden even for
                // items marked selected. The size text gets 20 pixels of right padding in place of
                // the missing checkbox.
                chk_select.setSelected(false);
                chk_select.setVisibility(View.GONE);
                lin_selected_bar.setVisibility(View.INVISIBLE);
                txt_app_size.setPadding(0, 0, 20, 0);
            }
        }
        return convertView;
    }

    /**
     * Walks all getCount items and counts those whose isSelected is true. Every item must be
     * non-null here, because isSelected is called on each one without a check.
     */
    public int getSelectedAppsCount() {
        int n = 0;
        int N = getCount();
        for (int i = 0; i < N; i++) {
            AppInfo appInfo = (AppInfo) getItem(i);
            if (appInfo.isSelected()) {
                n++;
            }
        }
        return n;
    }

    /**
     * Returns a new list in adapter order, or an empty list when nothing is selected. It uses the
     * same full scan as getSelectedAppsCount, so both agree on the same data.
     */
    public List<AppInfo> getSelectedAppInfos() {
        List<AppInfo> selectedInfos = new ArrayList<AppInfo>();
        int N = getCount();

        for (int i = 0; i < N; i++) {
            AppInfo appInfo = (AppInfo) getItem(i);
            if (appInfo.isSelected()) {
                selectedInfos.add(appInfo);
            }
        }

        return selectedInfos;
    }
}
