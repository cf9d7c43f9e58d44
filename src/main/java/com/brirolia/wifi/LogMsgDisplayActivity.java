/*
 * Shows a log text passed in the intent extra named by LOG and lets the user copy it to the
 * clipboard.
 */
package com.brirolia.wifi;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.brirolia.flyairport.R;

public class LogMsgDisplayActivity extends Activity {
	public static final String LOG = "logmessage";
	TextView tv;
	Button copy;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.wifi_log);
		tv = (TextView) findViewById(R.id.text);
		copy = (Button) findViewById(R.id.wifi_log_copy);
		copy.setClickable(false);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The extra is read again on every resume from the launching intent. The copy button is
		// made clickable only when the extra is present, and it copies that same text.
		final String logMsg = getIntent().getStringExtra(LOG);
		if (logMsg != null) {
			tv.setText(logMsg);
			copy.setClickable(true);
		}
		copy.setOnClickListener(new View.OnClickListener() {
			
			@SuppressWarnings("deprecation")
			public void onClick(View v) {
				ClipboardManager cmb = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
				cmb.setText(logMsg);
				
			}
		});
	}
}
