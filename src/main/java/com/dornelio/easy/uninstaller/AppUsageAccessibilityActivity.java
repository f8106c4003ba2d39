/*
 * Full-screen prompt asking the user to grant usage access. The check treats an empty list from
 * UStats.getUsageStatsList as access off: Enable is shown and the other button reads "Skip". Any
 * entries count as access on: Enable is hidden and the button reads "Next". The result is stored
 * in preferences under "appusage_service" when the screen opens and again after returning from
 * settings. Enable opens the system usage-access settings, and Skip or Next goes on to
 * NotUsedAppsActivity.
 */
package com.dornelio.easy.uninstaller;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

public class AppUsageAccessibilityActivity extends Activity
{
    String TAG = "AppUsageAccessibilityActivity :";

    TextView txt_header;
    TextView txt_message;
    Button btn_skip;
    Button btn_enable;

    /**
     * Request code for the settings screen, checked in onActivityResult.
     */
    int accessability_pick = 1;
    /**
     * Latest access check result, stored with StoredPreferencesValue each time it is computed.
     */
    boolean appusage_service_onoff = false;

    Typeface roboto_font_type;
    Typeface app_font_type;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        // Window features must be requested before any content is set, so this comes before
        // super.onCreate and setview.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        super.onCreate(savedInstanceState);
        setview();
    }

    private void setview()
    {
        setContentView(R.layout.activity_accessibility_service);

        roboto_font_type = Typeface.createFromAsset(getAssets(), LittlePrincessHelper.roboto_font_path);
        app_font_type = Typeface.createFromAsset(getAssets(), LittlePrincessHelper.app_font_path);

        txt_header = (TextView) findViewById(R.id.accessibility_txt_header);
        txt_message = (TextView) findViewById(R.id.accessibility_txt_message);

        txt_header.setTypeface(app_font_type);
        txt_message.setTypeface(app_font_type);

        // The appusage header and message set a few lines below replace these texts, so the
        // appusage texts are the ones shown.
        txt_header.setText(LittlePrincessHelper.access_service_header);
        txt_message.setText(LittlePrincessHelper.access_service_message);

        btn_skip = (Button) findViewById(R.id.accessibility_btn_skip);
        btn_enable = (Button) findViewById(R.id.accessibility_btn_Enable);

        btn_skip.setTypeface(app_font_type);
        btn_enable.setTypeface(app_font_type);

        txt_header.setText(LittlePrincessHelper.appusage_service_header);
        txt_message.setText(LittlePrincessHelper.appusage_service_message);

        // An empty list is taken to mean usage access has not been granted.
        if (UStats.getUsageStatsList(this).isEmpty())
        {
            appusage_service_onoff = false;
            btn_enable.setVisibility(View.VISIBLE);
            btn_skip.setText("Skip");
        }
        else
        {
            appusage_service_onoff = true;
            btn_enable.setVisibility(View.GONE);
            btn_skip.setText("Next");
        }
        StoredPreferencesValue.setAppUsageServiceOnOff("appusage_service", appusage_service_onoff, this);

        btn_skip.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NotUsedAppsScreen();
            }
        });

        btn_enable.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The settings screen's result code is ignored, and onActivityResult checks usage
                // access again instead.
                Intent intent = new Intent(Settings.ACTION_USAGE_ACCESS_SETTINGS);
                startActivityForResult(intent, accessability_pick);
            }
        });
    }

    private void NotUsedAppsScreen()
    {
        // Finishing after the start keeps this prompt out of the back stack, so pressing back on
        // the next screen doesn't return here.
        Intent i = new Intent(this, NotUsedAppsActivity.class);
        startActivity(i);
        finish();
        overridePendingTransition(R.anim.fadein, R.anim.fadeout);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // The same check as in setview, so the buttons reflect a change the user just made in
        // settings.
        if(requestCode == accessability_pick)
        {
            if (UStats.getUsageStatsList(this).isEmpty())
            {
                appusage_service_onoff = false;
                btn_enable.setVisibility(View.VISIBLE);
                btn_skip.setText("Skip");
            }
            else
            {
                appusage_service_onoff = true;
                btn_enable.setVisibility(View.GONE);
                btn_skip.setText("Next");
            }
            StoredPreferencesValue.setAppUsageServiceOnOff("appusage_service", appusage_service_onoff, this);
        }
    }

    private void HomeScreen() {
        Intent i = new Intent(this, HomeActivity.class);
        startActivity(i);
        finish();
    }

    @Override
    public void onBackPressed()
    {
        super.onBackPressed();
        BackScreen();
    }

    private void BackScreen()
    {
        finish();
        // The fade animation matches the one used when moving forward to NotUsedAppsActivity.
        overridePendingTransition(R.anim.fadein, R.anim.fadeout);
    }
}
