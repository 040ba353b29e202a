/*
 * Shows a settings screen whose rows toggle options stored in DeskBoosterSettings, apply them
 * through the application object, log FlurryAgent events and open other screens, dialogs, the
 * store page, mail feedback or a share chooser. onCreate wires all nine rows to the single onClick
 * handler. Each toggle flips the stored flag, reads it again to pick the on or off path, and then
 * calls updateButtons. updateButtons only copies stored settings into the checkboxes and the lock
 * icon label. onResume calls it, so changes made in other screens or dialogs appear when the user
 * returns.
 */
package com.jallaren.smrtbst956;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.flurry.android.FlurryAgent;
import com.jallaren.smrtbst956.data.SystemUtils;

public class SettingsActivity extends Activity
        implements View.OnClickListener {
    /**
     * Application object cast in onCreate; onClick relies on it to apply the desk icon and shake
     * changes, so it must be set before any click arrives.
     */
    DeskBoosterApplication mApp = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mApp = (DeskBoosterApplication) getApplication();
        setContentView(R.layout.settings_activity);

        // Listeners must be in place before the user can tap; checkbox state is not set here but
        // in onResume through updateButtons.
        initResource();
    }

    private void initResource() {
        // The rows receive the clicks, not the checkboxes themselves; shortcut_icon_switch and
        // shake_switch act as toggles, the other rows open screens or actions, and all of them
        // route to onClick.
        findViewById(R.id.shortcut_icon_switch).setOnClickListener(this);
        findViewById(R.id.shortcut_icon_options).setOnClickListener(this);
        findViewById(R.id.shake_switch).setOnClickListener(this);
        findViewById(R.id.about_btn).setOnClickListener(this);
        findViewById(R.id.lock_apps).setOnClickListener(this);
        findViewById(R.id.feedback).setOnClickListener(this);
        findViewById(R.id.share).setOnClickListener(this);
        findViewById(R.id.rate_us).setOnClickListener(this);
        findViewById(R.id.save_power_options).setOnClickListener(this);
    }

    /**
     * Pushes stored settings into the views and writes nothing back, so it can run any number of
     * times; the lock icon label shows option 1 when the icon is not shown all the time and option
     * 2 when it is.
     */
    private void updateButtons() {
        CheckBox deskIconCheckbox = (CheckBox) findViewById(R.id.shortcut_icon_checkbox);
        boolean deskIconEnabled = DeskBoosterSettings.deskIconEnabled(this);
        deskIconCheckbox.setChecked(deskIconEnabled);

        CheckBox shakeCheckbox = (CheckBox) findViewById(R.id.shake_switch_checkbox);
        boolean shakeEnabled = DeskBoosterSettings.shakeEnabled(this);
        shakeCheckbox.setChecked(shakeEnabled);

        TextView tv = (TextView) findViewById(R.id.lock_icon_value);
        boolean show = DeskBoosterSettings.showLockIconAlltime(this);
        if (!show) {
            tv.setText(getResources().getString(R.string.shortcut_icon_option_1));
        } else {
            tv.setText(getResources().getString(R.string.shortcut_icon_option_2));
        }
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
    public void onClick(View v) {
        if (v != null) {
            int id = v.getId();
            switch (id) {
                case R.id.shortcut_icon_switch: {
                    // Flips the stored flag and then reads it again to choose the path, so the
                    // application and the logged event follow what was saved: if the icon was
                    // enabled, false is stored, enableDeskIcon(false) runs and the off event is
                    // logged.
                    boolean isOn = !DeskBoosterSettings.deskIconEnabled(this);
                    DeskBoosterSettings.setDeskIconEnabled(this, isOn);
                    if (DeskBoosterSettings.deskIconEnabled(this)) {
                        mApp.enableDeskIcon(true);
                        FlurryAgent.onEvent("SettingsSwitchOnShortCut");
                    } else {
                        mApp.enableDeskIcon(false);
                        FlurryAgent.onEvent("SettingsSwitchOffShortCut");
                    }
                    updateButtons();
                }
                break;
                case R.id.shake_switch: {
                    // Same flip-and-reread pattern as the desk icon: the shake detector is started
                    // or stopped to match the stored value.
                    boolean enable = !DeskBoosterSettings.shakeEnabled(this);
                    DeskBoosterSettings.enableShake(this, enable);

                    if (DeskBoosterSettings.shakeEnabled(this)) {
                        mApp.startShakeDetector();

                    } else {
                        mApp.stopShakeDetector();
                    }
                    updateButtons();
                }
                break;

                case R.id.shortcut_icon_options:
                    FlurryAgent.onEvent("SettingsShortCutOptions");
                    // The dialog changes the lock icon option; the label here is refreshed in
                    // onResume when the user comes back.
                    CommonDialogActivity.showDialog(this, null, null, CommonDialogActivity.TYPE_LOCK_ICON_OPTIONS);
                    break;
                case R.id.lock_apps: {
                    FlurryAgent.onEvent("SettingsLockApps");
                    Intent intent = new Intent(SettingsActivity.this, WhiteListActivity.class);
                    startActivity(intent);
                }
                break;

                case R.id.save_power_options: {
                    // Unlike the other navigation rows, no analytics event is logged here.
                    Intent intent = new Intent(SettingsActivity.this, SavePowerSettingsActivity.class);
                    startActivity(intent);
                }
                break;

                case R.id.rate_us:
                    FlurryAgent.onEvent("SettingsRateUs");
                    // If no app can handle the store URI, startActivity throws, the exception is
                    // dropped, and the tap does nothing.
                    try {
                        Intent it = new Intent(Intent.ACTION_VIEW,
                                Uri.parse("market://details?id=" + getPackageName()));
                        startActivity(it);
                    } catch (Exception e) {
                    }
                    break;

                case R.id.feedback:
                    FlurryAgent.onEvent("SettingsFeedback");
                    SystemUtils.callMailToFeedback(this);
                    break;

                case R.id.share: {
                    FlurryAgent.onEvent("SettingsShare");
                    Intent intent = new Intent(Intent.ACTION_SEND);
                    intent.setType("text/plain");
                    String appName = this.getResources().getString(R.string.app_name);
                    String linkAddr = "market://details?id=" + this.getPackageName();
                    // The share text is the share_content format filled with the app name and a
                    // store URI built from the package name; the chooser lets the user pick the
                    // target app.
                    String text = this.getResources().getString(R.string.share_content, appName, linkAddr);
                    intent.putExtra(Intent.EXTRA_TEXT, text);
                    startActivity(Intent.createChooser(intent, this.getResources().getString(R.string.setting_item_share)));
                }
                break;

                case R.id.about_btn: {
                    FlurryAgent.onEvent("SettingsAbout");

                    PackageManager pkgMgr = getPackageManager();
                    try {
                        // Reads this package's own version name for the about text; if the lookup
                        // throws, no dialog is shown.
                        PackageInfo packageInfo = pkgMgr.getPackageInfo(getPackageName(), 0);
                        String title = getString(R.string.about_title);
                        String message = getString(R.string.about_content_fmt, packageInfo.versionName, "28");
                        CommonDialogActivity.showDialog(this, title, message, CommonDialogActivity.TYPE_MESSAGE);
                    } catch (Exception e) {
                    }
                }
                break;

                default:
                    break;
            }
        }
    }

    @Override
    protected void onResume() {
        // Runs on every return to the screen, including after the options dialog or other settings
        // screens close, so the checkboxes and label match what is stored.
        updateButtons();
        super.onResume();
    }
}
