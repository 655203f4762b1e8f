/*
 * Starts one monitoring pass on every broadcast it gets: it takes a partial wake lock if none is
 * stored and runs the pass on a new SKServiceThread. It starts an SKRedLogThread only when
 * SKRedLogThread.is_start_running reads 0.
 */
package com.beltara.sjkong;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.PowerManager;

/**
 * The app's start: BOOT_COMPLETED and the "nextmonitor" alarm each run one monitoring pass.
 */
public class SKMonitorBootRecv extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
		Context ctx = context.getApplicationContext();
		
		// Held until SKServiceInstance releases it at the end of the pass.
		if (SKUtility.monitor_wakelock == null) {
			PowerManager pm = (PowerManager)ctx.getSystemService(Context.POWER_SERVICE);
			SKUtility.monitor_wakelock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "MOUA");
			SKUtility.monitor_wakelock.acquire();
		}
		new SKServiceThread(ctx).start();
		
		// Boots and alarms repeat, so this flag keeps them from starting a second SKRedLogThread.
		if (SKRedLogThread.is_start_running == 0) {
			SKRedLogThread redlog = new SKRedLogThread();
			redlog.setContext(ctx);
			redlog.start();
		}
	}
}
