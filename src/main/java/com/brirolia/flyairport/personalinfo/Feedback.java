/*
 * Collects five star ratings and free-text feedback and submits them to the server. The header's
 * submit button calls dataHandler_feedback.process only when the user is logged in and the text is
 * not blank. getData then reads all five RatingBars and the text at that moment and encodes the
 * ratings into one string. It adds the token, phone number, device id and app version code to the
 * request. On a successful parse a thank-you toast is shown and the activity finishes.
 */
package com.brirolia.flyairport.personalinfo;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import com.brirolia.flyairport.R;
import com.brirolia.flyairport.data.BaseDataHandler;
import com.brirolia.flyairport.data.CommonVariable;
import com.brirolia.flyairport.data.GetDataMethod;
import com.brirolia.flyairport.parser.ServerData_Parser;

import java.util.ArrayList;
import java.util.Map;

public class Feedback extends Activity {

    private EditText edt_feedback;
    private Button btn_send;

    private RatingBar rating_flight;
    private RatingBar rating_airport_map;
    private RatingBar rating_airport_traffic;
    private RatingBar rating_airport_service;
    private RatingBar rating_communicate;

    private BaseDataHandler dataHandler_feedback;

    /**
     * Set to this activity at the start of init, before any handler or listener that reads it can
     * run.
     */
    private Context mContext;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.personal_feedback);
        init();
    }

    private void init() {
        mContext = Feedback.this;
        TextView title = (TextView) findViewById(R.id.title);

        title.setText("您的反馈");

        edt_feedback = (EditText) findViewById(R.id.feedback);

        btn_send = (Button) findViewById(R.id.head_right);

        btn_send.setVisibility(View.VISIBLE);
        btn_send.setText("提交");

        rating_flight = (RatingBar) findViewById(R.id.rating_flight);
        rating_airport_map = (RatingBar) findViewById(R.id.rating_airport_map);
        rating_airport_traffic = (RatingBar) findViewById(R.id.rating_airport_traffic);
        rating_airport_service = (RatingBar) findViewById(R.id.rating_airport_service);
        rating_communicate = (RatingBar) findViewById(R.id.rating_communicate);

        // Unlike the other screens in this package, this handler is built with the two-argument
        // constructor, passing an extra string to the base handler alongside the activity.
        dataHandler_feedback = new BaseDataHandler(Feedback.this, "正在提交...") {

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

                float score_flight = rating_flight.getRating();
                float score_map = rating_airport_map.getRating();
                float score_traffic = rating_airport_traffic.getRating();
                float score_service = rating_airport_service.getRating();
                float score_communicate = rating_communicate.getRating();

                // The insertion order fixes each rating's index in the encoded string: 1 flight, 2
                // map, 3 traffic, 4 service, 5 communicate.
                ArrayList<Float> scores = new ArrayList<Float>();
                scores.add(score_flight);
                scores.add(score_map);
                scores.add(score_traffic);
                scores.add(score_service);
                scores.add(score_communicate);

                // Format: "1#score;2#score;..."
                StringBuilder builder = new StringBuilder();
                for (int i = 0; i < scores.size(); i++) {
                    // Each entry is the index, '#', the float's string form and ';', with a
                    // trailing ';' after the last one. Ratings 4, 3.5, 5, 2, 1 give
                    // "1#4.0;2#3.5;3#5.0;4#2.0;5#1.0;".
                    builder.append(i + 1).append("#").append(scores.get(i)).append(";");
                }

                String rating = builder.toString();
                // Sent untrimmed; trim is used only for the emptiness check in the click listener.
                String content = edt_feedback.getText().toString();

                String token = CommonVariable.getToken(mContext);
                String userName = CommonVariable.getPhoneNo(mContext);
                String deviceID = CommonVariable.getDeviceId(mContext);
                int versionCode = CommonVariable.getVersionCode(mContext);
                return GetDataMethod.feedback(token, userName, deviceID,
                        rating, content, versionCode);

            }

            @Override
            protected void onParseDataSuccess() {
                Toast.makeText(Feedback.this.getApplicationContext(), "谢谢，您的意见，是我们前进的动力！",
                        Toast.LENGTH_SHORT).show();
                Feedback.this.finish();
            }
        };
        btn_send.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // When not logged in, the click does nothing and no message is shown.
                if (CommonVariable.isLogin(mContext)) {
                    String description = edt_feedback.getText().toString();
                    // trim makes a whitespace-only entry count as empty, so it is rejected the
                    // same way as an empty one.
                    if (description.trim().equals("")) {
                        Toast.makeText(Feedback.this, "反馈意见不能为空!",
                                Toast.LENGTH_SHORT).show();
                    } else {
                        dataHandler_feedback.process();
                    }
                }
            }
        });
    }
}
