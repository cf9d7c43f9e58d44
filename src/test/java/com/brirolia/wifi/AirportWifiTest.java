package com.brirolia.wifi;

import static com.brirolia.flyairport.testutil.Screens.screenshot;
import static com.brirolia.flyairport.testutil.Screens.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.provider.Settings;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.brirolia.flyairport.R;
import com.brirolia.flyairport.data.CommonVariable;
import com.brirolia.flyairport.database.DataBase_ServerData_Update;
import com.brirolia.flyairport.entity.LocationInfoEntity;
import com.brirolia.flyairport.main.ApplicationCrash;
import com.brirolia.flyairport.util.Index_Retrieve_Activity;
import com.brirolia.flyairport.wifiutil.LoginWifi;
import com.brirolia.stubs.appserver.AppServer;
import com.brirolia.stubs.portal.Portal;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowScanResult;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWifiInfo;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AirportWifiTest {
  private static final String PHONE = "13800138000";
  private final Application app = RuntimeEnvironment.getApplication();

  @Before
  public void setUp() {
    Portal.reset("beijing", false);
    AppServer.ensureStarted();
    ReflectionHelpers.setStaticField(LoginWifi.class, "mLoginWifi", null);
    ReflectionHelpers.setStaticField(LoginWifi.class, "api", null);
    LocationInfoEntity location = new LocationInfoEntity();
    location.setAirportCode("pek");
    ((ApplicationCrash) app).setLocationInfo(location);
    CommonVariable.saveLoginState(app, 1001, "", PHONE, "123456");
    onWifi("PEK-FREE-WIFI");
  }

  /** The phone is on Wi-Fi network ssid, mobile data is off. */
  private void onWifi(String ssid) {
    WifiInfo info = ShadowWifiInfo.newInstance();
    shadowOf(info).setSSID(ssid);
    shadowOf((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(info);
    ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
    shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, ShadowNetworkInfo.newInstance(
        NetworkInfo.DetailedState.DISCONNECTED, ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.DISCONNECTED));
    shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(
        NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
  }

  private Airport_Wifi openWifiScreen() {
    Airport_Wifi screen = Robolectric.buildActivity(Airport_Wifi.class).setup().get();
    View connect = screen.findViewById(R.id.layout_connect);
    View connected = screen.findViewById(R.id.layout_connected);
    waitFor(() -> connect.isShown() || connected.isShown(), 10);
    return screen;
  }

  private <T extends android.app.Activity> T next(android.app.Activity from, Class<T> type) {
    Intent intent = shadowOf(from).getNextStartedActivity();
    assertEquals(type.getName(), intent.getComponent().getClassName());
    return Robolectric.buildActivity(type, intent).setup().get();
  }

  /** The texts of all TextViews under view, one after another. */
  private static String texts(View view) {
    if (view instanceof TextView) {
      return ((TextView) view).getText().toString();
    }
    StringBuilder sb = new StringBuilder();
    for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
      sb.append(texts(((ViewGroup) view).getChildAt(i)));
    }
    return sb.toString();
  }

  /** Waits for the shown dialog with that title. */
  private AlertDialog dialog(String title) {
    waitFor(() -> ShadowDialog.getShownDialogs().stream().anyMatch(d -> d.isShowing()
        && d instanceof AlertDialog && title.equals(String.valueOf(shadowOf((AlertDialog) d).getTitle()))), 15);
    return (AlertDialog) ShadowDialog.getShownDialogs().stream().filter(d -> d.isShowing()
        && d instanceof AlertDialog && title.equals(String.valueOf(shadowOf((AlertDialog) d).getTitle()))).findFirst().get();
  }

  /** Taps free Wi-Fi on the connected screen and opens the success screen it starts. */
  private Airport_Wifi_Success signIn(Airport_Wifi screen) {
    screen.findViewById(R.id.btn_freewifi).performClick();
    waitFor(screen::isFinishing, 15);
    Airport_Wifi_Success success = next(screen, Airport_Wifi_Success.class);
    waitFor(() -> ShadowDialog.getShownDialogs().stream().noneMatch(d -> d.isShowing()), 10);
    return success;
  }

  @Test
  public void loginShowsRunningClockThenDisconnectReturns() throws InterruptedException {
    Airport_Wifi screen = openWifiScreen();
    assertTrue(screen.findViewById(R.id.layout_connected).isShown());
    screenshot(screen, "wifi_connected");
    Airport_Wifi_Success success = signIn(screen);
    TextView second = success.findViewById(R.id.tv_time_second);
    String first = second.getText().toString();
    Thread.sleep(1100);
    shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(600));
    assertTrue(first + " " + second.getText(), !first.equals(second.getText().toString()));
    assertEquals("已连接到 PEK-FREE-WIFI", ((TextView) success.findViewById(R.id.tv_wifi_ssid)).getText().toString());
    screenshot(success, "wifi_success");

    // Signed in: the Wi-Fi screen (cached airports) goes straight to the success screen.
    HashMap<String, Long> times = new HashMap<>();
    times.put("wifiConfig", 0L);
    DataBase_ServerData_Update update = new DataBase_ServerData_Update(app);
    update.updateInfo(times);
    update.close();
    Airport_Wifi again = Robolectric.buildActivity(Airport_Wifi.class).setup().get();
    waitFor(again::isFinishing, 10);
    assertEquals(Airport_Wifi_Success.class.getName(), shadowOf(again).getNextStartedActivity().getComponent().getClassName());

    success.findViewById(R.id.btn_break_network).performClick();
    waitFor(success::isFinishing, 15);
    assertEquals("成功断开连接", ShadowToast.getTextOfLatestToast());
    assertEquals(Airport_Wifi.class.getName(), shadowOf(success).getNextStartedActivity().getComponent().getClassName());

    // The login log holds the portal steps; its screen shows them and copies them.
    LogMsgDisplayActivity log = Robolectric.buildActivity(LogMsgDisplayActivity.class,
        new Intent().putExtra(LogMsgDisplayActivity.LOG, LoginWifi.getLogStr())).setup().get();
    assertTrue(((TextView) log.findViewById(R.id.text)).getText().toString().contains("auth success"));
    log.findViewById(R.id.wifi_log_copy).performClick();
    assertEquals(LoginWifi.getLogStr(), ((ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE)).getText().toString());
  }

  /** A success screen closed while it fetches the online time starts no clock for itself. */
  @Test
  public void successScreenClosedBeforeTheTimeArrivesStartsNoClock() throws InterruptedException {
    signIn(openWifiScreen());
    ActivityController<Airport_Wifi_Success> closed;
    do { // a screen whose time has not arrived yet
      closed = Robolectric.buildActivity(Airport_Wifi_Success.class).create();
    } while (ReflectionHelpers.getField(closed.get(), "timeUpdateHandler") != null);
    closed.destroy();
    Thread.sleep(2000);
    shadowOf(android.os.Looper.getMainLooper()).idle();
    assertTrue(ReflectionHelpers.getField(closed.get(), "timeUpdateHandler") == null);
  }

  /** A scan that finds the free network adds it by its name. */
  @Test
  public void scanFindsTheFreeNetworkAndAddsItByName() {
    WifiManager wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
    shadowOf(wifi).setScanResults(Arrays.asList(
        ShadowScanResult.newInstance("AIRPORT-WIFI-Free", "00:11:22:33:44:55", "", -50, 2412)));
    LoginWifi loginWifi = LoginWifi.getLoginWifi(app, new ArrayList<>());
    assertTrue(loginWifi.startScan());
    assertTrue(loginWifi.onScanCompleted());
    assertEquals("\"AIRPORT-WIFI-Free\"", wifi.getConfiguredNetworks().get(0).SSID);
  }

  /** The old Beijing portal (200 page) and the 302 portals of the other types, each signed in and out. */
  @Test
  public void everyPortalTypeSignsInAndOut() {
    String[] airports = {"beijing", "shanghai", "guangzhou", "chengdu"};
    int[] endStates = {LoginWifi.BEIJING_AUTH_SUCCESS, LoginWifi.GUANGZHOU_V2_AUTH_SUCCESS,
        LoginWifi.GUANGZHOU_AUTH_SUCCESS, LoginWifi.CHENGDU_AUTH_SUCCESS};
    for (int i = 0; i < airports.length; i++) {
      String airport = airports[i];
      ReflectionHelpers.setStaticField(LoginWifi.class, "mLoginWifi", null);
      ReflectionHelpers.setStaticField(LoginWifi.class, "api", null);
      Portal.reset(airport, airport.equals("beijing"));
      Airport_Wifi_Success success = signIn(openWifiScreen());
      assertEquals(airport, endStates[i], LoginWifi.getLoginWifi(app, null).getState());
      success.findViewById(R.id.btn_break_network).performClick();
      waitFor(success::isFinishing, 15);
      assertEquals(airport, "成功断开连接", ShadowToast.getTextOfLatestToast());
    }
  }

  @Test
  public void wrongPasswordOffersReconnect() {
    CommonVariable.saveLoginState(app, 1001, "", PHONE, "654321");
    Airport_Wifi screen = openWifiScreen();
    screen.findViewById(R.id.btn_freewifi).performClick();
    assertEquals("重新连接", dialog("无线上网登录").getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
    // Not signed in at the portal: the success screen goes back to the Wi-Fi screen.
    Airport_Wifi_Success success = Robolectric.buildActivity(Airport_Wifi_Success.class).setup().get();
    waitFor(success::isFinishing, 10);
    assertEquals(Airport_Wifi.class.getName(), shadowOf(success).getNextStartedActivity().getComponent().getClassName());
  }

  @Test
  public void codeForAnotherDeviceThenLimit() {
    Airport_Wifi screen = openWifiScreen();
    screen.findViewById(R.id.btn_account_for_other).performClick();
    String shown = texts(shadowOf(dialog("获取上网帐号")).getView());
    assertTrue(shown, shown.matches("验证码 : \\d{6}\n有效时间还剩：5小时0分钟"));
    dialog("获取上网帐号").dismiss();
    app.getSharedPreferences(GetOnlineAccount.WIFI_ACCOUNT_FOR_OTHER_DEVICE_INFO, 0).edit().clear().commit();
    screen.findViewById(R.id.btn_account_for_other).performClick();
    assertEquals("该帐号已经获取过多帐号", texts(shadowOf(dialog("获取上网帐号")).getView()));
  }

  @Test
  public void offTheAirportNetworkShowsTheHint() {
    onWifi("Cafe");
    ScanResult airport = ShadowScanResult.newInstance("PEK-FREE-WIFI", "00:11:22:33:44:55", "", -50, 2412);
    shadowOf((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setScanResults(Arrays.asList(airport));
    Airport_Wifi screen = openWifiScreen();
    TextView hint = screen.findViewById(R.id.tv_connect);
    assertEquals("去选择PEK-FREE-WIFI", hint.getText().toString());
    screenshot(screen, "wifi_hint");
    hint.performClick();
    assertEquals(Settings.ACTION_WIFI_SETTINGS, shadowOf(screen).getNextStartedActivity().getAction());
  }

  @Test
  public void toggleSwitchesWifiOff() {
    Airport_Wifi screen = openWifiScreen();
    screen.findViewById(R.id.button_toggle).performClick();
    WifiManager wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
    assertEquals(false, wifi.isWifiEnabled());
    app.sendBroadcast(new Intent(WifiManager.WIFI_STATE_CHANGED_ACTION)
        .putExtra(WifiManager.EXTRA_WIFI_STATE, WifiManager.WIFI_STATE_DISABLED));
    shadowOf(android.os.Looper.getMainLooper()).idle();
    assertEquals("请先开启 Wi-Fi设备", ((TextView) screen.findViewById(R.id.tv_net)).getText().toString());
  }

  @Test
  public void pickedAirportShowsItsAreas() {
    Airport_Wifi screen = openWifiScreen();
    screen.findViewById(R.id.head_right).performClick();
    Intent pick = shadowOf(screen).getNextStartedActivity();
    Index_Retrieve_Activity picker = Robolectric.buildActivity(Index_Retrieve_Activity.class, pick).setup().get();
    ListView list = picker.findViewById(R.id.list);
    waitFor(() -> list.getCount() > 1, 10);
    for (int i = 0; i < list.getCount(); i++) {
      if (texts(list.getAdapter().getView(i, null, list)).contains("浦东")) {
        list.performItemClick(null, i, i);
      }
    }
    shadowOf(screen).receiveResult(pick, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
    ViewPager pager = screen.findViewById(R.id.swipe_view);
    assertEquals(1, pager.getAdapter().getCount());
    screenshot(screen, "wifi_picked_pvg");
  }
}
