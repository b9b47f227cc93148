/*
 * Robolectric tests of the power-saver dialog that MainActivity shows at launch when a permission
 * or power setting still needs the user's attention. Each test first shapes the environment:
 * granted permissions, exact-alarm ability, and settings screens registered on the shadow package
 * manager. It then calls Robolectric.setupActivity and takes the dialog from ShadowDialog to check
 * which rows are visible, which intent a row click starts, or what a checkbox stores. When launch
 * shows no dialog, the test builds one with PowerSaverDialog.createDialog and shows it itself.
 */
package powersaver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;
import android.widget.CheckBox;

import com.rennenia.f1.calendar.R;
import com.rennenia.f1calendar.activities.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;

import preferences.PreferenceUtils;

@RunWith(RobolectricTestRunner.class)
public class PowerSaverDialogTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void withoutNotificationPermissionItsRowOpensTheAppSettings() {
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        // Notification permission is not granted here, so launching the activity already opened
        // the dialog with this row.
        View row = ShadowDialog.getLatestDialog().findViewById(R.id.notification_permission_setting);
        assertEquals(View.VISIBLE, row.getVisibility());
        row.performClick();
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, started.getAction());
        // The data is a package: URI naming this app, so the settings screen opens on the app's
        // own details.
        assertEquals("package:" + app.getPackageName(), started.getDataString());
    }

    @Test
    public void aRowWhoseScreenResolvesOpensIt() {
        // The activity and filter below make an implicit intent for this action resolve. The
        // filter needs CATEGORY_DEFAULT because implicit activity starts only match filters that
        // declare it.
        ComponentName screen = new ComponentName("com.android.settings", "com.android.settings.BatteryOptimization");
        IntentFilter filter = new IntentFilter(Settings.ACTION_IGNORE_BATTERY_OPTIMIZATION_SETTINGS);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(screen);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(screen, filter);

        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Visibility is checked on the text view while the click goes to the row container, so the
        // test covers both ids.
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.battery_optimization_settings_text).getVisibility());
        dialog.findViewById(R.id.battery_optimization_settings).performClick();
        assertEquals(Settings.ACTION_IGNORE_BATTERY_OPTIMIZATION_SETTINGS,
                shadowOf(activity).getNextStartedActivity().getAction());
    }

    @Test
    public void withEverythingGrantedNoRowShows() {
        // With notifications and exact alarms allowed, and no battery-optimization screen
        // registered, launch has nothing to show.
        shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
        ShadowAlarmManager.setCanScheduleExactAlarms(true);
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        assertNull(ShadowDialog.getLatestDialog());

        // The dialog is built directly so every row, and the checkbox too, can be checked for
        // GONE.
        Dialog dialog = new PowerSaverDialog().createDialog(activity);
        dialog.show();
        for (int id : new int[]{R.id.battery_optimization_settings, R.id.batttery_saver_setting,
                R.id.huwawei_open_custom_settings, R.id.huwawei_applaunch_custom_settings, R.id.unused_apps_settings,
                R.id.notification_permission_setting, R.id.exact_alarms_permission_setting, R.id.checkBox}) {
            assertEquals(View.GONE, dialog.findViewById(id).getVisibility());
        }
    }

    @Test
    public void theCheckboxStoresItsChoice() {
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        CheckBox dontShow = ShadowDialog.getLatestDialog().findViewById(R.id.checkBox);
        assertEquals(activity.getString(R.string.dont_show_again), dontShow.getText().toString());
        // Checking the box writes the preference at once, without dismissing the dialog.
        dontShow.setChecked(true);
        assertTrue(PreferenceUtils.getPreferences(app).getBoolean(PowerSaverDialog.DONT_SHOW_AGAIN_KEY, false));
        // Clearing ShadowDialog makes the null check below reflect only the second launch.
        ShadowDialog.reset();
        Robolectric.setupActivity(MainActivity.class);
        // The stored flag stops the dialog on later launches.
        assertNull(ShadowDialog.getLatestDialog());

        PowerSaverDialog hideWarning = new PowerSaverDialog();
        Bundle state = new Bundle();
        state.putBoolean(PowerSaverDialog.HIDE_WARNING_CHECKBOX_KEY, true);
        // This saved-state flag switches the checkbox to hide-warning mode, which writes
        // HIDE_WARNING_KEY instead.
        hideWarning.setSavedState(state);
        Dialog dialog = hideWarning.createDialog(activity);
        dialog.show();
        CheckBox checkBox = dialog.findViewById(R.id.checkBox);
        assertEquals(activity.getString(R.string.hide_warning), checkBox.getText().toString());
        checkBox.setChecked(true);
        assertTrue(PreferenceUtils.getPreferences(app).getBoolean(PowerSaverDialog.HIDE_WARNING_KEY, false));
    }
}
