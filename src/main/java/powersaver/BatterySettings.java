/*
 * Static helpers report whether battery, notification and exact-alarm settings or permissions
 * apply on this device, and open the matching settings screens. Most open methods first check
 * through canResolveIntent that some activity handles the intent, so an unsupported screen is
 * skipped instead of started. Two explicit component intents target a vendor's app-control
 * screens. A process-wide mode value, -1 until setMode is called, decides isAdvancedMode.
 */
package powersaver;

import android.Manifest;
import android.app.AlarmManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.PowerManager;
import android.provider.Settings;

import androidx.core.content.ContextCompat;
import androidx.core.content.IntentCompat;

public abstract class BatterySettings {
  /** Huawei's protected apps screen */
  public static final Intent PROTECT_ACTIVITY_INTENT =
          new Intent().setComponent(new ComponentName(
                  "com.huawei.systemmanager",
                  "com.huawei.systemmanager.optimize.process.ProtectActivity"));
  /** Huawei's app startup control screen */
  public static final Intent STARTUP_CONTROL_INTENT =
          new Intent().setComponent(new ComponentName(
                  "com.huawei.systemmanager",
                  "com.huawei.systemmanager.appcontrol.activity.StartupAppControlActivity"));

  /**
   * hasHuaweiSettings walks this array in order and returns as soon as one entry resolves.
   */
  private static final Intent[] APP_CONTROL_INTENTS = {STARTUP_CONTROL_INTENT, PROTECT_ACTIVITY_INTENT};

  /**
   * Below Android 12 there is no runtime exact-alarm grant to check, so the result is true.
   */
  public static boolean hasExactAlarmPermission(Context context) {
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
      AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
      return alarmManager.canScheduleExactAlarms();
    } else {
      return true;
    }
  }

  public static int getMode() {
    return mode;
  }

  /**
   * Starts false because mode is -1. For example, setMode(3) makes it true and setMode(2) leaves
   * it false.
   */
  public static boolean isAdvancedMode() {
    return getMode() > 2;
  }

  public static boolean hasHuaweiSettings(Context context) {
    for (Intent intent : APP_CONTROL_INTENTS) {
      if (canResolveIntent(context, intent)) {
        return true;
      }
    }

    return false;
  }

  /**
   * Below Android 13 the notification permission is treated as granted.
   */
  public static boolean hasNotificationPermission(Context context) {
    return Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU ||
            ContextCompat.checkSelfPermission(context, Manifest.permission.POST_NOTIFICATIONS) == PackageManager.PERMISSION_GRANTED;
  }

  /**
   * MATCH_DEFAULT_ONLY limits the lookup to activities that accept CATEGORY_DEFAULT, which
   * startActivity adds to implicit intents.
   */
  public static boolean canResolveIntent(Context context, Intent intent) {
    return context.getPackageManager().resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY) != null;
  }

  /**
   * Returns false when the power service is missing or the device runs below Android 6.
   */
  public static boolean isIgnoringBatteryOptimizations(Context context) {
    PowerManager powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
    String packageName = context.getPackageName();
    return powerManager != null
            && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
            && powerManager.isIgnoringBatteryOptimizations(packageName);
  }

  /**
   * Checks whether the user is using an implementation with battery optimization settings.
   * @return {@code true} if battery optimization can be opened
   */
  public static boolean hasBatteryOptimizationSettings(Context context) {
    return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
            && canResolveIntent(context, new Intent(Settings.ACTION_IGNORE_BATTERY_OPTIMIZATION_SETTINGS));
  }

  /**
   * Checks whether the user is using an implementation that requires the addition
   * to the battery protection whitelist.
   * @return {@code true} if the app is not yet whitelisted in the battery optimization settings
   * or Huawei's app control screens are available
   * @see #hasBatteryOptimizationSettings(Context)
   */
  public static boolean needsBatteryWhitelist(Context context) {
    // && binds tighter than ||. On Android 6 and later the result is true when the settings screen
    // exists and the app is not yet exempt, or when a vendor screen resolves. Below Android 6 it
    // is always false.
    return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && (
            hasBatteryOptimizationSettings(context) && !isIgnoringBatteryOptimizations(context)
                    || hasHuaweiSettings(context));
  }

  /**
   * Shows the app settings for the battery in the operating system settings.
   * @return always {@code false}
   */
  public static boolean openBatteryOptimizationSettings(Context context) {
    // The result is false whether or not the screen was started.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
      Intent intent = new Intent(Settings.ACTION_IGNORE_BATTERY_OPTIMIZATION_SETTINGS);

      if (canResolveIntent(context, intent)) {
        context.startActivity(intent);
      }
    }

    return false;
  }

  public static void openUnusedAppRestrictionsSettings(Context context) {
    // Unlike the other open methods, this one starts the intent without a resolve check.
    Intent intent = IntentCompat.createManageUnusedAppRestrictionsIntent(context, context.getPackageName());
    context.startActivity(intent);
  }

  public static boolean hasBatterySaverSettings(Context context) {
    return canResolveIntent(context, new Intent(Settings.ACTION_BATTERY_SAVER_SETTINGS));
  }

  /**
   * Returns true only when the screen resolved and was started.
   */
  public static boolean openBatterySaverSettings(Context context) {
    if (hasBatterySaverSettings(context)) {
      context.startActivity(new Intent(Settings.ACTION_BATTERY_SAVER_SETTINGS));
      return true;
    } else {
      return false;
    }
  }

  /**
   * True on Android 13 and later whenever the permission is currently denied. It does not consult
   * the system's rationale flag.
   */
  public static boolean shouldShowNotificationRationale(Context context) {
    return Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU
            && ContextCompat.checkSelfPermission(context, Manifest.permission.POST_NOTIFICATIONS) == PackageManager.PERMISSION_DENIED;
  }

  // zmienna wskazujaca ktoyr tryb zostal ustawiony
  public static int mode = -1;

  /**
   * No range check is made. mode is also public and can be assigned directly.
   */
  public static void setMode(int mode) {
    BatterySettings.mode = mode;
  }

  /**
   * Does nothing when no activity resolves the intent.
   */
  public static void startIfResolvable(Context context, Intent intent) {
    if (canResolveIntent(context, intent)) {
      context.startActivity(intent);
    }
  }
}
