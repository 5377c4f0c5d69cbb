/*
 * Shows the alertMessage string extra in a dialog-style layout and closes itself when the OK
 * button is tapped.
 */
package com.syvatro.ezdo.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.syvatro.ezdo.R;

public class AlertPopupActivity extends Activity {

	TextView alertMessage;
	Button okButton;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_alert_dialog);

		// This is the only extra read; its text is copied as-is into the message view.
		String message = getIntent().getStringExtra("alertMessage");

		alertMessage = (TextView) findViewById(R.id.alert_message);
		okButton = (Button) findViewById(R.id.alert_ok_button);

		alertMessage.setText(message);

		okButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				AlertPopupActivity.this.finish();
			}
		});

	}

}
