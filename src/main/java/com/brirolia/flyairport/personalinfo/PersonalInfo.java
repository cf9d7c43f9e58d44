/*
 * Shows the personal-centre menu, or sends the user to sign in first. init checks the stored login
 * state: when logged out, it starts Login for a result and builds nothing. onActivityResult then
 * calls init again after a RESULT_OK sign-in, or finishes otherwise. When logged in, init fills
 * three ListViews from parallel label and icon arrays, resizes each list, and wires the logout
 * button, which clears the stored login state and closes the screen. Item clicks open the password
 * or feedback screens or dial customer service.
 */
package com.brirolia.flyairport.personalinfo;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.brirolia.flyairport.R;
import com.brirolia.flyairport.adapter.SimpleList_Adapter;
import com.brirolia.flyairport.data.CommonVariable;
import com.brirolia.flyairport.util.ListView_Help;

public class PersonalInfo extends Activity {

    private ListView listViewFirst;
    private ListView listViewSecond;
    private ListView listViewThird;

    private SimpleList_Adapter adapterFirst;
    private SimpleList_Adapter adapterSecond;
    private SimpleList_Adapter adapterThird;

    private Button btn_quit;

    /**
     * Each label array is paired by position with the icon array of the same group, so both must
     * keep the same length and order.
     */
    private String[] listDataFirst = {"手机号", "修改密码"};
    private String[] listDataSecond = {"设置微博帐号", "分享到新浪微博"};
    private String[] listDataThird;
    private int[] imageResourcesFirst = {R.drawable.list_icon_phone,
            R.drawable.list_icon_change_password};
    private int[] imageResourcesSecond = {R.drawable.list_icon_web_setting,
            R.drawable.list_icon_weibo};
    private int[] imageResourcesThird = new int[]{R.drawable.list_icon_feedback,
            R.drawable.list_icon_phone};

    /**
     * Links the Login result back to this activity in onActivityResult.
     */
    private final int REQUEST_CODE_SINGIN = 1;

    private Context mContext;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.personal_info);

        // Built here rather than as a field initializer because getString needs the activity's
        // resources, which are not yet available while fields are initialized.
        listDataThird = new String[]{"意见反馈", "客服电话：" + getString(R.string.custom_service)};
        init();
    }

    private void init() {
        mContext = PersonalInfo.this;

        if (!CommonVariable.isLogin(mContext)) {
            Intent signIn = new Intent(mContext, Login.class);
            startActivityForResult(signIn, REQUEST_CODE_SINGIN);
        } else {
            // Overwrites the first label each time init runs, so a second call after sign-in
            // replaces the text rather than extending it.
            listDataFirst[0] = "手机号：" + CommonVariable.getPhoneNo(mContext);
            TextView title = (TextView) findViewById(R.id.title);

            title.setText("个人中心");

            listViewFirst = (ListView) findViewById(R.id.list_first);
            listViewSecond = (ListView) findViewById(R.id.list_second);
            listViewThird = (ListView) findViewById(R.id.list_third);

            btn_quit = (Button) findViewById(R.id.head_right);

            btn_quit.setVisibility(View.VISIBLE);
            btn_quit.setText("登出");

            adapterFirst = new SimpleList_Adapter(PersonalInfo.this,
                    imageResourcesFirst, listDataFirst);
            adapterSecond = new SimpleList_Adapter(PersonalInfo.this,
                    imageResourcesSecond, listDataSecond);
            adapterThird = new SimpleList_Adapter(PersonalInfo.this,
                    imageResourcesThird, listDataThird);

            listViewFirst.setAdapter(adapterFirst);
            listViewFirst.setOnItemClickListener(firstListListener);
            listViewSecond.setAdapter(adapterSecond);
            listViewSecond.setOnItemClickListener(secondList_Listener);
            listViewThird.setAdapter(adapterThird);
            listViewThird.setOnItemClickListener(thirdListListener);

            // Runs after every setAdapter call, so each list already has its adapter when its
            // height is changed.
            ListView_Help.changeListViewHeight(listViewFirst);
            ListView_Help.changeListViewHeight(listViewSecond);
            ListView_Help.changeListViewHeight(listViewThird);

            btn_quit.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    CommonVariable.clearLoginState(getApplicationContext());
                    PersonalInfo.this.finish();
                }
            });
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any other outcome, including a cancelled sign-in or a different request code, finishes
        // the activity, so the logged-out user does not reach the menu.
        if (requestCode == REQUEST_CODE_SINGIN && resultCode == RESULT_OK){
            init();
        } else
            finish();
    }

    AdapterView.OnItemClickListener firstListListener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position,
                                long id) {
            // Only position 1, change password, reacts; tapping the phone-number row does nothing.
            switch (position) {
                case 1:
                    Intent changePwd = new Intent(mContext,
                            Change_Password.class);
                    startActivity(changePwd);
                    break;
            }
        }
    };

    AdapterView.OnItemClickListener secondList_Listener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position,
                                long id) {
        }
    };

    AdapterView.OnItemClickListener thirdListListener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position,
                                long id) {
            switch (position) {
                case 0:
                    Intent feedback = new Intent(mContext, Feedback.class);
                    startActivity(feedback);
                    break;
                case 1:
                    // The custom_service resource may list several numbers separated by ';'. All
                    // of them are passed to dialPhone, while the list label shows the raw string.
                    String[] phoneNumbs = getString(R.string.custom_service).split(";");
                    CommonVariable.dialPhone("", mContext, phoneNumbs);
                    break;
            }
        }
    };

}
