/*
 * Builds the top-up USSD request from the entered phone number and amount and dials it through
 * USSDHelper; both fields must be non-blank after trimming.
 */
package rs.in.zoltanf.info01.lib;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import rs.in.zoltanf.info01.lib.base.BaseFragmentActivity;
import rs.in.zoltanf.info01.lib.helpers.USSDHelper;

/**
 * "Slanje dopune": sends credit to another number with the operator's USSD request.
 */
public class CreditActivity extends BaseFragmentActivity implements View.OnClickListener {

	// USSD request for a top-up: recipient's number, then the amount
	static final String USSD_SEND_CREDIT = "*121*%s*%s#";

	EditText edtNumber;
	EditText edtAmount;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_credit);
		setActionBarTitle("Slanje dopune", "");
		edtNumber = (EditText) findViewById(R.id.edtNumber);
		edtAmount = (EditText) findViewById(R.id.edtAmount);
		findViewById(R.id.btnSend).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		String number = edtNumber.getText().toString().trim();
		String amount = edtAmount.getText().toString().trim();
		// Either field blank gives a toast and starts nothing.
		if (number.length() == 0 || amount.length() == 0) {
			Toast.makeText(this, "Unesite broj telefona i iznos dopune.", Toast.LENGTH_LONG).show();
		} else {
			// Example: number 0641234567 and amount 200 give *121*0641234567*200#, which
			// USSDHelper dials as tel:*121*0641234567*200%23.
			USSDHelper.SendUSSDCall(this, String.format(USSD_SEND_CREDIT, number, amount));
		}
	}
}
