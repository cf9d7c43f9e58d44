/*
 * Shows one flight's details and lets the user follow or unfollow it. init reads a FlightEntity
 * and a from-subscribe flag from the intent, asks the local subscription database whether the
 * flight is already followed, binds the views, then starts flightInfoHandler. That handler's
 * success callback replaces flightEntity with the server's copy and calls refreshData to fill the
 * layout. The subscribe and cancel handlers share flightEntity and isSubscribed with the focus
 * button, which picks one of them by isSubscribed and mirrors the result into the database.
 * Actions that need a login first open Login and remember the pressed button, so onActivityResult
 * can click it again.
 */
package com.brirolia.flyairport.flight;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.brirolia.flyairport.R;
import com.brirolia.flyairport.data.BaseDataHandler;
import com.brirolia.flyairport.data.CommonVariable;
import com.brirolia.flyairport.data.GetDataMethod;
import com.brirolia.flyairport.database.DataBase_Subscribe_Flight;
import com.brirolia.flyairport.entity.FlightEntity;
import com.brirolia.flyairport.parser.ServerData_Parser;
import com.brirolia.flyairport.personalinfo.Login;
import com.brirolia.flyairport.util.FlightStatusUtil;
import com.brirolia.flyairport.util.MyPathLayout;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class FlightInfoDetail extends Activity {
    /**
     * 是否从订阅界面跳转到该页面，用以区分订阅航班的查询方式和非订阅航班的查询方式
     */
    public static final String BUNDLE_KEY_IS_SUBSCRIBE = "bundle_key_is_subscribe";
    /**
     * Read from the intent in init. When true, the detail request goes by user and
     * subscribeFlightId instead of flight date and flightId, and the flight counts as followed
     * without a database check.
     */
    private boolean isFromSubscribePage = false;
    /**
     * Decides whether btn_focus cancels or creates a subscription. init and both subscribe
     * handlers set it together with the button text, so the two stay in step.
     */
    private boolean isSubscribed = false;

    /**
     * 查询航班信息 Handler
     */
    private BaseDataHandler flightInfoHandler = null;
    /**
     * These handlers are created in initHandler. Each builds its request in getData, parses the
     * reply into the inherited parse_Result in parseResult, and reacts in onParseDataSuccess.
     */
    private BaseDataHandler subscribeFlightHandler = null;
    private BaseDataHandler cancelSubscribeFlightHandler = null;

    private Context mContext;


    // 容器
    private View mContainer;

    // 上标题
    private TextView depCity;
    private TextView desCity;
    private TextView status;

    // 中标题
    private TextView subTitle;

    // 第一栏：飞机形状
    private MyPathLayout flightPath;

    // 第二栏：信息界面
    private TextView preDepTime;
    private TextView depTime;
    private TextView preDesTime;
    private TextView desTime;
    private TextView tv_dep_real_text;
    private TextView tv_des_real_text;

    // 第三栏：机场天气
    private TextView depAirport;
    private TextView desAirport;
    private TextView depTerminal;
    private TextView desTerminal;
    private ImageView depWeather;
    private ImageView desWeather;
    private TextView depWeatherTemp;
    private TextView desWeatherTemp;

    // 第四栏：登机口行李
    private TextView board_gate;
    private TextView baggage_carousel;

    // 订阅
    private Button btn_focus;// 关注，取消关注
    private Button btn_refresh;// 刷新

    // 短信通知、消息通知
    private View btn_current;// 当前被点击的Button
    private View btn_sms;
    private View btn_message;

    // 最后一栏：更新时间
    private TextView tv_update_time;

    /**
     * Starts as the intent's copy and is swapped for the server's copy after each successful
     * detail query. The handlers and listeners read whatever value it holds when they run.
     */
    private FlightEntity flightEntity;

    /**
     * 从登陆页面返回标识
     */
    public final int REQUEST_CODE_LOGIN = 1;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.flight_detail);

        init();
    }

    /**
     * 初始化
     */
    private void init() {
        mContext = this;

        // 获取上一个页面传递过来的flightEntity
        Bundle bundle = getIntent().getExtras();
        // The launching intent must carry extras with a FlightEntity under this key; FlightList
        // puts the selected row here.
        flightEntity = bundle.getParcelable("bundle_key_data_object");
        // A missing flag reads as false, so callers that do not set it get the ordinary flightId
        // lookup.
        isFromSubscribePage = bundle.getBoolean(BUNDLE_KEY_IS_SUBSCRIBE);

        // 是否已经订阅过航班
        if (isFromSubscribePage) {
            // A flight opened from the subscription list is treated as followed, and its detail
            // request relies on the subscribeFlightId it arrives with, so the database lookup is
            // skipped.
            isSubscribed = true;
        } else {
            DataBase_Subscribe_Flight dbf = DataBase_Subscribe_Flight.getInstance(mContext);
            boolean isExists = dbf.isFlightAlreadyExist(flightEntity);
            if (isExists) {
                // 若数据库里包含该航班，那需要从数据库取出subscribeFlightId,需再次设置flightEntity中的subscribeFlightId
                FlightEntity entity = dbf.getSubscribeFlightDetailInfo(flightEntity);
                if (entity != null) {
                    // The getter yields an int while the setter takes a String, hence the + ""
                    // conversion. Without this copy, a later cancel would send whatever id the
                    // intent carried rather than the stored one.
                    flightEntity.setSubscribeFlightId(entity.getSubscribeFlightId() + "");
                }
            }
            // Each database use here opens the shared instance and closes it straight away, as the
            // subscribe and cancel handlers below do.
            dbf.close();
            // A flight found in the database was followed earlier, so the focus button starts in
            // its cancel state.
            isSubscribed = isExists;
        }

        TextView title = (TextView) findViewById(R.id.title);
        title.setText(flightEntity.getFlightNo());

        // 容器
        mContainer = findViewById(R.id.container);
        // Kept hidden until onParseDataSuccess has a non-null flight to show, so the empty layout
        // is not displayed while the first request runs.
        mContainer.setVisibility(View.GONE);

        // 第一栏：飞机信息
        flightPath = (MyPathLayout) findViewById(R.id.mypathlayout);
        depCity = (TextView) findViewById(R.id.tv_flight_dep_city);
        desCity = (TextView) findViewById(R.id.tv_flight_des_city);
        status = (TextView) findViewById(R.id.tv_flight_status);
        // 第二栏: 航班信息
        tv_dep_real_text = (TextView) findViewById(R.id.tv_dep_real_text);
        preDepTime = (TextView) findViewById(R.id.tv_flight_dep_time_former);
        depAirport = (TextView) findViewById(R.id.dep_airport);
        depTime = (TextView) findViewById(R.id.tv_flight_dep_time_current);
        depTerminal = (TextView) findViewById(R.id.tv_flight_dep_terminal);
        board_gate = (TextView) findViewById(R.id.tv_boarding_gate);
        depWeather = (ImageView) findViewById(R.id.dep_city_weather);
        depWeatherTemp = (TextView) findViewById(R.id.dep_city_tem);

        tv_des_real_text = (TextView) findViewById(R.id.tv_des_real_text);
        preDesTime = (TextView) findViewById(R.id.tv_flight_dest_time_former);
        desAirport = (TextView) findViewById(R.id.des_airport);
        desTime = (TextView) findViewById(R.id.des_time_current);
        desTerminal = (TextView) findViewById(R.id.tv_flight_des_terminal);
        baggage_carousel = (TextView) findViewById(R.id.tv_baggage_carousel);
        desWeather = (ImageView) findViewById(R.id.des_city_weather);
        desWeatherTemp = (TextView) findViewById(R.id.des_city_tem);

        // 短信，消息，关注
        btn_sms = findViewById(R.id.btn_sms);
        btn_message = findViewById(R.id.btn_message);
        btn_focus = (Button) findViewById(R.id.btn_focus);

        // 中间的更新时间 用以替换第一栏中间的飞机形状图标
        tv_update_time = (TextView) findViewById(R.id.tv_update_time);

        // subTitle
        subTitle = (TextView) findViewById(R.id.subtitle);
        subTitle.setVisibility(View.VISIBLE);
        // The subtitle is derived from the flight date of the entity passed in, before any server
        // data arrives.
        subTitle.setText(CommonVariable.getSubTitle(flightEntity.getFlightDate()));

        // 刷新
        btn_refresh = (Button) findViewById(R.id.head_right);
        btn_refresh.setVisibility(View.VISIBLE);
        btn_refresh.setText("刷新");


        // 是否已关注
        if (isSubscribed) {
            btn_focus.setText("取消关注");
        } else {
            btn_focus.setText("关注航班");
        }

        // 初始化Handler
        initHandler();

        // 发送请求
        flightInfoHandler.process();

        // Must run after initHandler, because the focus and refresh listeners call the handlers
        // created there.
        setListener();
    }

    /**
     * 初始化Handler
     */
    private void initHandler() {
        // Loads the flight detail. It is started once from init and again on each refresh click.
        flightInfoHandler = new BaseDataHandler(FlightInfoDetail.this) {
            @SuppressWarnings("unchecked")
            @Override
            public Map<String, Object> parseResult(String parserContent) {
                // Parses the reply's flightInfo node into a FlightEntity. The resulting map is
                // stored in parse_Result and read again in onParseDataSuccess.
                parse_Result = new ServerData_Parser<FlightEntity>() {

                    @Override
                    protected FlightEntity getNewEntity() {
                        return new FlightEntity();
                    }

                }.parser(parserContent, false, "flightInfo");
                return parse_Result;
            }

            @Override
            public Map<String, Object> getData() {
                String token = CommonVariable.getToken(mContext);
                Map<String, Object> map;

                // Followed flights are looked up by user id and subscribeFlightId; all others by
                // flight date and flightId.
                if (isFromSubscribePage) {
                    long userId = CommonVariable.getUserId(mContext);
                    map = GetDataMethod.getSubscribeDetail(token, userId, flightEntity.getSubscribeFlightId());
                } else {
                    map = GetDataMethod.getFlightInfoDetail(token, flightEntity.getFlightDate(),
                            flightEntity.getFlightId());
                }
                return map;
            }

            @SuppressWarnings("unchecked")
            @Override
            protected void onParseDataSuccess() {
                // 解析数据成功后，填充数据，若数据为空则提示未找到航班
                final FlightEntity result = (FlightEntity) parse_Result.get("key_response_data");
                // A null entry under key_response_data means no flight came back. A toast is
                // shown, and the earlier data and container state are left as they were.
                if (result == null) {
                    Toast.makeText(mContext, "未找到相关航班，请检查查询条件", Toast.LENGTH_SHORT).show();
                } else {
                    // The local subscribeFlightId is copied onto the server copy before
                    // flightEntity is replaced, so a later cancel still sends it. For example, an
                    // id of 42 taken from the database survives each refresh.
                    result.setSubscribeFlightId(flightEntity.getSubscribeFlightId() + "");
                    flightEntity = result;
                    // 显示容器
                    mContainer.setVisibility(View.VISIBLE);
                    // 刷新数据
                    refreshData();
                }

            }

        };

        // Follows the current flight for the logged-in user. It is started from btn_focus only
        // when isSubscribed is false and the flight has not arrived.
        subscribeFlightHandler = new BaseDataHandler(mContext, "正在关注...") {

            @Override
            public Map<String, Object> parseResult(String parserContent) {
                ServerData_Parser<String> parser = new ServerData_Parser<String>() {
                    @Override
                    protected String getNewEntity() {
                        return new String();
                    }
                };

                // Only the subscribeFlightId field is extracted. onParseDataSuccess reads it back
                // as a HashMap stored under key_response_data.
                parse_Result = parser.parser(parserContent, Arrays.asList(new String[]{"subscribeFlightId"}));
                return parse_Result;
            }

            @Override
            public Map<String, Object> getData() {
                String token = CommonVariable.getToken(mContext);
                long userId = CommonVariable.getUserId(mContext);
                int flightId = flightEntity.getFlightId();
                Date flightDate = flightEntity.getFlightDate();
                Map<String, Object> map = GetDataMethod.subscribeFlight(token, userId, flightId, flightDate);
                return map;
            }

            @SuppressWarnings("unchecked")
            @Override
            protected void onParseDataSuccess() {
                // 保存服务器返回的subscribeFlightId并写入数据库
                HashMap<String, Object> map = (HashMap<String, Object>) parse_Result.get("key_response_data");
                // This server-issued id is what cancelSubscribeFlightHandler later sends, so it is
                // stored on flightEntity before the entity is written to the database.
                String subscribeFlightId = (String) map.get("subscribeFlightId");
                flightEntity.setSubscribeFlightId(subscribeFlightId);
                Toast.makeText(mContext, "订阅成功", Toast.LENGTH_SHORT).show();
                btn_focus.setText("取消关注");
                isSubscribed = true;
                // The entity, now carrying the new id, is written to the same subscription
                // database that init consults when the screen is opened again.
                DataBase_Subscribe_Flight dbf = DataBase_Subscribe_Flight.getInstance(mContext);
                dbf.updateFlight(flightEntity);
                dbf.close();
            }
        };

        // Cancels by subscribeFlightId, so it depends on the id set in init, by the detail query,
        // or by subscribeFlightHandler.
        cancelSubscribeFlightHandler = new BaseDataHandler(mContext, "取消订阅...") {

            @Override
            public Map<String, Object> parseResult(String parserContent) {
                ServerData_Parser<String> parser = new ServerData_Parser<String>() {
                    @Override
                    protected String getNewEntity() {
                        return new String();
                    }
                };

                // The reply is parsed the same way as for subscribing, but this handler's
                // onParseDataSuccess does not read the parsed map.
                parse_Result = parser.parser(parserContent, Arrays.asList(new String[]{"subscribeFlightId"}));
                return parse_Result;
            }

            @Override
            public Map<String, Object> getData() {
                String token = CommonVariable.getToken(mContext);
                long userId = CommonVariable.getUserId(mContext);
                // Read back as an int, although it is stored through a String setter.
                int subscribeFlightId = flightEntity.getSubscribeFlightId();
                Map<String, Object> map = GetDataMethod.cancelSubFlight(token, userId, subscribeFlightId);
                return map;
            }

            @SuppressWarnings("unchecked")
            @Override
            protected void onParseDataSuccess() {
                // 取消成功后从数据库删除该航班
                Toast.makeText(mContext, "取消订阅成功", Toast.LENGTH_SHORT).show();
                btn_focus.setText("关注航班");
                // Clearing the flag makes the next btn_focus click subscribe again.
                isSubscribed = false;
                DataBase_Subscribe_Flight dbf = DataBase_Subscribe_Flight.getInstance(mContext);
                // Removes the local record, so the database check in init no longer marks this
                // flight as followed.
                dbf.deleteSubscribeFlight(flightEntity);
                dbf.close();
            }
        };
    }

    /**
     * 设置监听事件
     */
    private void setListener() {
        // 短信通知
        btn_sms.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // When not logged in, this button is remembered and Login is opened for a result.
                // onActivityResult then clicks the button again after a successful login.
                if (!CommonVariable.isLogin(mContext)) {
                    btn_current = btn_sms;
                    Intent signIn = new Intent(mContext, Login.class);
                    startActivityForResult(signIn, REQUEST_CODE_LOGIN);
                } else {
                    Intent sms = new Intent(mContext, FlightSmsNotification.class);
                    sms.putExtra("bundle_key_data_object", flightEntity);
                    startActivity(sms);
                }
            }
        });

        // 消息通知
        btn_message.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Unlike the SMS button, the message screen opens without a login check.
                Intent notification = new Intent(mContext, NotificationActivity.class);
                notification.putExtra("bundle_key_data_object", flightEntity);
                startActivity(notification);
            }
        });

        // 关注航班
        btn_focus.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Uses the same login redirect as the SMS button, remembering btn_focus for the
                // replay.
                if (!CommonVariable.isLogin(mContext)) {
                    btn_current = btn_focus;
                    Intent signIn = new Intent(mContext, Login.class);
                    startActivityForResult(signIn, REQUEST_CODE_LOGIN);
                } else {
                    // Cancelling needs no status check; only a new subscription is refused for an
                    // arrived flight.
                    if (isSubscribed) {
                        cancelSubscribeFlightHandler.process();
                    } else {
                        // 已到达的航班不可关注
                        int flightStatus = FlightStatusUtil.getFlyStatusByString(flightEntity.getFlightStatus());
                        // Only STATUS_ARRIVAL blocks following; every other parsed status lets the
                        // request go out.
                        if (flightStatus == FlightStatusUtil.STATUS_ARRIVAL) {
                            Toast.makeText(mContext, "航班已到达，不可关注", Toast.LENGTH_SHORT).show();
                            return;
                        }

                        subscribeFlightHandler.process();
                    }

                }
            }
        });

        // 刷新按钮
        btn_refresh.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Re-queries with the current flightEntity, which after the first successful reply
                // is the server's copy.
                flightInfoHandler.process();

            }
        });

        // weather
        depWeather.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                Intent weather_detail = new Intent(mContext, Weather_Detail.class);
                // The weather screen receives only the departure airport code, not the whole
                // entity.
                weather_detail.putExtra("bundle_key_data_object", flightEntity.getDepCode());
                startActivity(weather_detail);
            }
        });
        desWeather.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                Intent weather_detail = new Intent(mContext, Weather_Detail.class);
                // Same as departure, but sends the destination code.
                weather_detail.putExtra("bundle_key_data_object", flightEntity.getDesCode());
                startActivity(weather_detail);
            }
        });
    }

    /**
     * 刷新数据
     */
    void refreshData() {
        // 第一栏
        depCity.setText(flightEntity.getDepCity());
        desCity.setText(flightEntity.getDesCity());
        // The status string is turned into a code once, and that code drives the text, colour,
        // path progress and real-time labels.
        int flyStatus = FlightStatusUtil.getFlyStatusByString(flightEntity.getFlightStatus());
        String flightStatusString = FlightStatusUtil.getFlyStatusTextByStatus(flyStatus);
        status.setText(flightStatusString);
        status.setTextColor(FlightStatusUtil.getTextColorByFlyStatus(mContext, flyStatus));

        // 路径
        float percent = FlightStatusUtil.getFlyProcess(flyStatus, flightEntity.getDepTimeReal(),
                flightEntity.getDesTimeReal());
        // The progress fraction comes from the status plus the real departure and arrival times,
        // and places the plane on the path view.
        flightPath.setPosition(percent);

        // 第二栏
        tv_dep_real_text.setText(FlightStatusUtil.getDepRealTimeText(flyStatus));
        // Shows only the clock time, for example 14:05, formatted in the device's default time
        // zone.
        SimpleDateFormat sdf_time = new SimpleDateFormat("HH:mm");
        // The scheduled time goes to preDepTime and the real time to depTime.
        preDepTime.setText(sdf_time.format(flightEntity.getDepTime()));
        depAirport.setText(flightEntity.getDepAirport());
        depTime.setText(sdf_time.format(flightEntity.getDepTimeReal()));
        depTerminal.setText(flightEntity.getDepTerminal());
        board_gate.setText(flightEntity.getBoardingGate());
        String depWeatherText;
        // The literal text "null" is shown as empty. The weather value itself must not be null,
        // because equals is called on it.
        if (flightEntity.getDepWeather().equals("null")) {
            depWeatherText = "";
        } else {
            depWeatherText = flightEntity.getDepWeather();
        }

        // The weather text is placed in the temperature TextView; the icon is set separately in
        // setWeatherImage.
        depWeatherTemp.setText(depWeatherText);

        tv_des_real_text.setText(FlightStatusUtil.getDesRealTimeText(flyStatus));
        preDesTime.setText(sdf_time.format(flightEntity.getDesTime()));
        desAirport.setText(flightEntity.getDesAirport());
        desTime.setText(sdf_time.format(flightEntity.getDesTimeReal()));
        desTerminal.setText(flightEntity.getDesTerminal());
        baggage_carousel.setText(flightEntity.getBaggageCarousel());
        String desWeatherText;
        // Same "null" blanking as for the departure weather.
        if (flightEntity.getDesWeather().equals("null")) {
            desWeatherText = "";
        } else {
            desWeatherText = flightEntity.getDesWeather();
        }
        desWeatherTemp.setText(desWeatherText);

        // 设置天气图片
        setWeatherImage();

        // 更新时间
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        // The update time is the device clock at the moment of refresh, not a time sent by the
        // server.
        Date current = new Date();
        tv_update_time.setText(sdf.format(current));
    }

    /**
     * 设置天气图片
     */
    private void setWeatherImage() {
        // set depart City Weather Image
        String imageDep = getApplicationContext().getPackageName() + ":drawable/weather_icon_b"
                + flightEntity.getDepWeatherImageID();
        // Looks up a drawable by name; for example, image ID 3 gives the package name followed by
        // :drawable/weather_icon_b3. getIdentifier returns 0 when no such resource exists, so the
        // previous icon is kept.
        int dep_indentify = this.getResources().getIdentifier(imageDep, null, null);
        if (dep_indentify > 0) {
            depWeather.setImageDrawable(this.getResources().getDrawable(dep_indentify));
        }

        // set des City Weather Image
        String imageDes = getApplicationContext().getPackageName() + ":drawable/weather_icon_b"
                + flightEntity.getDesWeatherImageID();
        // Same lookup for the destination weather icon.
        int des_indentify = this.getResources().getIdentifier(imageDes, null, null);
        if (des_indentify > 0) {
            desWeather.setImageDrawable(this.getResources().getDrawable(des_indentify));
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a successful login result replays the click. btn_current holds whichever button
        // sent the user to Login, and a cancelled login leaves the screen unchanged.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case REQUEST_CODE_LOGIN:
                    // 登陆成功，则需继续跳转到用户当前想去的界面
                    btn_current.performClick();
                    break;
            }
        }
    }
}
