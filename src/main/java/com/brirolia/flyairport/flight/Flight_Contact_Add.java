/*
 * Manual-entry screen that builds a PhoneEntity from a typed name and number and returns it to the
 * caller as a RESULT_OK result under bundle_key_data_object. An empty or badly formatted number
 * shows a toast and keeps the screen open.
 */
package com.brirolia.flyairport.flight;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.brirolia.flyairport.R;
import com.brirolia.flyairport.data.CommonVariable;
import com.brirolia.flyairport.entity.PhoneEntity;

public class Flight_Contact_Add extends Activity {

	private Button btn_confirm;

	private EditText edt_name;
	private EditText edt_number;
	private Context mContext;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.flight_contact_add);
		init();
	}

	private void init() {
		mContext = this;
		((TextView) findViewById(R.id.title)).setText("短信接收人");
		btn_confirm = (Button) findViewById(R.id.head_right);
		btn_confirm.setText("确定");
		btn_confirm.setVisibility(View.VISIBLE);

		edt_name = (EditText) findViewById(R.id.edt_name);
		edt_number = (EditText) findViewById(R.id.edt_number);

		btn_confirm.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				String phoneNum = edt_number.getText().toString();
				// The empty check runs before the format check so each case gets its own message.
				if (phoneNum.equals("")) {
					Toast.makeText(mContext, "手机号码不能为空", Toast.LENGTH_SHORT)
							.show();
					return;
				}
				if (!CommonVariable.checkPhoneNumberFormat(phoneNum)) {
					Toast.makeText(mContext, "手机号码格式错误",
							Toast.LENGTH_SHORT).show();
					return;
				}
				// The name is not validated and may be an empty string.
				String name = edt_name.getText().toString();
				PhoneEntity entity = new PhoneEntity();
				entity.setName(name);
				entity.setPhoneNumber(phoneNum);

				Intent data = new Intent();
				data.putExtra("bundle_key_data_object", entity);
				setResult(RESULT_OK, data);
				finish();
			}
		});
	}

}
