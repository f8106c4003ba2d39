/*
 * Shows the details of the app chosen on the update checker (put into LittlePrincessHelper by
 * UpdateCheckerActivity) and opens its store page.
 */
package com.dornelio.easy.uninstaller;

import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * Every value comes from static fields of LittlePrincessHelper, so those must be set before this
 * screen starts; nothing is read from the intent.
 */
public class AppApkInfoActivity extends AppCompatActivity {

    Typeface app_font_type;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_apk_info);
        // Loaded once and reused by SetText and the store button.
        app_font_type = Typeface.createFromAsset(getAssets(), LittlePrincessHelper.app_font_path);

        setSupportActionBar((Toolbar) findViewById(R.id.toolbar_actionbar));
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        // Shows the up arrow, whose click arrives in onOptionsItemSelected as android.R.id.home.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        SetText(R.id.toolbar_title, "App Details");

        SetText(R.id.apkinfo_txt_name, LittlePrincessHelper.app_name);
        SetText(R.id.apkinfo_txt_package, "Package : " + LittlePrincessHelper.app_package);
        SetText(R.id.apkinfo_txt_version, "Version : " + LittlePrincessHelper.app_version);
        SetText(R.id.apkinfo_txt_install, "Installed : " + LittlePrincessHelper.install_time);
        SetText(R.id.apkinfo_txt_update, "Last Update : " + LittlePrincessHelper.last_update_time);
        SetText(R.id.apkinfo_txt_sdk, "Target SDK : " + LittlePrincessHelper.target_sdk_version);
        SetText(R.id.apkinfo_txt_path, "Path : " + LittlePrincessHelper.app_path);
        // A null permission list shows "-". Otherwise each permission goes on its own line, so two
        // permissions A and B give "Permissions :\nA\nB".
        SetText(R.id.apkinfo_txt_permissions, "Permissions :\n" + (LittlePrincessHelper.require_permissions == null
                ? "-" : TextUtils.join("\n", LittlePrincessHelper.require_permissions)));

        ImageView img_icon = (ImageView) findViewById(R.id.apkinfo_img_icon);
        // The icon comes from the first source that is set: a ready bitmap, then encoded bytes
        // decoded here, then the bundled default drawable.
        if (LittlePrincessHelper.icon_bitmap != null) {
            img_icon.setImageBitmap(LittlePrincessHelper.icon_bitmap);
        } else if (LittlePrincessHelper.icon_byte != null) {
            img_icon.setImageBitmap(BitmapFactory.decodeByteArray(LittlePrincessHelper.icon_byte, 0, LittlePrincessHelper.icon_byte.length));
        } else {
            img_icon.setImageResource(R.drawable.ic_commen);
        }

        Button btn_store = (Button) findViewById(R.id.apkinfo_btn_store);
        btn_store.setTypeface(app_font_type);
        btn_store.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the store page for the package shown on this screen.
                LittlePrincessClass.GoToApp(AppApkInfoActivity.this, LittlePrincessHelper.app_package);
            }
        });
    }

    /**
     * Finds the view by id and applies the app font before the text. The id must name a TextView
     * in activity_apk_info, or the cast fails.
     */
    private void SetText(int id, String text) {
        TextView textView = (TextView) findViewById(id);
        textView.setTypeface(app_font_type);
        textView.setText(text);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // Closes with the fade transition; the call still goes on to the superclass
            // afterwards.
            BackScreen();
        }
        return super.onOptionsItemSelected(item);
    }

    private void BackScreen() {
        finish();
        // Must come after finish to replace the default closing animation.
        overridePendingTransition(R.anim.fadein, R.anim.fadeout);
    }
}
