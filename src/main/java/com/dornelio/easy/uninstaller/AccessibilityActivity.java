/*
 * Asks the user to turn on the app's accessibility service, which records app usage for the
 * unused apps screen. Enable opens the accessibility settings; Skip/Next goes on to
 * UnUsedAppsActivity.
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

import com.dornelio.easy.uninstaller.services.MyAccessibilityService;

/**
 * Offers to open the system accessibility settings; ShowServiceState keeps the buttons in step
 * with whether MyAccessibilityService is on, both when the screen is created and when the settings
 * screen returns.
 */
public class AccessibilityActivity extends Activity {

    TextView txt_header, txt_message;
    Button btn_skip, btn_enable;
    /**
     * Request code sent with the settings intent and checked again in onActivityResult; any value
     * works as long as both sides use this field.
     */
    int accessibility_pick = 2;
    Typeface app_font_type;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Both window requests come before setContentView, because requestWindowFeature throws
        // once content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_accessibility_service);
        app_font_type = Typeface.createFromAsset(getAssets(), LittlePrincessHelper.app_font_path);

        txt_header = (TextView) findViewById(R.id.accessibility_txt_header);
        txt_message = (TextView) findViewById(R.id.accessibility_txt_message);
        btn_skip = (Button) findViewById(R.id.accessibility_btn_skip);
        btn_enable = (Button) findViewById(R.id.accessibility_btn_Enable);
        txt_header.setTypeface(app_font_type);
        txt_message.setTypeface(app_font_type);
        btn_skip.setTypeface(app_font_type);
        btn_enable.setTypeface(app_font_type);
        txt_header.setText(LittlePrincessHelper.access_service_header);
        txt_message.setText(LittlePrincessHelper.access_service_message);
        // Runs after the buttons are bound, since it changes their visibility and text.
        ShowServiceState();

        btn_skip.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(AccessibilityActivity.this, UnUsedAppsActivity.class));
                // finish removes this screen from the back stack, so Back on the next screen does
                // not return here.
                finish();
                overridePendingTransition(R.anim.fadein, R.anim.fadeout);
            }
        });
        btn_enable.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivityForResult(new Intent(Settings.ACTION_ACCESSIBILITY_SETTINGS), accessibility_pick);
            }
        });
    }

    /**
     * When the service is on, Enable is hidden and the other button reads "Next". Otherwise Enable
     * shows and the button reads "Skip".
     */
    private void ShowServiceState() {
        boolean enabled = MyAccessibilityService.isEnabled(this);
        btn_enable.setVisibility(enabled ? View.GONE : View.VISIBLE);
        btn_skip.setText(enabled ? "Next" : "Skip");
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // resultCode is ignored. Whatever the user did in settings, the service state is read
        // again from the service itself.
        if (requestCode == accessibility_pick) {
            ShowServiceState();
        }
    }
}
