/*
 * Runs one periodic check of the device and then schedules the next one. entrypoint updates
 * traffic, checks timeouts, reads the running, boot and installed app lists, and opens an alert
 * dialog when a remind switch is on and its stored count equals the list size. At the configured
 * HH:mm minute it kills every running app. Whatever happens, sleeptimer then sets an alarm that
 * broadcasts "nextmonitor" to SKMonitorBootRecv one minute later, so each pass arranges the next
 * one.
 */
package com.beltara.sjkong;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class SKUserService {
	public Context ctx;
	
	private List<SKAppInfo> running_apps;
	private List<SKAppInfo> boot_apps;
	private List<SKAppInfo> all_apps;
	
	/**
	 * An exception at any step skips the checks after it. The catch still lets the alarm be set,
	 * so monitoring continues.
	 */
	public void  entrypoint() {
		
		try {
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
				SKUtility.UpdateDayTraffic(ctx);
			}
			
			SKUtility.CheckKongMoneyTimeout(ctx);
			SKUtility.StopAlarmPending(ctx);
			
			// Read once and reused by the first reminder and by the timed clean below.
			running_apps = SKUtility.GetAllRunningAppsList(ctx);
			
			if (SKUtility.GetRemind1SwFlag(ctx) == 1) {
				int checkcount = SKUtility.GetRemind1EtFlag(ctx);
				// The dialog opens only on an exact match: a stored count of 12 fires with 12
				// running apps but not with 13.
				if (checkcount == running_apps.size()) {

					Intent startactivity = new Intent();
					Bundle bundle = new Bundle();
					// Each reminder sends its own oper_type: 5 for running apps, 6 for boot apps,
					// 7 for all apps.
					bundle.putInt("oper_type", 5);
					startactivity.putExtras(bundle);
					startactivity.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					startactivity.setComponent(new ComponentName("com.gooyo.sjkong", "com.gooyo.sjkong.SKAlertDialogActivity"));
					ctx.startActivity(startactivity);
				}
			}
			
			if (SKUtility.GetRemind2SwFlag(ctx) == 1) {
				boot_apps = SKUtility.GetAllBootAppsList(ctx);
				int checkcount = SKUtility.GetRemind2EtFlag(ctx);
				if (checkcount == boot_apps.size()) {
					Intent startactivity = new Intent();
					Bundle bundle = new Bundle();
					bundle.putInt("oper_type", 6);
					startactivity.putExtras(bundle);
					startactivity.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					startactivity.setComponent(new ComponentName("com.gooyo.sjkong", "com.gooyo.sjkong.SKAlertDialogActivity"));
					ctx.startActivity(startactivity);	    	
				}
			}
			
			if (SKUtility.GetRemind3SwFlag(ctx) == 1) {
	        	all_apps = SKUtility.GetAllAppsList(ctx);
				int checkcount = SKUtility.GetRemind3EtFlag(ctx);
				if (checkcount == all_apps.size()) {
					Intent startactivity = new Intent();
					Bundle bundle = new Bundle();
					bundle.putInt("oper_type", 7);
					startactivity.putExtras(bundle);
					startactivity.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					startactivity.setComponent(new ComponentName("com.gooyo.sjkong", "com.gooyo.sjkong.SKAlertDialogActivity"));
					ctx.startActivity(startactivity);	    	
				}
			}
            
            if (SKUtility.GetTimingClean1Flag(ctx) == 1) {
                // Every running app is killed only when the current minute equals the stored
                // HH:mm time. compare_date returns 2 on a parse failure, so that case never
                // matches.
                int rc = this.compare_date(SKUtility.GetTimingCleanTimeFlag(ctx), System.currentTimeMillis());
                if (rc == 0) {
                	
				    for (int i = 0; i < running_apps.size(); i++) {
	                	SKAppInfo appinfo = running_apps.get(i);
	                	SKUtility.KillRunningApp(ctx, appinfo.packageName);
	    	    	}
                }
	        }
		} catch (Exception e) {
			e.printStackTrace();
		}
	    	    
		
		Log.v("MOUA", "sleep 10 minutes");
		// Schedules the next pass 60,000 ms from now.
		sleeptimer(1);
	}

	
    private void sleeptimer(long minutes){
        // Converts minutes to milliseconds: 1 gives 1000 * 60 * 1 = 60,000.
        long nexttime = 1000* 60 * minutes;
        Intent intent = new Intent(this.ctx, SKMonitorBootRecv.class);
        intent.setAction("nextmonitor");
        // The intent, request code and flags are the same on every call, so the same PendingIntent
        // is reused and the new alarm replaces any pending one.
        PendingIntent sender = PendingIntent.getBroadcast(this.ctx, 0, intent, 0); 
        AlarmManager alarm = (AlarmManager)ctx.getSystemService(Context.ALARM_SERVICE);
        alarm.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + nexttime, sender);
    }
    
    /**
     * Both times are reduced to HH:mm in the default time zone and compared on the same base day.
     * It returns 1 if the stored time is later, -1 if earlier, and 0 within the same minute. For
     * example, a stored "08:30" against 08:30:45 formats to "08:30" and gives 0.
     */
    private int  compare_date(String DATE1, long DATE2) {
        Date dt1; Date dt2;
        DateFormat df = new SimpleDateFormat("HH:mm");

        try{
            dt1 = df.parse(DATE1);
            dt2 = df.parse(df.format(new Date(DATE2)));

            if (dt1.getTime() > dt2.getTime()) {
                return 1;
            } else if (dt1.getTime() < dt2.getTime()) {
                return -1;
            } else {
                return 0;
            }

        }catch(Exception   exception){
            exception.printStackTrace();
        }

        return 2;
    }

}
