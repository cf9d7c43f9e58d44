package com.brirolia.flyairport.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.brirolia.flyairport.database.DataBase_Info_All_AirPort;
import com.brirolia.flyairport.database.DataBase_ServerData_Update;
import com.brirolia.flyairport.database.DataBase_Supported_Airport;
import com.brirolia.flyairport.entity.ConfigurationEntity;
import com.brirolia.flyairport.entity.FlightEntity;
import com.brirolia.flyairport.entity.ThreeNodeEntity;
import com.brirolia.flyairport.entity.WeatherEntity;
import com.brirolia.flyairport.handler.AirportListHandler;
import com.brirolia.flyairport.main.ApplicationCrash;
import com.brirolia.flyairport.parser.Configuration_Parser;
import com.brirolia.flyairport.parser.InsetClass_Parser;
import com.brirolia.flyairport.parser.Login_Parser;
import com.brirolia.flyairport.parser.Profile_Parser;
import com.brirolia.flyairport.parser.ServerData_Parser;
import com.brirolia.flyairport.testutil.Screens;
import com.brirolia.stubs.appserver.AppServer;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.function.Function;
import java.util.function.Supplier;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** The data layer as the screens use it, against the app server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class DataLayerTest {
  private Activity activity;

  /** A request as the screens make one: getData and parseResult on a worker, the result on the UI thread. */
  static class Request extends BaseDataHandler {
    final Supplier<Map<String, Object>> get;
    final Function<String, Map<String, Object>> parse;
    Runnable onSuccess = () -> {};
    boolean done;

    Request(Activity a, Supplier<Map<String, Object>> get, Function<String, Map<String, Object>> parse) {
      super(a);
      this.get = get;
      this.parse = parse;
    }

    @Override public Map<String, Object> getData() { return get.get(); }
    @Override public Map<String, Object> parseResult(String s) { return parse_Result = parse.apply(s); }
    @Override protected void onParseDataSuccess() { onSuccess.run(); }
    @Override public void handleMessage(android.os.Message msg) { super.handleMessage(msg); done = true; }

    Request run() {
      process(false);
      Screens.waitFor(() -> done, 60);
      return this;
    }

    Object data() { return parse_Result.get(CommonVariable.KEY_RESPONSE_DATA); }
  }

  @Before
  public void setUp() {
    AppServer.ensureStarted();
    activity = Robolectric.buildActivity(Activity.class).setup().get();
  }

  @Test
  public void profileSavesTokenAndUpdateTimes() {
    Request r = new Request(activity,
        () -> GetDataMethod.getProfile(CommonVariable.getDeviceId(activity), CommonVariable.getVersionCode(activity), "key"),
        s -> new Profile_Parser().parser(activity, s));
    r.onSuccess = () -> CommonVariable.saveToken(activity, (String) ((Map<?, ?>) r.data()).get(Profile_Parser.TOKEN));
    r.run();
    assertNotEquals("token", CommonVariable.getToken(activity));
    DataBase_ServerData_Update db = new DataBase_ServerData_Update(activity);
    assertFalse(db.isExpire(DataBase_ServerData_Update.TYPE_SUPPORTED_AIRPORT, new Date()));
    assertTrue(db.isExpire(DataBase_ServerData_Update.TYPE_AIRPORT_TRAFFIC, new Date(0)));
    db.close();
  }

  @Test
  @SuppressWarnings("unchecked")
  public void supportedAirportListFillsDatabaseAndGivesTheDefaultAirport() {
    Request r = new Request(activity, () -> GetDataMethod.getSupportAirportList("token"),
        s -> new Configuration_Parser().parser(activity, s));
    r.onSuccess = () -> {
      DataBase_Supported_Airport db = DataBase_Supported_Airport.getInstance(activity);
      db.updateDatas((ArrayList<ConfigurationEntity>) r.data());
      db.close();
    };
    r.run();
    DataBase_Supported_Airport db = DataBase_Supported_Airport.getInstance(activity);
    ConfigurationEntity pek = db.getConfiguration(12);
    assertEquals("北京首都国际机场", pek.getAirportName());
    assertEquals(3, pek.getLabelList().size());
    assertEquals(6, db.getConfigurationList().size());
    db.close();
    assertEquals("12", ((ApplicationCrash) activity.getApplication()).getLocationInfo().getAirportId());
  }

  @Test
  public void allAirportListKeepsShortPinyinAndFillsItsDatabase() {
    List<ThreeNodeEntity> got = new ArrayList<>();
    AirportListHandler handler = new AirportListHandler(activity, AirportListHandler.TYPE_AIRPORT_LIST) {
      @Override
      protected void handleData(ArrayList<ThreeNodeEntity> list, boolean replaceChinese) {
        got.addAll(list);
      }
    };
    handler.process(false);
    Screens.waitFor(() -> !got.isEmpty(), 60);
    assertEquals("PEK", got.get(0).getCode());
    assertEquals("bjsd", got.get(0).getPinyinShort());
    DataBase_Info_All_AirPort db = DataBase_Info_All_AirPort.getInstance(activity);
    assertEquals(got.size(), db.getList().size());
    db.close();
  }

  private static ServerData_Parser<FlightEntity> flightParser() {
    return new ServerData_Parser<FlightEntity>() {
      @Override
      protected FlightEntity getNewEntity() {
        return new FlightEntity();
      }
    };
  }

  @SuppressWarnings("unchecked")
  private List<FlightEntity> search(String flightNo, String depId, String desId, int fromHour, int toHour) {
    Date day = new Date();
    Date start = new Date(day.getYear(), day.getMonth(), day.getDate(), fromHour, 0);
    Date end = new Date(day.getYear(), day.getMonth(), day.getDate(), toHour, 59);
    Request r = new Request(activity,
        () -> GetDataMethod.getFlightInfo("token", flightNo, depId, desId, day, start, end),
        s -> flightParser().parser(s, true, "FlightList")).run();
    return (List<FlightEntity>) r.data();
  }

  @Test
  public void flightSearchByNumberAndByAirportPair() {
    List<FlightEntity> byNumber = search("mu5102", "", "", 0, 23);
    assertEquals(1, byNumber.size());
    assertEquals("MU5102", byNumber.get(0).getFlightNo());
    assertEquals("首都机场", byNumber.get(0).getDepAirport());

    List<FlightEntity> byPair = search("", "12", "128", 9, 23);
    assertEquals(2, byPair.size());
    assertEquals("MU5102", byPair.get(0).getFlightNo());
    assertEquals("HU7605", byPair.get(1).getFlightNo());
    assertEquals("PVG", byPair.get(1).getDesCode());
  }

  @Test
  public void weatherParsesWithItsForecastDays() {
    java.util.HashMap<String, Class<? extends Object>> inset = new java.util.HashMap<>();
    inset.put("futureWeathers", WeatherEntity.FutureWeatherEntity.class);
    Request r = new Request(activity, () -> GetDataMethod.getWeatherAirport("token", "PEK"),
        s -> new InsetClass_Parser<WeatherEntity>() {
          @Override
          protected WeatherEntity getNewEntity() {
            return new WeatherEntity();
          }
        }.parser(s, false, "weatherMessage", inset)).run();
    WeatherEntity w = (WeatherEntity) r.data();
    assertEquals("北京", w.getCityName());
    assertEquals(3, w.getFutureWeathers().size());
    assertEquals("07", w.getFutureWeathers().get(2).getWeatherId());
  }

  @Test
  public void failureCodeShowsTheServerMessage() {
    Request r = new Request(activity,
        () -> GetDataMethod.login("token", "000000000000000", "13800138000", "0123456789abcdef0123456789abcdef"),
        s -> new Login_Parser().parser(s)).run();
    assertNull(r.data());
    assertEquals("用户名或密码错误", ShadowToast.getTextOfLatestToast());
  }

  @Test
  public void unreachableServerGivesTheNetworkError() {
    String url = System.getProperty("flyairport.web_url");
    System.setProperty("flyairport.web_url", "http://127.0.0.1:1/flyairport");
    try {
      new Request(activity, () -> GetDataMethod.disclaimer("token"), s -> null).run();
    } finally {
      System.setProperty("flyairport.web_url", url);
    }
    assertEquals("网络不可达,请检查网络连接", ShadowToast.getTextOfLatestToast());
  }
}
