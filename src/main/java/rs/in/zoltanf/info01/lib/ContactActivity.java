/*
 * Collects a message and, when it is not blank, hands it to an e-mail app that the user picks from
 * a chooser, with a fixed recipient and subject.
 */
package rs.in.zoltanf.info01.lib;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import rs.in.zoltanf.info01.lib.base.BaseFragmentActivity;

/**
 * "Kontakt": a message to the author, handed to an e-mail app.
 */
public class ContactActivity extends BaseFragmentActivity implements View.OnClickListener {

	EditText edtMessage;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_contact);
		setActionBarTitle("Kontakt", "");
		edtMessage = (EditText) findViewById(R.id.edtMessage);
		findViewById(R.id.btnSend).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// Trimming makes a message of only spaces count as empty, so it gets the toast and no
		// intent is started.
		String message = edtMessage.getText().toString().trim();
		if (message.length() == 0) {
			Toast.makeText(this, "Unesite poruku.", Toast.LENGTH_LONG).show();
		} else {
			Intent emailIntent = new Intent(Intent.ACTION_SEND);
			emailIntent.setType("plain/text");
			emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[] { "support@app.example" });
			emailIntent.putExtra(Intent.EXTRA_SUBJECT, "Info Lite 01 aplikacija");
			emailIntent.putExtra(Intent.EXTRA_TEXT, message);
			// The chooser carries the ACTION_SEND intent as its EXTRA_INTENT, which is where
			// ScreensTest reads the recipient and text back.
			startActivity(Intent.createChooser(emailIntent, "Send Email..."));
		}
	}
}
