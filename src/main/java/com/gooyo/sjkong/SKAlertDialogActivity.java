/*
 * Shows a one-button reminder whose text is chosen by the oper_type extra and filled with the
 * matching threshold from the settings; OK closes it.
 */
package com.gooyo.sjkong;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.beltara.sjkong.SKUtility;

public class SKAlertDialogActivity extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.alert_dialog);
		
		int oper_type = getIntent().getIntExtra("oper_type", 0);
		String message = "";
		// 5, 6 and 7 map to the running, boot and installed reminders, and any other value leaves
		// the message empty. The number shown is the stored threshold, not a fresh count.
		if (oper_type == 5) {
			message = getString(R.string.remind_running, SKUtility.GetRemind1EtFlag(this));
		}
		else if (oper_type == 6) {
			message = getString(R.string.remind_boot, SKUtility.GetRemind2EtFlag(this));
		}
		else if (oper_type == 7) {
			message = getString(R.string.remind_installed, SKUtility.GetRemind3EtFlag(this));
		}
		((TextView)findViewById(R.id.alert_message)).setText(message);
		
		findViewById(R.id.alert_ok).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
	}
}
