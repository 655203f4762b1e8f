/*
 * Watches the system log for app launches and, when a launched package has an enabled lock record
 * in the database, opens the password activity for it. run clears logcat, starts a second logcat
 * limited to ActivityManager info lines, and reads its output line by line. Each line is sorted
 * into a launch kind, then isContainLock finds the first enabled record whose package name appears
 * in the line and returns its lock type. The static flags and cur_packagename are shared with
 * SKUtility and the password screen, and stopRunning only clears the flags.
 */
package com.beltara.sjkong;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.util.Log;

import com.sjkongdb.SKDBHelper;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

public class SKRedLogThread extends Thread {
	/**
	 * Set to 1 when run begins and back to 0 on stop or on any logcat failure, alongside
	 * SKUtility.is_running.
	 */
	public static int is_start_running = 0; 
	public Context ctx;
	/**
	 * Package name from the last isContainLock match; it is sent with the password intent as
	 * "pktname".
	 */
	public static String cur_packagename = null;
	
	/**
	 * Clears both running flags; run sets them to 1 when the thread starts.
	 */
	public SKRedLogThread() {
		is_start_running = 0;
		SKUtility.is_running = 0;
	}

	public void setContext(Context _ctx) {
		ctx = _ctx;
	}

	public void run() {
		Process ps;
		String line;
		BufferedReader redResult;
		
		SKUtility.is_running = 1;
		is_start_running = 1;
		
		try {
			// Clearing the buffer first keeps launches logged before the thread started from
			// triggering the lock screen.
			ps = Runtime.getRuntime().exec("/system/bin/logcat -c");
		} catch (IOException e) {
			SKUtility.is_running = 0;
			is_start_running = 0;
			Log.e("MOUA", "ReadLog -c Error");
			return;
		}
		
		try {
			// Waits for the clear to finish, so the reading logcat does not start until the old
			// lines are gone.
			ps.waitFor();
		} catch (Exception e1) {
			SKUtility.is_running = 0;
			is_start_running = 0;
			Log.e("MOUA", "ReadLog waitfor Error");
			return;
		}
		
		
		try {
			ps = Runtime.getRuntime().exec("/system/bin/logcat ActivityManager:I *:S");
		} catch (IOException e) {
			SKUtility.is_running = 0;
			is_start_running = 0;
			Log.e("MOUA", "ReadLog start Error");
			return;
		}

		Log.e("MOUA", "Start to read logs");
		try {
		    redResult = new BufferedReader(new InputStreamReader(ps.getInputStream()));

		    while (true) {
		    	// While stopped, the loop keeps the logcat process open and checks the flag once a
		    	// second without reading lines.
		    	if (SKUtility.is_running != 1) {
		    		try {
		    			Thread.sleep(1000);
		    		}
		    		catch(InterruptedException  e) {
		    			Log.e("MOUA", "sleep error");
		    		}
		    		continue;
		    	}
		    	
		    	// Blocks until logcat emits a line. Null means the stream ended, which leaves
		    	// the loop.
		    	line = redResult.readLine();
		    	// A null line is turned into an IOException so the catch block below destroys the
		    	// process and clears the flags.
		    	if (line == null) {
		    		throw new IOException();
		    	}
		    	
		    	int get_mode = 0;
		    	// Lines that contain "Displayed" count only while global_userdisplay is 1, as mode
		    	// 1. In both branches a launcher intent, or a "Starting: Intent" line that also
		    	// contains "pid -1", gives mode 2.
		    	if (SKUtility.global_userdisplay == 1) {
		    		if (line.contains("Displayed")) {
		    			get_mode = 1;
		    		}
		    		else if (line.contains("android.intent.category.LAUNCHER")) {
		    			get_mode = 2;
		    		}
		    		else if (line.contains("Starting: Intent")) {
		    			if (line.contains("pid -1")) {
		    				get_mode = 2;
		    			}
		    		}
		    	}
		    	else {
		    		if (line.contains("android.intent.category.LAUNCHER")) {
		    			get_mode = 2;
		    		}
		    		else if (line.contains("Starting: Intent")) {
		    			if (line.contains("pid -1")) {
		    				get_mode = 2;
		    			}
		    		}
		    	}
		    	
		    	
		    	if (get_mode > 0) {
		    		// A database lookup runs for every classified line; 0 means no enabled record
		    		// matched.
		    		int lock_type = isContainLock(line);
		    		
		    		if (lock_type > 0) {
		    			// Lines containing "MOUA" are skipped.
		    			if (!line.contains("MOUA")) {
		    				Log.e("MOUA", "App Starting Log: "+line);
		    				
		    				Intent startactivity = new Intent();
	    					Bundle bundle = new Bundle();
	    					int tab_idx = 0;
	    					// Maps the lock type to a tab index. Types 4 and 5 swap places (4
	    					// gives 5, 5 gives 4), and any other type leaves 0.
	    					if (lock_type == 1) {
	    						tab_idx = 1;
	    					}
	    					else if (lock_type == 2) {
	    						tab_idx = 2;
	    					}
	    					else if (lock_type == 3) {
	    						tab_idx = 3;
	    					}
	    					else if (lock_type == 4) {
	    						tab_idx = 5;
	    					}
	    					else if (lock_type == 5) {
	    						tab_idx = 4;
	    					}
	    					bundle.putInt("tab_index", tab_idx);
	    					bundle.putString("pktname", cur_packagename);
	    					startactivity.putExtras(bundle);
	    					// NEW_TASK is needed because the activity is started from a plain
	    					// Context outside any activity task.
	    					startactivity.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
	    					startactivity.setComponent(new ComponentName("com.gooyo.sjkong", "com.gooyo.sjkong.SKSafelockPasswdActivity"));
	    					ctx.startActivity(startactivity);
	    					
	    					// Only a mode 2 launch resets global_userdisplay, which stops
	    					// "Displayed" lines from matching afterwards.
	    					if (get_mode == 2) {
	    						SKUtility.global_userdisplay = 0;

	    					}
		    			}
		    		}
		    	}
		    }
		} catch (IOException e) {
			// Kills the logcat child process so it does not outlive the reading loop.
			ps.destroy();
			SKUtility.is_running = 0;
			is_start_running = 0;
			Log.e("MOUA", "ReadLog Stream Error");
		}
	}
	
