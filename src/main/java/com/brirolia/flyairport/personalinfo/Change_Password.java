/*
 * Lets a logged-in user change the account password. Tapping the header's right button runs local
 * checks on the three fields in setListener. Only when they all pass does it call
 * update_password.process, whose getData sends the MD5 hex of the old and new passwords along with
 * the stored token and phone number. On a successful parse, the stored login state is rewritten
 * with the new plain password and the screen closes. The handler's callbacks read the EditText
 * fields when they run, so they use whatever is on screen at that moment.
 */
package com.brirolia.flyairport.personalinfo;

import android.app.Activity;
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
import com.brirolia.flyairport.parser.ServerData_Parser;
import com.brirolia.flyairport.util.EncryptUtil;

import java.util.Map;

public class Change_Password extends Activity {

    private Button btn_change_pwd;
    private EditText edt_current_pwd;
    private EditText edt_new_pwd;
    private EditText edt_confirm_pwd;

    /**
     * Built once in init; its getData and onParseDataSuccess both read the edit fields directly
     * rather than captured copies.
     */
    private BaseDataHandler update_password;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.personal_change_pwd);
        init();
    }

    private void init() {
        TextView title = (TextView) findViewById(R.id.title);
        btn_change_pwd = (Button) findViewById(R.id.head_right);

        edt_current_pwd = (EditText) findViewById(R.id.edt_current_pwd);
        edt_new_pwd = (EditText) findViewById(R.id.edt_new_pwd);
        edt_confirm_pwd = (EditText) findViewById(R.id.edt_confirm_pwd);

        title.setText("修改密码");
        btn_change_pwd.setVisibility(View.VISIBLE);
        btn_change_pwd.setText("提交");

        update_password = new BaseDataHandler(Change_Password.this) {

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
                String userName = CommonVariable.getPhoneNo(mContext);
                String oldPassword = edt_current_pwd.getText().toString();
                String newPassword = edt_new_pwd.getText().toString();
                return GetDataMethod.updatePassword(token, userName,
                        EncryptUtil.getMD5HexString(oldPassword, false),
                        EncryptUtil.getMD5HexString(newPassword, false));
            }

            @Override
            protected void onParseDataSuccess() {
                Toast.makeText(mContext, "密码已修改", Toast.LENGTH_SHORT).show();
                // Only the password changes in the saved state: user id, token and phone number
                // are read back and written unchanged. The new password is taken from the field
                // again, not from the hashed value that was sent.
                CommonVariable.saveLoginState(mContext, CommonVariable.getUserId(mContext), CommonVariable.getToken(mContext), CommonVariable.getPhoneNo(mContext), edt_new_pwd.getText().toString());
                Change_Password.this.finish();
            }
        };

        setListener();
    }

    protected void setListener() {
        btn_change_pwd.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Checks run in this order: current password present, new password at least 6
                // characters, confirmation equal to the new password. For example, a new password
                // "abc12" (5 characters) stops at the length toast, and "abc123" with confirmation
                // "abc124" stops at the mismatch toast.
                if (!edt_current_pwd.getText().toString().equals("")) {
                    if (edt_new_pwd.getText().toString().equals("")
                            || edt_new_pwd.getText().toString().length() < 6) {
                        Toast.makeText(getApplicationContext(), "请输入至少6位字符新密码",
                                Toast.LENGTH_SHORT).show();
                    } else {
                        if (!edt_confirm_pwd
                                .getText()
                                .toString()
                                .equals(edt_new_pwd.getText()
                                        .toString())) {
                            Toast.makeText(getApplicationContext(),
                                    "两次输入的密码不一致", Toast.LENGTH_SHORT).show();
                        } else {
                            update_password.process(true);
                        }
                    }
                } else {
                    Toast.makeText(getApplicationContext(), "请输入当前密码",
                            Toast.LENGTH_SHORT).show();
                }
            }
        });
    }
}
