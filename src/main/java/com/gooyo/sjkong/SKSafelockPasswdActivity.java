/*
 * Asks for the app-lock password: the screen shows the lock kind and package named by the intent,
 * and OK compares the input with the stored safelock_passwd. On a match it sets
 * SKUtility.global_userdisplay to 1 and closes the screen.
 */
package com.gooyo.sjkong;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.beltara.sjkong.SKUtility;

public class SKSafelockPasswdActivity extends Activity {
	private EditText passwd_input;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.safelock_passwd);
		
		// tab_index picks an entry of lock_kinds with no bounds check. It is 0 when absent, and an
		// index past the array end throws.
		String[] kinds = getResources().getStringArray(R.array.lock_kinds);
		((TextView)findViewById(R.id.passwd_kind)).setText(kinds[getIntent().getIntExtra("tab_index", 0)]);
		((TextView)findViewById(R.id.passwd_package)).setText(getIntent().getStringExtra("pktname"));
		passwd_input = (EditText)findViewById(R.id.passwd_input);
		
		findViewById(R.id.passwd_ok).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				String passwd = passwd_input.getText().toString();
				if (passwd.length() == 0) {
					Toast.makeText(SKSafelockPasswdActivity.this, R.string.passwd_empty, Toast.LENGTH_SHORT).show();
				}
				else if (!passwd.equals(SKUtility.GetSafelockPasswdFlag(SKSafelockPasswdActivity.this))) {
					Toast.makeText(SKSafelockPasswdActivity.this, R.string.passwd_wrong, Toast.LENGTH_SHORT).show();
					// A wrong attempt clears the field and keeps the screen open.
					passwd_input.setText("");
				}
				else {
					SKUtility.global_userdisplay = 1;
					finish();
				}
			}
		});
	}
}
