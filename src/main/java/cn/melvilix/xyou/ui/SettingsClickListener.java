/*
 * Button on the network error layout that opens the device's general Settings screen through the
 * standard settings intent.
 */
package cn.melvilix.xyou.ui;

import android.content.Intent;
import android.provider.Settings;
import android.view.View;

class SettingsClickListener implements View.OnClickListener {
    final GameActivity activity;

    SettingsClickListener(GameActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        Intent intent = new Intent(Settings.ACTION_SETTINGS);
        activity.startActivity(intent);
    }
}
