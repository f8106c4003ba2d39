/*
 * Shows one row per app in a NotUsedAppsClass list, with the app's name, a line about how many
 * days ago it was last used, its icon and an uninstall button. getView binds each row through a
 * ViewHolder cached in the view's tag and turns the entry's days count into text. The uninstall
 * button opens a confirmation dialog that passes the trimmed package name to
 * Utils.uninstallPackage. The caller's list is kept by reference and read again by getCount,
 * getItem and the click handler.
 */
package com.dornelio.easy.uninstaller.adapters;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dornelio.easy.uninstaller.LittlePrincessHelper;
import com.dornelio.easy.uninstaller.R;
import com.dornelio.easy.uninstaller.Utils;
import com.dornelio.easy.uninstaller.classes.NotUsedAppsClass;

import java.util.ArrayList;

public class NotUsedAppsAdapter extends BaseAdapter {

    /**
     * Used for inflation, asset loading and as the owner of the confirmation dialog.
     */
    Context mContext;
    LayoutInflater mInflater;
    Typeface font_type;

    /**
     * The initializer's empty list is replaced by the constructor argument; a null argument makes
     * getCount throw.
     */
    ArrayList<NotUsedAppsClass> array_all_apps = new ArrayList<NotUsedAppsClass>();
    /**
     * Holds only the row bound last; the uninstall handler reads the list by position instead.
     */
    NotUsedAppsClass all_apps_data;

    Dialog conform_dialog;
    Button conform_dialog_btn_yes;
    Button conform_dialog_btn_no;
    TextView conform_dialog_txt_header;
    TextView conform_dialog_txt_message;
    String conform_dialog_header;
    String conform_dialog_message;


    int[] chartColours = null;

    public NotUsedAppsAdapter(Context ctx, ArrayList<NotUsedAppsClass> arrayData)
    {
        // Any failure is printed and swallowed, so fields after the failing step stay null and
        // later getView calls fail inside their own catch.
        try
        {
            mContext = ctx;
            array_all_apps = arrayData;

            font_type = Typeface.createFromAsset(ctx.getAssets(), LittlePrincessHelper.app_font_path);

            if (chartColours == null) {
                chartColours = mContext.getResources().getIntArray(R.array.chart_colours);
            }

            mInflater = (LayoutInflater) mContext
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    @Override
    public int getCount() {
        return array_all_apps.size();
    }

    @Override
    public NotUsedAppsClass getItem(int index) {
        return array_all_apps.get(index);
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0.
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        try {
            ViewHolder holder;
            if (convertView == null)
            {
                holder = new ViewHolder();

                // This row layout is looked up with the appusage_row ids below; any id it lacks
                // gives a null holder field, and the first setter on that field throws into the
                // catch.
                convertView = mInflater.inflate(R.layout.notusedapps_row,	null);

                holder.rel_main_layout = (RelativeLayout)convertView.findViewById(R.id.appusage_row_rel_main);
                holder.img_app_icon = (ImageView) convertView.findViewById(R.id.appusage_row_img_icon);
                holder.txt_app_name = (TextView) convertView.findViewById(R.id.appusage_row_txt_appname);
                holder.txt_app_usage = (TextView) convertView.findViewById(R.id.appusage_row_txt_appusage);
                holder.btn_uninstall = (Button)convertView.findViewById(R.id.appusage_btn_uninstall);

                convertView.setTag(holder);
            }
            else
            {
                holder = (ViewHolder) convertView.getTag();
            }

            // A recycled view reaches here with its holder from the tag, so only new rows pay for
            // the lookups.
            all_apps_data = getItem(position);

            String app_name = all_apps_data.app_name.trim();

            String app_usage_time;

            // The cutoff is strict: 151 days gives the long-time text, and 150 gives "Last Use
            // before 150 Days".
            if(all_apps_data.days > 150)
            {
                app_usage_time = "Not Used from long Time";
            }
            else
            {
                app_usage_time = "Last Use before "+String.valueOf(all_apps_data.days)+" Days";
            }


            // The else branch below matters for recycled rows: without it, a row whose app has no
            // icon would keep the icon of the app shown there before.
            Drawable icon_drawable = all_apps_data.app_icon;

            holder.txt_app_name.setTypeface(font_type);
            holder.txt_app_usage.setTypeface(font_type);
            holder.btn_uninstall.setTypeface(font_type);

            holder.txt_app_name.setText(app_name);
            holder.txt_app_usage.setText(app_usage_time);

            if(icon_drawable != null)
            {
                holder.img_app_icon.setImageDrawable(icon_drawable);
            }
            else
            {
                holder.img_app_icon.setImageResource(R.mipmap.ic_launcher);
            }



            // Each bind replaces the previous listener, so a recycled button acts on the position
            // bound last, and the entry is looked up at click time.
            holder.btn_uninstall.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    String app_name = array_all_apps.get(position).app_name.trim();
                    String pakage_name = array_all_apps.get(position).app_package.trim();
                    ConformUninstallDialog(app_name, pakage_name);
                }
            });


            holder.rel_main_layout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view)
                {
                }
            });
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

        return convertView;
    }



    /**
     * Creates a new dialog on every call and overwrites the dialog fields; both buttons dismiss
     * whatever dialog conform_dialog refers to when they are clicked.
     */
    private void ConformUninstallDialog(String app_name, final String pakage)
    {
        conform_dialog = new Dialog(mContext , R.style.TransparentBackground);
        conform_dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        conform_dialog.setContentView(R.layout.dialog_conform);
        conform_dialog_btn_yes = (Button)conform_dialog.findViewById(R.id.dialog_conform_btn_yes);
        conform_dialog_btn_no = (Button)conform_dialog.findViewById(R.id.dialog_conform_btn_no);
        conform_dialog_txt_header = (TextView)conform_dialog.findViewById(R.id.dialog_conform_txt_header);
        conform_dialog_txt_message = (TextView)conform_dialog.findViewById(R.id.dialog_conform_txt_message);

        // A local typeface hides the field and is loaded from assets again per dialog.
        Typeface font_type = Typeface.createFromAsset(mContext.getAssets(), LittlePrincessHelper.app_font_path);

        conform_dialog_btn_yes.setTypeface(font_type);
        conform_dialog_btn_no.setTypeface(font_type);
        conform_dialog_txt_header.setTypeface(font_type);
        conform_dialog_txt_message.setTypeface(font_type);

        conform_dialog_header = "Uninstall";
        conform_dialog_message = "Are you sure you want to uninstall " + app_name + "?";

        conform_dialog_txt_header.setText(conform_dialog_header);
        conform_dialog_txt_message.setText(conform_dialog_message);

        conform_dialog_btn_yes.setText("Uninstall");
        conform_dialog_btn_no.setText("Cancel");

        conform_dialog_btn_yes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                // Uninstall is requested first and the dialog is dismissed afterwards.
                Utils.uninstallPackage(mContext , pakage);
                conform_dialog.dismiss();
            }
        });

        conform_dialog_btn_no.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                conform_dialog.dismiss();
            }
        });

        conform_dialog.show();
    }

    /**
     * Caches the row's views in the row's tag, so recycled rows skip findViewById.
     */
    public class ViewHolder
    {
        RelativeLayout rel_main_layout;
        ImageView img_app_icon;
        TextView txt_app_name;
        TextView txt_app_usage;
        Button btn_uninstall;
    }
}
