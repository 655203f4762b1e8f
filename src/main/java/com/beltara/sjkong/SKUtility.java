/*
 * Holds the static state shared by the boot receiver, the pass and the screens, plus the helpers a
 * pass calls. These helpers read the private "setting" preferences, keep a daily mobile-traffic
 * tally, expire the kongmoney value and cancel the "nextmonitor" alarm. Three user-app lists all
 * go through AddUserApp, so each skips system apps, this app and repeats. KillRunningApp ends a
 * package's background processes.
 */
package com.beltara.sjkong;

import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.TrafficStats;
import android.os.PowerManager;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Shared state and helpers of the monitoring pass, reading the "setting" preferences.
 */
public class SKUtility {
	/**
	 * Set by SKMonitorBootRecv only while null. The boot tests expect it to be null again once a
	 * pass ends, so the next broadcast takes a fresh lock.
	 */
	public static PowerManager.WakeLock monitor_wakelock = null;
	public static int is_running = 0;
	/**
	 * Set to 1 when the password screen accepts the password.
	 */
	public static int global_userdisplay = 1;

	/**
	 * Every getter reads this one private file; a missing key gives 0 or an empty string.
	 */
	private static SharedPreferences GetSetting(Context ctx) {
		return ctx.getSharedPreferences("setting", Context.MODE_PRIVATE);
	}

	public static int GetRemind1SwFlag(Context ctx) {
		return GetSetting(ctx).getInt("remind1_sw", 0);
	}

	public static int GetRemind1EtFlag(Context ctx) {
		return GetSetting(ctx).getInt("remind1_et", 0);
	}

	public static int GetRemind2SwFlag(Context ctx) {
		return GetSetting(ctx).getInt("remind2_sw", 0);
	}

	public static int GetRemind2EtFlag(Context ctx) {
		return GetSetting(ctx).getInt("remind2_et", 0);
	}

	public static int GetRemind3SwFlag(Context ctx) {
		return GetSetting(ctx).getInt("remind3_sw", 0);
	}

	public static int GetRemind3EtFlag(Context ctx) {
		return GetSetting(ctx).getInt("remind3_et", 0);
	}

	public static int GetTimingClean1Flag(Context ctx) {
		return GetSetting(ctx).getInt("timingclean1", 0);
	}

	public static String GetTimingCleanTimeFlag(Context ctx) {
		return GetSetting(ctx).getString("timingclean_time", "");
	}

	public static String GetSafelockPasswdFlag(Context ctx) {
		return GetSetting(ctx).getString("safelock_passwd", "");
	}

	// A new day takes a new base; counters that fall (a reboot) move the base.
	public static void UpdateDayTraffic(Context ctx) {
		SharedPreferences setting = GetSetting(ctx);
		// Counts only mobile-network bytes, received plus sent.
		long total = TrafficStats.getMobileRxBytes() + TrafficStats.getMobileTxBytes();
		// The day key uses the device's default time zone.
		String today = new SimpleDateFormat("yyyyMMdd").format(new Date());
		long base = setting.getLong("traffic_base", 0);
		long used = setting.getLong("traffic_used", 0);

		// traffic_used is always stored as total minus base, so base + used is the counter total
		// seen by the last pass. A lower total now means the counters restarted.
		if (!today.equals(setting.getString("traffic_day", ""))) {
			base = total;
		}
		else if (total < base + used) {
			base = total - used;
		}
		setting.edit().putString("traffic_day", today).putLong("traffic_base", base)
				.putLong("traffic_used", total - base).commit();
	}

	public static void CheckKongMoneyTimeout(Context ctx) {
		SharedPreferences setting = GetSetting(ctx);
		long time = setting.getLong("kongmoney_time", 0);
		// A stored time of 0 means no deadline. Once the time has passed, both keys go back to 0,
		// so the reset happens only once.
		if (time > 0 && time < System.currentTimeMillis()) {
			setting.edit().putInt("kongmoney", 0).putLong("kongmoney_time", 0).commit();
		}
	}

	public static void StopAlarmPending(Context ctx) {
		Intent intent = new Intent(ctx, SKMonitorBootRecv.class);
		intent.setAction("nextmonitor");
		// cancel removes an alarm only if its PendingIntent matches this receiver, the action
		// "nextmonitor" and request code 0. Changing any of these stops the match.
		PendingIntent sender = PendingIntent.getBroadcast(ctx, 0, intent, 0);
		AlarmManager alarm = (AlarmManager)ctx.getSystemService(Context.ALARM_SERVICE);
		alarm.cancel(sender);
	}

	// Adds a user app other than this one, once.
	private static void AddUserApp(Context ctx, List<SKAppInfo> list, ApplicationInfo info) {
		// System apps and this app itself are never added.
		if ((info.flags & ApplicationInfo.FLAG_SYSTEM) != 0 || info.packageName.equals(ctx.getPackageName())) {
			return;
		}
		// This linear scan keeps each package once, because one app can appear several times in
		// the source lists.
		for (int i = 0; i < list.size(); i++) {
			if (list.get(i).packageName.equals(info.packageName)) {
				return;
			}
		}
		SKAppInfo appinfo = new SKAppInfo();
		appinfo.packageName = info.packageName;
		list.add(appinfo);
	}

	public static List<SKAppInfo> GetAllRunningAppsList(Context ctx) {
		List<SKAppInfo> list = new ArrayList<SKAppInfo>();
		ActivityManager am = (ActivityManager)ctx.getSystemService(Context.ACTIVITY_SERVICE);
		// Process names are looked up as package names. A process such as "a:remote" is skipped,
		// so its app counts only if its main process runs.
		List<ActivityManager.RunningAppProcessInfo> processes = am.getRunningAppProcesses();
		for (int i = 0; i < processes.size(); i++) {
			try {
				AddUserApp(ctx, list, ctx.getPackageManager().getApplicationInfo(processes.get(i).processName, 0));
			} catch (PackageManager.NameNotFoundException e) {
				// such as "pkg:remote"
			}
		}
		return list;
	}

	public static List<SKAppInfo> GetAllBootAppsList(Context ctx) {
		List<SKAppInfo> list = new ArrayList<SKAppInfo>();
		// An app with several BOOT_COMPLETED receivers is counted once.
		List<ResolveInfo> receivers = ctx.getPackageManager().queryBroadcastReceivers(new Intent(Intent.ACTION_BOOT_COMPLETED), 0);
		for (int i = 0; i < receivers.size(); i++) {
			AddUserApp(ctx, list, receivers.get(i).activityInfo.applicationInfo);
		}
		return list;
	}

	public static List<SKAppInfo> GetAllAppsList(Context ctx) {
		List<SKAppInfo> list = new ArrayList<SKAppInfo>();
		List<ApplicationInfo> apps = ctx.getPackageManager().getInstalledApplications(0);
		for (int i = 0; i < apps.size(); i++) {
			AddUserApp(ctx, list, apps.get(i));
		}
		return list;
	}

	public static void KillRunningApp(Context ctx, String packageName) {
		ActivityManager am = (ActivityManager)ctx.getSystemService(Context.ACTIVITY_SERVICE);
		// Only background processes of the package are ended, and the call needs the
		// KILL_BACKGROUND_PROCESSES permission.
		am.killBackgroundProcesses(packageName);
	}
}