	/**
	 * The run loop stays alive after this call and waits for the flag to be set again.
	 */
	public void stopRunning() {
	    SKUtility.is_running = 0;
	    is_start_running = 0;	
	}
	
	/**
	 * Walks the enabled lock records in query order and returns column 7 of the first one whose
	 * package name is a substring of the line. It also sets cur_packagename. With no rows, or no
	 * match, it returns 0. The cursor and helper are closed on both return paths.
	 */
	public int  isContainLock(String line) {
		SKDBHelper   mDataBase;
		Cursor       mDataCursor; 
		
		mDataBase = new SKDBHelper(ctx);
	    mDataCursor = mDataBase.SelectSafelockListRecordEnable();
	    if (mDataCursor.getCount() > 0) {
	    	mDataCursor.moveToFirst();
	    	for (int i = 0; i < mDataCursor.getCount(); i++) {
	    		int id = mDataCursor.getInt(0);
	    		String packagename = mDataCursor.getString(2);
	    		int lock_type = mDataCursor.getInt(7);
	    		
	    		Log.e("MOUA", "id: "+id);
	    		Log.e("MOUA", "packagename: "+packagename);
	    		Log.e("MOUA", "type: "+lock_type);
	    		
	    		if (line.contains(packagename)) {
	    			cur_packagename = packagename;
	    			Log.e("MOUA", "Found: "+packagename);
	    			mDataCursor.close();
	    			mDataBase.close();
	    			return lock_type;
	    		}
	    		mDataCursor.moveToNext();

    		}
	    	
	    }
	    mDataCursor.close();
	    mDataBase.close();
	    
	    return 0;
	}

}
