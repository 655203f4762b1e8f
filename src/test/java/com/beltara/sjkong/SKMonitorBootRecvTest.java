/*
 * Runs whole monitoring passes under Robolectric by sending BOOT_COMPLETED or firing the scheduled
 * alarm. It then checks what each pass leaves behind: the released wake lock and next alarm,
 * reminder screens for app counts, the timed kill of running apps, the daily traffic tally and the
 * kongmoney expiry. Each pass is awaited through SKUtility.monitor_wakelock, which the receiver
 * sets and the pass clears.
 */
package com.beltara.sjkong;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.os.PowerManager;
import android.widget.TextView;

import com.gooyo.sjkong.R;
import com.gooyo.sjkong.SKAlertDialogActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivityManager;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowPowerManager;
import org.robolectric.shadows.ShadowTrafficStats;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SKMonitorBootRecvTest {
	private Application ctx = RuntimeEnvironment.getApplication();
	private SharedPreferences setting = ctx.getSharedPreferences("setting", Context.MODE_PRIVATE);
	private ShadowActivityManager am = shadowOf((ActivityManager)ctx.getSystemService(Context.ACTIVITY_SERVICE));

	private void boot() throws InterruptedException {
		ctx.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
		waitPass();
	}

	/**
	 * Idling the main looper delivers the broadcast, so the lock must exist right after. The pass
	 * then runs on its own thread, and the loop waits up to 10 s for it to clear the field.
	 */
	private void waitPass() throws InterruptedException {
		shadowOf(Looper.getMainLooper()).idle();
		assertNotNull(SKUtility.monitor_wakelock);
		for (int i = 0; i < 200 && SKUtility.monitor_wakelock != null; i++) {
			Thread.sleep(50);
		}
		assertNull(SKUtility.monitor_wakelock);
	}

	// User apps: a and b run, a starts at boot, a, b and c are installed; s is a system app.
	private void setApps() throws Exception {
		// Expected counts: 2 running (a and b; a:remote has no package, s is a system app and this
		// app is skipped), 1 at boot (a twice, plus s) and 3 installed.
		List<ActivityManager.RunningAppProcessInfo> processes = new ArrayList<ActivityManager.RunningAppProcessInfo>();
		for (String name : new String[] { "a", "b", "c", "s" }) {
			PackageInfo info = new PackageInfo();
			info.packageName = name;
			info.applicationInfo = new ApplicationInfo();
			info.applicationInfo.packageName = name;
			info.applicationInfo.flags = name.equals("s") ? ApplicationInfo.FLAG_SYSTEM : 0;
			shadowOf(ctx.getPackageManager()).installPackage(info);
		}
		for (String name : new String[] { "a", "a", "s" }) {
			ResolveInfo receiver = new ResolveInfo();
			receiver.activityInfo = new ActivityInfo();
			// Receivers reuse the installed ApplicationInfo, so the system flag of s carries over.
			receiver.activityInfo.applicationInfo = ctx.getPackageManager().getApplicationInfo(name, 0);
			shadowOf(ctx.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_BOOT_COMPLETED), receiver);
		}
		for (String name : new String[] { "a", "b", "a:remote", "s", ctx.getPackageName() }) {
			processes.add(new ActivityManager.RunningAppProcessInfo(name, 1, null));
		}
		am.setProcesses(processes);
	}

	/**
	 * Turns all three reminders on with the given thresholds.
	 */
	private void setReminders(int running, int boot, int installed) {
		setting.edit().putInt("remind1_sw", 1).putInt("remind1_et", running).putInt("remind2_sw", 1).putInt("remind2_et", boot)
				.putInt("remind3_sw", 1).putInt("remind3_et", installed).commit();
	}

	@Test
	public void passHoldsWakeLockAndAlarmStartsNextPass() throws Exception {
		boot();
		PowerManager.WakeLock first = ShadowPowerManager.getLatestWakeLock();
		// The pass released its lock before clearing the field.
		assertFalse(first.isHeld());
		ShadowAlarmManager alarms = shadowOf((AlarmManager)ctx.getSystemService(Context.ALARM_SERVICE));
		ShadowAlarmManager.ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
		long ahead = alarm.getTriggerAtMs() - System.currentTimeMillis();
		// The next pass is set about one minute ahead, and the lower bound leaves up to 10 s for
		// the pass itself.
		assertTrue(ahead > 50000 && ahead <= 60000);

		alarms.fireAlarm(alarm);
		waitPass();
		// A new lock shows the receiver found the field null again, and exactly one alarm must
		// remain after the second pass.
		assertNotSame(first, ShadowPowerManager.getLatestWakeLock());
		assertEquals(1, alarms.getScheduledAlarms().size());
	}

	@Test
	public void remindersOpenScreenWithCountAtMatchingCounts() throws Exception {
		setApps();
		// The thresholds equal the counts from setApps, so all three reminders are expected.
		setReminders(2, 1, 3);
		boot();
		// The latest start comes first: oper_type 7, 6, then 5.
		for (String message : new String[] { "3 apps are installed.", "1 apps start at boot.", "2 apps are running." }) {
			Intent started = shadowOf(ctx).getNextStartedActivity();
			assertEquals(SKAlertDialogActivity.class.getName(), started.getComponent().getClassName());
			SKAlertDialogActivity dialog = Robolectric.buildActivity(SKAlertDialogActivity.class, started).setup().get();
			assertEquals(message, ((TextView)dialog.findViewById(R.id.alert_message)).getText().toString());
			dialog.findViewById(R.id.alert_ok).performClick();
			assertTrue(dialog.isFinishing());
		}
		// Each threshold is one above its count, and no screen may open.
		setReminders(3, 2, 4);
		boot();
		assertNull(shadowOf(ctx).getNextStartedActivity());
	}

	@Test
	public void timedCleanupKillsRunningUserAppsAtItsMinute() throws Exception {
		setApps();
		SimpleDateFormat minute = new SimpleDateFormat("HH:mm");
		// A time two minutes ahead cannot be the current minute even if the clock turns during the
		// pass, so nothing is killed.
		setting.edit().putInt("timingclean1", 1).putString("timingclean_time", minute.format(new Date(System.currentTimeMillis() + 120000))).commit();
		boot();
		assertNull(am.getBackgroundPackage());

		// Waits out seconds 56 to 59 so the minute formatted next is still current when the pass
		// compares it.
		while (Calendar.getInstance().get(Calendar.SECOND) > 55) {
			Thread.sleep(500);
		}
		setting.edit().putString("timingclean_time", minute.format(new Date())).commit();
		boot();
		// getBackgroundPackage holds the last package killed, and the running user apps are a,
		// then b.
		assertEquals("b", am.getBackgroundPackage());
	}

	private long trafficPass(int rx, int tx) throws InterruptedException {
		ShadowTrafficStats.setMobileRxBytes(rx);
		ShadowTrafficStats.setMobileTxBytes(tx);
		boot();
		return setting.getLong("traffic_used", -1);
	}

	@Test
	public void dayTrafficKeptAcrossPassesAndReboot() throws Exception {
		// Worked through UpdateDayTraffic: the stale day sets base to 1500 and used to 0, and a
		// total of 4000 gives used 2500. A total of 100 is below 4000, so base moves to -2400 and
		// used stays 2500; a total of 300 then gives 2700.
		setting.edit().putString("traffic_day", "20000101").putLong("traffic_base", 5).putLong("traffic_used", 900).commit();
		assertEquals(0, trafficPass(1000, 500));
		assertEquals(2500, trafficPass(3000, 1000));
		assertEquals(2500, trafficPass(100, 0));
		assertEquals(2700, trafficPass(200, 100));
	}

	@Test
	public void kongMoneyExpiresOnlyWhenDue() throws Exception {
		// An hour ahead is not due yet, so the value stays.
		setting.edit().putInt("kongmoney", 50).putLong("kongmoney_time", System.currentTimeMillis() + 3600000).commit();
		boot();
		assertEquals(50, setting.getInt("kongmoney", 0));

		setting.edit().putLong("kongmoney_time", System.currentTimeMillis() - 1000).commit();
		boot();
		assertEquals(0, setting.getInt("kongmoney", -1));
		assertEquals(0, setting.getLong("kongmoney_time", -1));
	}
}
