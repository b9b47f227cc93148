/*
 * Builds a non-cancelable alert dialog from a layout of setting rows. Each row is shown only when
 * BatterySettings reports that its screen exists or its permission is missing. Tapping a row dims
 * it to half opacity and opens the matching screen or permission request through the MainActivity
 * passed to createDialog. The saved-state bundle decides whether a checkbox appears and which
 * preference key it writes. setSavedState and setOnDismissListener must be called before
 * createDialog, because both are read only while the dialog is built.
 */
package powersaver;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnDismissListener;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.LinearLayout;

import androidx.appcompat.app.AlertDialog;

import preferences.PreferenceUtils;

import com.rennenia.f1.calendar.R;
import com.rennenia.f1calendar.activities.MainActivity;

public class PowerSaverDialog implements OnDismissListener {

	/**
	 * Preference keys written by the checkbox, depending on which saved flag is set.
	 */
	public static String DONT_SHOW_AGAIN_KEY = "PowerSaverDialog_DontShowAgain";
	public static String HIDE_WARNING_KEY = "PowerSaverDialog_HideWarning";
	/**
	 * Keys read from the saved-state bundle, not from preferences.
	 */
	public static String DONT_SHOW_CHECKBOX_KEY = "DontShowCheckbox";
	public static String HIDE_WARNING_CHECKBOX_KEY = "HideWarningChbx";
	
	
	private MainActivity activity;
	private Bundle savedState;
	private OnDismissListener dismissListener;
	/**
	 * Read from the saved state in createDialog. It picks both the checkbox label and the
	 * preference key.
	 */
	private boolean hideWarning = false;
	
	public PowerSaverDialog() {
		// An empty bundle makes every flag default to false until setSavedState replaces it.
		savedState = new Bundle();
	}
	
	private Activity getActivity() {
		return activity;
	}
	
