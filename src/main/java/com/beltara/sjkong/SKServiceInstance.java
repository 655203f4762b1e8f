/*
 * Runs one monitoring pass in a shared SKUserService after a one-second pause, then releases the
 * monitor wake lock if one is held.
 */
package com.beltara.sjkong;

import android.content.Context;
import android.util.Log;

public class SKServiceInstance {
	public static SKServiceInstance instance = null;
	private SKUserService usersrv = new SKUserService();
	
	protected SKServiceInstance(){
	}
	
	public static void run(Context _ctx) {
	    try {
	        Thread.sleep(1000);
        }
        catch(InterruptedException  e) {
            Log.e("MOUA", "sleep error");
        }

        // The singleton is created lazily and kept, and each call replaces the service's context
        // before entrypoint runs.
        if(instance == null)
            instance = new SKServiceInstance();
        instance.usersrv.ctx = _ctx;
 	    instance.usersrv.entrypoint();
 	   
 	   // Released after the pass so the device can sleep again until the next alarm.
 	   if(SKUtility.monitor_wakelock!=null){
 		   SKUtility.monitor_wakelock.release();
 		   SKUtility.monitor_wakelock=null;
 	   }
	}
}
