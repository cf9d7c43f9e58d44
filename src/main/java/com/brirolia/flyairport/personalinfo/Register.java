/*
 * Registers a new account from a phone number alone. The register button checks that the number is
 * non-empty and passes CommonVariable.checkPhoneNumberFormat, then calls registerHandler.process.
 * Its getData sends the token, the number, the app version code and a fixed "100000" value. A
 * successful parse shows a toast and finishes, returning to whichever screen opened this one.
 */
package com.brirolia.flyairport.personalinfo;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.brirolia.flyairport.R;
import com.brirolia.flyairport.data.BaseDataHandler;
import com.brirolia.flyairport.data.CommonVariable;
import com.brirolia.flyairport.data.GetDataMethod;
import com.brirolia.flyairport.parser.ServerData_Parser;

import java.util.Map;

public class Register extends Activity {
    private EditText edt_phone_num;
    private View btn_register;
    private Context mContext;
    private BaseDataHandler registerHandler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.personal_register);

        init();
    }

    private void init() {
        mContext = Register.this;
        TextView title = (TextView) findViewById(R.id.title);
        edt_phone_num = (EditText) findViewById(R.id.phonenum);
        btn_register = findViewById(R.id.btn_register);
        title.setText("个人中心");
        setListener();
    }

    private void setListener() {
        // The listener is attached before registerHandler is assigned just below. This works
        // because the handler is only used inside onClick, which cannot run until setListener has
        // returned.
        btn_register.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // register with the entered phone number
                String str_phone_num = edt_phone_num.getText().toString();
                if (!str_phone_num.equals("")) {
                    if (CommonVariable.checkPhoneNumberFormat(str_phone_num)) {

                        registerHandler.process(true);
                    } else {
                        Toast.makeText(getApplicationContext(), "手机号码格式错误",
                                Toast.LENGTH_SHORT).show();
                    }
                } else {
                    // An empty number reuses the shared username/password prompt string rather
                    // than a register-specific message.
                    Toast.makeText(getApplicationContext(),
                            R.string.username_password_toast, Toast.LENGTH_SHORT)
                            .show();
                }
            }
        });

        registerHandler = new BaseDataHandler(Register.this) {

            @Override
            public Map<String, Object> parseResult(String parserContent) {
                ServerData_Parser<String> parser = new ServerData_Parser<String>() {

                    @Override
                    protected String getNewEntity() {
                        return null;
                    }
                };
                // getNewEntity returns null, so no typed entity is built; the resulting map is
                // stored in the inherited parse_Result field as well as returned.
                return (parse_Result = parser.parser(parserContent, null));
            }

            @Override
            public Map<String, Object> getData() {
                String token = CommonVariable.getToken(mContext);
                String userName = edt_phone_num.getText().toString();
                int versionCode = CommonVariable.getVersionCode(mContext);

                return GetDataMethod
                        .register(token, userName, versionCode, "100000");
            }

            @Override
            protected void onParseDataSuccess() {
                // Nothing from the response is stored, so this step does not log the user in.
                Toast.makeText(mContext, "注册成功", Toast.LENGTH_SHORT).show();
                Register.this.finish();
            }
        };

    }
}
