/*
 * Signs a user in by phone number and password, and also offers registration and a password-reset
 * request. init finds the views, builds both handlers and only then attaches the listeners, so the
 * handlers exist before any click. A successful login stores the user id, phone number and typed
 * password through CommonVariable.saveLoginState and finishes with RESULT_OK. That result is how a
 * caller that started this screen for a result learns the sign-in worked. The forgot-password path
 * sends only the token and phone number and leaves the screen open.
 */
package com.brirolia.flyairport.personalinfo;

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
import com.brirolia.flyairport.data.BaseDataHandler;
import com.brirolia.flyairport.data.CommonVariable;
import com.brirolia.flyairport.data.GetDataMethod;
import com.brirolia.flyairport.parser.Login_Parser;
import com.brirolia.flyairport.parser.ServerData_Parser;
import com.brirolia.flyairport.util.EncryptUtil;

import java.util.HashMap;
import java.util.Map;

public class Login extends Activity {

    private EditText edt_phone_num;
    private Button btn_signin;
    private Button btn_register;
    private View btn_forget;
    private EditText edt_password;

    private BaseDataHandler loginHandler;
    /**
     * Reads the phone field when its request is built, so it uses whatever number is typed at that
     * time.
     */
    private BaseDataHandler forgetPassword;

    private Context mContext;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.personal_login);

        init();
    }

    private void init() {
        mContext = Login.this;
        TextView title = (TextView) findViewById(R.id.title);
        edt_phone_num = (EditText) findViewById(R.id.phonenum);
        btn_register = (Button) findViewById(R.id.head_right);
        btn_signin = (Button) findViewById(R.id.btn_login);
        edt_password = (EditText) findViewById(R.id.password);
        btn_forget = findViewById(R.id.btn_forget);
        title.setText("个人中心");

        btn_register.setVisibility(View.VISIBLE);
        btn_register.setText("注册");

        initHanlder();
        setListener();
    }

    protected void setListener() {
        btn_signin.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                // login with the current username and password
                String str_phone_num = edt_phone_num.getText().toString();
                String str_password = edt_password.getText().toString();

                // Both fields must be non-empty; unlike the forgot-password path, the phone number
                // format is not checked here.
                if (!str_phone_num.equals("") && !str_password.equals("")) {
                    // While a login request is still running, another tap only shows the
                    // in-progress toast instead of starting a second request.
                    if (loginHandler.isProcess())
                        Toast.makeText(getApplicationContext(),
                                R.string.sign_in_ing, Toast.LENGTH_SHORT)
                                .show();
                    else {
                        loginHandler.process(true);
                    }

                } else {
                    Toast.makeText(getApplicationContext(),
                            R.string.username_password_toast, Toast.LENGTH_SHORT)
                            .show();
                }
            }
        });
        btn_register.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Registration opens on top of this screen and nothing is passed back, so the user
                // still has to sign in here afterwards.
                Intent intent = new Intent(mContext, Register.class);
                startActivity(intent);
            }
        });

        btn_forget.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                String strPhoneNumber = edt_phone_num.getText().toString();
                // The reset request is sent only when the number is non-empty and passes
                // checkPhoneNumberFormat; each failure shows its own toast.
                if (strPhoneNumber.equals("")) {
                    Toast.makeText(mContext, "手机号不可为空", Toast.LENGTH_SHORT).show();
                } else if (!CommonVariable
                        .checkPhoneNumberFormat(strPhoneNumber)) {
                    Toast.makeText(mContext, "手机号格式错误", Toast.LENGTH_SHORT).show();
                } else {
                    forgetPassword.process(true);
                }

            }
        });
    }

    private void initHanlder() {
        loginHandler = new BaseDataHandler(Login.this) {

            @Override
            public Map<String, Object> parseResult(String parserContent) {
                Login_Parser parser = new Login_Parser();
                return parse_Result = parser.parser(parserContent);
            }

            @Override
            public Map<String, Object> getData() {

                String token = CommonVariable.getToken(mContext);
                String userName = edt_phone_num.getText().toString();
                String password = edt_password.getText().toString();
                String deviceId = CommonVariable.getDeviceId(mContext);
                // The server receives the MD5 hex of the password. On success, the plain text is
                // read again from the field for saveLoginState.
                String encryptPassword = EncryptUtil.getMD5HexString(password,
                        false);
                return GetDataMethod.login(token, deviceId, userName,
                        encryptPassword);
            }

            @Override
            protected void onParseDataSuccess() {
                // The response map must hold a HashMap under "key_response_data" containing a
                // numeric "userId" string. A missing or non-numeric value makes Long.parseLong
                // throw NumberFormatException, and a value of another type fails the cast with
                // ClassCastException.
                long userID = Long
                        .parseLong(((HashMap<String, String>) parse_Result
                                .get("key_response_data")).get("userId"));
                String session = "";
                String userName = edt_phone_num.getText().toString();
                String password = edt_password.getText().toString();
                CommonVariable.saveLoginState(mContext, userID, session,
                        userName, password);
                // RESULT_OK must be set before finish so that PersonalInfo.onActivityResult
                // rebuilds its screen instead of closing.
                Login.this.setResult(RESULT_OK);
                Login.this.finish();
            }

        };
        forgetPassword = new BaseDataHandler(Login.this) {

            @Override
            public Map<String, Object> parseResult(String parserContent) {
                ServerData_Parser<String> parser = new ServerData_Parser<String>() {

                    @Override
                    protected String getNewEntity() {
                        return null;
                    }
                };
                return (parse_Result = parser.parser(parserContent, null));
            }

            @Override
            public Map<String, Object> getData() {
                String token = CommonVariable.getToken(mContext);
                String userName = edt_phone_num.getText().toString();
                return GetDataMethod.forgetPassword(token, userName);
            }

            @Override
            protected void onParseDataSuccess() {
                Toast.makeText(mContext, "密码会以短信形式发到您的注册手机上",
                        Toast.LENGTH_SHORT).show();
            }
        };
    }
}
