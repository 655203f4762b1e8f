/*
 * Checks the app lock under Robolectric with two tests. The first fills the safelock table, boots
 * the monitor and feeds launch lines through a file, expecting the password screen for the enabled
 * package only. The second drives the password screen through empty, wrong and right input.
 */
package com.beltara.sjkong;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import com.gooyo.sjkong.R;
import com.gooyo.sjkong.SKSafelockPasswdActivity;
import com.sjkongdb.SKDBHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileWriter;

@RunWith(RobolectricTestRunner.class)
public class SKAppLockTest {
	private Application ctx = RuntimeEnvironment.getApplication();
	/**
	 * The test appends ActivityManager launch lines here and expects the log watcher to read them.
	 */
	private File buffer = new File("/tmp/logcat.txt");

	private void writeLog(String... packagenames) throws Exception {
		// The file is opened in append mode, so earlier lines stay until something else empties
		// it.
		FileWriter out = new FileWriter(buffer, true);
		for (String packagename : packagenames) {
			out.write("I/ActivityManager(   61): Starting: Intent { cat=[android.intent.category.LAUNCHER] cmp="
					+ packagename + "/.Main } from pid 500\n");
		}
		out.close();
	}

	@Test
	public void launchOfLockedAppOpensPasswordScreen() throws Exception {
		SKDBHelper db = new SKDBHelper(ctx);
		// notes is stored with enable 1 and bank with enable 0, so only notes should lock.
		for (String[] row : new String[][] { { "com.example.notes", "1" }, { "com.example.bank", "0" } }) {
			ContentValues values = new ContentValues();
			values.put("packagename", row[0]);
			values.put("enable", row[1]);
			values.put("type", 4);
			db.getWritableDatabase().insert("safelock", null, values);
		}
		db.close();
		// Lines already in the buffer are cleared by the watcher's start.
		writeLog("com.example.notes");

		ctx.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
		shadowOf(Looper.getMainLooper()).idle();
		// Waits up to 5 s for the file to be emptied, so the later lines are written after the
		// watcher has started.
		for (int i = 0; i < 100 && buffer.length() > 0; i++) {
			Thread.sleep(50);
		}
		writeLog("com.example.bank", "com.example.games", "com.example.notes");

		Intent started = null;
		// Polls for up to 10 s, since the watcher runs on its own thread.
		for (int i = 0; i < 200 && started == null; i++) {
			Thread.sleep(50);
			started = shadowOf(ctx).getNextStartedActivity();
		}
		assertEquals(SKSafelockPasswdActivity.class.getName(), started.getComponent().getClassName());
		// Index 5 is the kind that the second test reads as "Inbox".
		assertEquals(5, started.getIntExtra("tab_index", 0));
		assertEquals("com.example.notes", started.getStringExtra("pktname"));
		// The latest start comes first, so bank and games opened nothing.
		assertNull(shadowOf(ctx).getNextStartedActivity());

		// Destroying this JVM's child processes is expected to end the watcher, which must then
		// reset is_start_running to 0 within 5 s.
		ProcessHandle.current().descendants().forEach(ProcessHandle::destroy);
		for (int i = 0; i < 100 && SKRedLogThread.is_start_running == 1; i++) {
			Thread.sleep(50);
		}
		assertEquals(0, SKRedLogThread.is_start_running);
	}

	@Test
	public void passwordScreenChecksThePassword() {
		// Stores the password that the input is compared with.
		ctx.getSharedPreferences("setting", Context.MODE_PRIVATE).edit().putString("safelock_passwd", "1234").commit();
		Intent intent = new Intent(ctx, SKSafelockPasswdActivity.class).putExtra("tab_index", 5).putExtra("pktname", "com.example.notes");
		SKSafelockPasswdActivity screen = Robolectric.buildActivity(SKSafelockPasswdActivity.class, intent).setup().get();
		assertEquals("Inbox", ((TextView)screen.findViewById(R.id.passwd_kind)).getText().toString());
		assertEquals("com.example.notes", ((TextView)screen.findViewById(R.id.passwd_package)).getText().toString());
		EditText input = (EditText)screen.findViewById(R.id.passwd_input);

		screen.findViewById(R.id.passwd_ok).performClick();
		assertEquals("Enter the password.", ShadowToast.getTextOfLatestToast());
		input.setText("9999");
		screen.findViewById(R.id.passwd_ok).performClick();
		assertEquals("Wrong password.", ShadowToast.getTextOfLatestToast());
		assertEquals("", input.getText().toString());
		assertFalse(screen.isFinishing());

		// This static field keeps its value between tests, so it is cleared first. Only a correct
		// password sets it back to 1.
		SKUtility.global_userdisplay = 0;
		input.setText("1234");
		screen.findViewById(R.id.passwd_ok).performClick();
		assertEquals(1, SKUtility.global_userdisplay);
		assertTrue(screen.isFinishing());
	}
}
