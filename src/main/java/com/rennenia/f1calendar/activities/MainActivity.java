/*
 * Start screen: its button opens the race list for the year in currentSeason, and every creation
 * also passes through BootReceiver's rescheduling and may show the power-saver dialog.
 */
package com.rennenia.f1calendar.activities;

import android.Manifest;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;

import com.rennenia.f1.calendar.R;
import com.rennenia.f1calendar.receivers.BootReceiver;

import powersaver.BatterySettings;
import powersaver.PowerSaverDialog;
import preferences.PreferenceUtils;

import java.util.Calendar;

public class MainActivity extends AppCompatActivity {
    /**
     * Taken once, when the class loads, from the device's default time zone; it is static and
     * writable, so SeasonLoader requests this year and tests can set it before the button is
     * clicked.
     */
    public static int currentSeason = Calendar.getInstance().get(Calendar.YEAR);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        findViewById(R.id.races_button).setOnClickListener(v ->
                startActivity(new Intent(this, RacesActivity.class).putExtra("year", currentSeason)));

        new BootReceiver().rescheduleIfEnabled(this);
        showPowerSaverDialog();
    }

    private void showPowerSaverDialog() {
        // A stored true ends the check for good; with nothing stored, the default false lets the
        // dialog through.
        if (PreferenceUtils.getPreferences(this).getBoolean(PowerSaverDialog.DONT_SHOW_AGAIN_KEY, false)) {
            return;
        }
        // Any one of the three failing checks is enough to show the dialog.
        if (BatterySettings.needsBatteryWhitelist(this) || !BatterySettings.hasNotificationPermission(this)
                || !BatterySettings.hasExactAlarmPermission(this)) {
            PowerSaverDialog dialog = new PowerSaverDialog();
            Bundle state = new Bundle();
            state.putBoolean(PowerSaverDialog.DONT_SHOW_CHECKBOX_KEY, true);
            // The state is handed over before createDialog builds the dialog.
            dialog.setSavedState(state);
            dialog.createDialog(this).show();
        }
    }

    public void openAppSettings() {
        startActivity(new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                Uri.fromParts("package", getPackageName(), null)));
    }

    public void requestNotificationPermission() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.POST_NOTIFICATIONS}, 1);
        }
    }
}