	private Context getContext() {
		return activity;
	}
	
	
	public Dialog createDialog(final MainActivity mainActivity) {
		// Stored first because getActivity and getContext return this field, and every check below
		// uses it.
		this.activity = mainActivity;
		
		
		AlertDialog.Builder builder = new AlertDialog.Builder(mainActivity);
		
		boolean isDontShowAgainChecked = getSavedState().getBoolean(DONT_SHOW_CHECKBOX_KEY, false);

		hideWarning = getSavedState().getBoolean(HIDE_WARNING_CHECKBOX_KEY,
							false);
		
		// Get the layout inflater
	    LayoutInflater inflater = getActivity().getLayoutInflater();

	    View view = inflater.inflate(R.layout.power_save_dialog_layout, null);
 
	    
	    builder.setView(view)
	    		.setPositiveButton(getContext().getString(R.string.close), new DialogInterface.OnClickListener() {
                   public void onClick(DialogInterface dialog, int id) {
                	   dialog.dismiss();
                   }
               });      
	    
	    
		// Back presses and outside touches do not close the dialog. Only the close button
		// dismisses it.
		builder.setCancelable(false);
		
		builder.setOnDismissListener(this);
	    
		 // Add Battery optimization settings if exists
	    final LinearLayout layoutOptimization = view.findViewById(R.id.battery_optimization_settings);
	    
	    final LinearLayout layoutBattery = view.findViewById(R.id.batttery_saver_setting);
	    final LinearLayout layoutHuwaweiCustomOpenSettings = view.findViewById(R.id.huwawei_open_custom_settings);
	    final LinearLayout layoutHuwaweiCustomSettings = view.findViewById(R.id.huwawei_applaunch_custom_settings);
	    final LinearLayout layoutUnusedApps = view.findViewById(R.id.unused_apps_settings);
	    final LinearLayout layoutNotificationPermission = view.findViewById(R.id.notification_permission_setting);
	    final LinearLayout layoutExactAlarmsPermission = view.findViewById(R.id.exact_alarms_permission_setting);

		// This container stays hidden. The battery saver branch below only toggles the
		// battery_open view.
		layoutBattery.setVisibility(View.GONE);

	    // Add layout for huawei startapp list
		if (BatterySettings.canResolveIntent(getContext(), BatterySettings.STARTUP_CONTROL_INTENT)) {
		    layoutHuwaweiCustomSettings.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {

					// The dimming marks a row as visited and is never reset while the dialog is
					// open.
					layoutHuwaweiCustomSettings.setAlpha(.5f);

					try{
						BatterySettings.startIfResolvable(getContext(), BatterySettings.STARTUP_CONTROL_INTENT);
					} catch (SecurityException ex){
						activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://vendor.example/h2/")));
					}
				}
			});
			layoutHuwaweiCustomSettings.setVisibility(View.VISIBLE);
			view.findViewById(R.id.huwawei_applaunch_settings_text).setVisibility(View.VISIBLE);
		} else if (Build.MANUFACTURER.toLowerCase().contains("huawei")) {
			layoutHuwaweiCustomSettings.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {

					layoutHuwaweiCustomSettings.setAlpha(.5f);
					activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://vendor.example/h2/")));
				}
			});
			layoutHuwaweiCustomSettings.setVisibility(View.VISIBLE);
			view.findViewById(R.id.huwawei_applaunch_settings_text).setVisibility(View.VISIBLE);
		}
		
		// Add layout for huawei settings
		if (BatterySettings.canResolveIntent(getContext(), BatterySettings.PROTECT_ACTIVITY_INTENT)) {
			layoutHuwaweiCustomOpenSettings.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					layoutHuwaweiCustomOpenSettings.setAlpha(.5f);
					BatterySettings.startIfResolvable(getContext(), BatterySettings.PROTECT_ACTIVITY_INTENT);
				}
			});
			layoutHuwaweiCustomOpenSettings.setVisibility(View.VISIBLE);
			view.findViewById(R.id.huwawei_open_settings_text).setVisibility(View.VISIBLE);
		} 
		
		// Add layout for battery saver settings
		if (BatterySettings.hasBatterySaverSettings(getContext())) {
			layoutBattery.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {

					layoutBattery.setAlpha(.5f);
					BatterySettings.openBatterySaverSettings(getContext());
				}
			});
			view.findViewById(R.id.battery_open).setVisibility(View.VISIBLE);
		} else {
			view.findViewById(R.id.battery_open).setVisibility(View.GONE);
		}
		
	    
		// The listener is attached and the row shown first. It is hidden again below when the app
		// is already exempt, leaving only the explanation text visible.
		if (BatterySettings.hasBatteryOptimizationSettings(getContext())) {
			// show battery optimization explanation text view
			
			layoutOptimization.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					layoutOptimization.setAlpha(.5f);
					BatterySettings.openBatteryOptimizationSettings(getContext());
					
				}
			});
			
			// set visibility
			layoutOptimization.setVisibility(View.VISIBLE);
			view.findViewById(R.id.battery_optimization_settings_text).setVisibility(View.VISIBLE);
			if (BatterySettings.isIgnoringBatteryOptimizations(getContext())) {
				// Same view as layoutOptimization, looked up again by its id.
				view.findViewById(R.id.battery_optimization_settings).setVisibility(View.GONE);
			}
			
		}

		// True only after setMode has been called with a value above 2.
		if (BatterySettings.isAdvancedMode()) {
			layoutUnusedApps.setVisibility(View.VISIBLE);
			layoutUnusedApps.setOnClickListener(view1 -> {
				layoutUnusedApps.setAlpha(.5f);
				BatterySettings.openUnusedAppRestrictionsSettings(getContext());
			});
		} else {
			layoutUnusedApps.setVisibility(View.GONE);
		}

		if (!BatterySettings.hasNotificationPermission(getContext())) {
			layoutNotificationPermission.setVisibility(View.VISIBLE);
			layoutNotificationPermission.setOnClickListener(view1 -> {
				// Checked at click time. While the permission is denied, the app settings screen
				// opens; otherwise the permission request runs.
				if (BatterySettings.shouldShowNotificationRationale(getContext())) {
					mainActivity.openAppSettings();
				} else {
					mainActivity.requestNotificationPermission();
				}
				layoutNotificationPermission.setAlpha(.5f);
			});
		} else {
			layoutNotificationPermission.setVisibility(View.GONE);
		}

		// Can only be false on Android 12 and later, which is where this settings action applies.
		if (!BatterySettings.hasExactAlarmPermission(getContext())) {
			layoutExactAlarmsPermission.setVisibility(View.VISIBLE);
			layoutExactAlarmsPermission.setOnClickListener(view1 -> {
				layoutExactAlarmsPermission.setAlpha(.5f);
				mainActivity.startActivity(new Intent(Settings.ACTION_REQUEST_SCHEDULE_EXACT_ALARM));
			});
		} else {
			layoutExactAlarmsPermission.setVisibility(View.GONE);
		}

		// Set up the checkbox on the layout
		final CheckBox checkBox = view.findViewById(R.id.checkBox);
		
		// The checkbox appears only when a saved flag is set. When both are set, hideWarning
		// decides the label and the key.
		if (isDontShowAgainChecked || hideWarning) {
			if (hideWarning) {
				checkBox.setText(R.string.hide_warning);
			}
			
			checkBox.setOnCheckedChangeListener(new OnCheckedChangeListener() {
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
										
					final String key;
					if (hideWarning) {
						key = HIDE_WARNING_KEY;
					} else {
						key = DONT_SHOW_AGAIN_KEY;
					}
					
					// commit writes synchronously, once for every change of the checkbox.
					PreferenceUtils.getPreferences(getActivity()).edit().putBoolean(key, isChecked).commit();
				}
			});
 
		} else {
			checkBox.setVisibility(View.GONE);
		}
		
		// This replaces the listener registered with this object above, so dismissal goes straight
		// to the listener from setOnDismissListener, or to none when it is null.
		builder.setOnDismissListener(dismissListener);

	    return builder.create();
	}
	
	public Bundle getSavedState() {
		return savedState;
	}
	
	/**
	 * Must be called before createDialog, because the flags are read only there.
	 */
	public void setSavedState(Bundle savedState) {
		this.savedState = savedState;
	}

	public void setOnDismissListener(OnDismissListener onDismissListener) {
		this.dismissListener = onDismissListener;
	}

	@Override
	public void onDismiss(DialogInterface dialog) {
		// Forwards only when a listener has been set.
		if (dismissListener != null) {
			dismissListener.onDismiss(dialog);
		}
	}
}
