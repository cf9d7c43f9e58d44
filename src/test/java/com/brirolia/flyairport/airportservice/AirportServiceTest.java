/*
 * Robolectric tests that build each airport-service screen, wait for its list to be filled from
 * AppServer, and check row text, icons and which activity each row click starts. setUp starts
 * AppServer and stores an airport on the ApplicationCrash application before any activity is
 * built, and the screens are expected to use that airport, as the web page subtitle check shows.
 * The helpers are shared: filled waits for the list's adapter, next reads the class of the latest
 * started activity, and row binds one row view. Web rows are followed by building WebView_Content
 * from the captured intent, the way a real start would.
 */
package com.brirolia.flyairport.airportservice;

import static com.brirolia.flyairport.testutil.Screens.screenshot;
import static com.brirolia.flyairport.testutil.Screens.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.brirolia.flyairport.R;
import com.brirolia.flyairport.entity.LocationInfoEntity;
import com.brirolia.flyairport.main.ApplicationCrash;
import com.brirolia.stubs.appserver.AppServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;

/** The airport services list and the screens it opens, against the app server stand-in. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AirportServiceTest {

  @Before
  public void setUp() {
    // Runs before every test so each list has a server to load from.
    AppServer.ensureStarted();
    // Every test starts from this airport with id 12; baseServiceWithoutTypeOpensNothing replaces
    // it with id 52 before it builds its activity.
    LocationInfoEntity pek = new LocationInfoEntity();
    pek.setAirportId("12");
    pek.setAirportCode("PEK");
    pek.setAirportName("北京首都国际机场");
    ((ApplicationCrash) RuntimeEnvironment.getApplication()).setLocationInfo(pek);
  }

  /**
   * Adapters are attached only after data arrives, so reading getCount earlier would fail; this
   * polls with a limit of 10 until an adapter is set.
   */
  private static ListView filled(Activity a, int id) {
    ListView list = a.findViewById(id);
    waitFor(() -> list.getAdapter() != null, 10);
    return list;
  }

  /**
   * getNextStartedActivity takes the intent off Robolectric's queue, so each call returns a later
   * start, and no start at all makes this throw on getComponent.
   */
  private static String next(Activity a) {
    return shadowOf(a).getNextStartedActivity().getComponent().getClassName();
  }

  /**
   * A null convertView makes the adapter inflate and bind a fresh row, so one position can be
   * checked without laying out the list.
   */
  private static TextView row(ListView list, int pos, int id) {
    return list.getAdapter().getView(pos, null, list).findViewById(id);
  }

  @Test
  public void servicesListsFillAndOpenTheirScreens() {
    // setup() drives the activity through create, start and resume, which triggers the loads
    // awaited below.
    AirportService a = Robolectric.buildActivity(AirportService.class).setup().get();
    ListView base = filled(a, R.id.list_first);
    ListView other = filled(a, R.id.list_second);
    // For airport 12 the server gives three base services and two others.
    assertEquals(3, base.getCount());
    assertEquals(2, other.getCount());
    screenshot(a, "airportservice");

    // Each click is read at once with next(a), so every intent is checked against the click that
    // caused it: rows 0, 1 and 2 open the counter, hotline and luggage screens.
    shadowOf(base).performItemClick(0);
    assertEquals(AirportServices_CheckIn_Counter.class.getName(), next(a));
    shadowOf(base).performItemClick(1);
    assertEquals(AirportService_Hotline.class.getName(), next(a));
    shadowOf(base).performItemClick(2);
    assertEquals(AirportServices_LuggageRule.class.getName(), next(a));

    // Web rows carry their title and URL as extras instead of opening a native screen.
    shadowOf(other).performItemClick(0);
    Intent web = shadowOf(a).getNextStartedActivity();
    assertEquals("贵宾服务", web.getStringExtra(WebView_Content.KEY_TITLE));
    // The built page must load exactly the URL from the KEY_URL extra.
    WebView_Content page = Robolectric.buildActivity(WebView_Content.class, web).setup().get();
    WebView webView = page.findViewById(R.id.webview);
    assertEquals(web.getStringExtra(WebView_Content.KEY_URL), shadowOf(webView).getLastLoadedUrl());
    assertEquals("贵宾服务", ((TextView) page.findViewById(R.id.title)).getText().toString());
    TextView subtitle = page.findViewById(R.id.subtitle);
    // When KEY_SUBTITLE is not set to false the subtitle is shown and holds the airport name from
    // setUp; luggageRuleRowOpensItsPage checks the hidden case.
    assertEquals(View.VISIBLE, subtitle.getVisibility());
    assertEquals("北京首都国际机场", subtitle.getText().toString());
    screenshot(page, "webview_content");
  }

  @Test
  public void baseServiceWithoutTypeOpensNothing() {
    // Airport 52 has no code or name set; only its id is used.
    LocationInfoEntity can = new LocationInfoEntity();
    can.setAirportId("52");
    ((ApplicationCrash) RuntimeEnvironment.getApplication()).setLocationInfo(can);
    AirportService a = Robolectric.buildActivity(AirportService.class).setup().get();
    ListView base = filled(a, R.id.list_first);
    shadowOf(base).performItemClick(1);
    // Row 1 of this airport's base list has no type, so the click must start nothing and the queue
    // stays empty.
    assertNull(shadowOf(a).getNextStartedActivity());
  }

  @Test
  public void hotlineRowsDialThroughChooser() {
    AirportService_Hotline a = Robolectric.buildActivity(AirportService_Hotline.class).setup().get();
    ListView list = filled(a, R.id.listview);
    // Row 4 holds two numbers separated by a newline, which is what makes its click ask which one
    // to dial.
    assertEquals(5, list.getCount());
    assertEquals("急救", row(list, 4, R.id.tv_type).getText().toString());
    assertEquals("010-64591919\n120", row(list, 4, R.id.tv_phonenum).getText().toString());
    screenshot(a, "airportservice_hotline");

    // A row with a single number dials at once, here tel:95583.
    shadowOf(list).performItemClick(1);
    assertEquals("tel:95583", shadowOf(a).getNextStartedActivity().getDataString());
    // The two-number row shows a chooser; item 1 is the second line, so the dial intent carries
    // tel:120.
    shadowOf(list).performItemClick(4);
    shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
    Intent dial = shadowOf(a).getNextStartedActivity();
    assertEquals(Intent.ACTION_DIAL, dial.getAction());
    assertEquals("tel:120", dial.getDataString());
  }

  @Test
  public void checkInCounterRowsShowAirlineIcons() {
    AirportServices_CheckIn_Counter a =
        Robolectric.buildActivity(AirportServices_CheckIn_Counter.class).setup().get();
    ListView list = filled(a, R.id.listview);
    // Four counter rows; the first must bind airline, terminal, counter range and icon.
    assertEquals(4, list.getCount());
    View first = list.getAdapter().getView(0, null, list);
    assertEquals("中国国际航空", ((TextView) first.findViewById(R.id.airline)).getText().toString());
    assertEquals("T3", ((TextView) first.findViewById(R.id.airport_terminal)).getText().toString());
    assertEquals("F-L", ((TextView) first.findViewById(R.id.tv_checkin_counter)).getText().toString());
    // getCreatedFromResId works because Robolectric records which resource a drawable was loaded
    // from, which pins the airline-to-icon mapping.
    assertEquals(R.drawable.company_icon_ca,
        shadowOf(((ImageView) first.findViewById(R.id.thumbnail)).getDrawable()).getCreatedFromResId());
    screenshot(a, "airportservice_checkin_counter");
  }

  @Test
  public void luggageRuleRowOpensItsPage() {
    AirportServices_LuggageRule a =
        Robolectric.buildActivity(AirportServices_LuggageRule.class).setup().get();
    ListView list = filled(a, R.id.listview);
    assertEquals(4, list.getCount());
    // Row 1 must have an icon drawable, not just text.
    assertNotNull(((ImageView) list.getAdapter().getView(1, null, list).findViewById(R.id.thumbnail)).getDrawable());
    screenshot(a, "airportservice_luggage_rule");

    shadowOf(list).performItemClick(1);
    Intent web = shadowOf(a).getNextStartedActivity();
    // The default of true makes a missing extra fail, so this proves the luggage page asks for no
    // subtitle.
    assertFalse(web.getBooleanExtra(WebView_Content.KEY_SUBTITLE, true));
    WebView_Content page = Robolectric.buildActivity(WebView_Content.class, web).setup().get();
    WebView webView = page.findViewById(R.id.webview);
    // Only the path end is checked, so the server base URL does not matter.
    assertTrue(shadowOf(webView).getLastLoadedUrl().endsWith("/page/luggage_mu"));
    assertEquals("中国东方航空", ((TextView) page.findViewById(R.id.title)).getText().toString());
    // With KEY_SUBTITLE false the subtitle view is removed from layout, not just left empty.
    assertEquals(View.GONE, page.findViewById(R.id.subtitle).getVisibility());
  }
}
