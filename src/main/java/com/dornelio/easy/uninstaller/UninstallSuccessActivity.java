/*
 * Shown after a batch uninstall: how many apps were uninstalled (the "appNum" extra).
 */
package com.dornelio.easy.uninstaller;

import android.app.Activity;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

public class UninstallSuccessActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_uninstall_success);
        Typeface app_font_type = Typeface.createFromAsset(getAssets(), LittlePrincessHelper.app_font_path);

        // Without the extra the count is 0, shown as "0 apps uninstalled successfully".
        int app_num = getIntent().getIntExtra("appNum", 0);
        TextView txt_count = (TextView) findViewById(R.id.success_txt_count);
        txt_count.setTypeface(app_font_type);
        // Only exactly 1 takes the singular; 3 gives "3 apps uninstalled successfully".
        txt_count.setText(app_num + (app_num == 1 ? " app" : " apps") + " uninstalled successfully");

        Button btn_ok = (Button) findViewById(R.id.success_btn_ok);
        btn_ok.setTypeface(app_font_type);
        btn_ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closes this screen only; whatever started it stays underneath.
                finish();
                overridePendingTransition(R.anim.fadein, R.anim.fadeout);
            }
        });
    }
}
