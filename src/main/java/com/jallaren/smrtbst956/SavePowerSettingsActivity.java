/*
 * Lets the user flip three stored save-power flags (wifi, gprs and timeout) by tapping their rows,
 * with the flags held in DeskBoosterSettings. The click listeners sit on the row views, not on the
 * checkboxes. updateButtons sets each checkbox from the stored flag on resume and after every
 * toggle, so the boxes mirror the stored values instead of keeping their own state.
 */
package com.jallaren.smrtbst956;

import android.app.Activity;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.CheckBox;

/**
 * The activity is its own click listener, so initResource registers this for all three rows and
 * onClick tells them apart by view id.
 */
public class SavePowerSettingsActivity extends Activity implements View.OnClickListener {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.save_power_settings_activity);
        initResource();
    }

    private void initResource() {
        findViewById(R.id.save_power_wifi).setOnClickListener(this);
        findViewById(R.id.save_power_gprs).setOnClickListener(this);
        findViewById(R.id.save_power_timeout).setOnClickListener(this);
    }

    /**
     * Each flag is read fresh from DeskBoosterSettings, and nothing is cached in the activity.
     */
    private void updateButtons() {
        CheckBox wifiCheckbox = (CheckBox)findViewById(R.id.save_power_wifi_checkbox);
        wifiCheckbox.setChecked(DeskBoosterSettings.savePowerWifi(this));
        CheckBox gprsCheckbox = (CheckBox)findViewById(R.id.save_power_gprs_checkbox);
        gprsCheckbox.setChecked(DeskBoosterSettings.savePowerGprs(this));
        CheckBox timeoutCheckbox = (CheckBox)findViewById(R.id.save_power_timeout_checkbox);
        timeoutCheckbox.setChecked(DeskBoosterSettings.savePowerTimeout(this));
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.settings_activity, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onClick(View view) {
        if (view == null)
            return;
        // Each case reads the current flag, stores its negation and then refreshes the boxes. For
        // example, a wifi flag of false becomes true and its checkbox shows checked. Any other id
        // does nothing.
        switch(view.getId()) {
            case R.id.save_power_wifi:
                DeskBoosterSettings.setSavePowerWifi(this, !DeskBoosterSettings.savePowerWifi(this));
                updateButtons();
                break;
            case R.id.save_power_gprs:
                DeskBoosterSettings.setSavePowerGprs(this, !DeskBoosterSettings.savePowerGprs(this));
                updateButtons();
                break;
            case R.id.save_power_timeout:
                DeskBoosterSettings.setSavePowerTimeout(this, !DeskBoosterSettings.savePowerTimeout(this));
                updateButtons();
                break;
            default:
                break;
        }
    }

    @Override
    protected void onResume() {
        // onCreate never sets the checkboxes, so this call is what first fills them. It also picks
        // up any flag changes made elsewhere while the activity was paused.
        updateButtons();
        super.onResume();
    }

}
