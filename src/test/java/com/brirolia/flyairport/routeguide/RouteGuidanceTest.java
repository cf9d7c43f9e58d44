/*
 * Exercises route planning in RouteGuidanceMainActivity. Typing a place lists matches in the
 * airport's city, and picking one plans transit routes between it and the airport. A route row
 * opens RouteGuidanceDetail, which shows one row per walk or ride step. Search and planning finish
 * asynchronously, so the helpers poll with Screens.waitFor on list contents, visibility and the
 * progress dialog. Place and line data come from LocalData, whose file a test can swap by setting
 * LocalData.PATH_PROPERTY; tearDown clears that property so a swapped file never reaches the next
 * test.
 */
package com.brirolia.flyairport.routeguide;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.amap.api.search.core.LocalData;
import com.brirolia.flyairport.R;
import com.brirolia.flyairport.database.DataBase_Supported_Airport;
import com.brirolia.flyairport.entity.ConfigurationEntity;
import com.brirolia.flyairport.testutil.Screens;

import java.time.Duration;
import java.util.ArrayList;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class RouteGuidanceTest {

  private RouteGuidanceMainActivity activity;

  /** The current airport: PEK as the app server lists it. */
  static void seedAirport() {
    // One supported airport with a city code and coordinates; the tests below expect searches in
    // that city and routes starting or ending at that airport. The flags are set as strings, the
    // way the entity takes them.
    ConfigurationEntity c = new ConfigurationEntity();
    c.setAirportId("12");
    c.setAirportCode("PEK");
    c.setAirportName("北京首都国际机场");
    c.setShortName("首都机场");
    c.setAirportLogo("");
    c.setAirportLongtitude("116.6031");
    c.setAirportLatitude("40.0799");
    c.setCityName("北京");
    c.setCityCode("010");
    c.setHasBus("true");
    c.setHasSubway("true");
    ArrayList<ConfigurationEntity> list = new ArrayList<ConfigurationEntity>();
    list.add(c);
    DataBase_Supported_Airport db = DataBase_Supported_Airport.getInstance(RuntimeEnvironment.getApplication());
    db.updateDatas(list);
    // Closed once written; every caller builds its activity only after this returns.
    db.close();
  }

  @Before
  public void setUp() {
    seedAirport();
    activity = Robolectric.buildActivity(RouteGuidanceMainActivity.class).setup().get();
  }

  @After
  public void tearDown() {
    // Tests that point LocalData at another file set this property, and clearing it restores the
    // default data for the tests that follow.
    System.clearProperty(LocalData.PATH_PROPERTY);
  }

  private ListView places() {
    return (ListView) activity.findViewById(R.id.routeguide_listview);
  }

  private ListView routes() {
    return (ListView) activity.findViewById(R.id.routeguide_result_listview);
  }

  /**
   * There is one input per direction; the bottom one is shown by default and the airport one after
   * the switch button, so the visible one is where typing goes.
   */
  private EditText visibleInput() {
    EditText bottom = (EditText) activity.findViewById(R.id.route_input_input_placeToGo);
    return bottom.getVisibility() == View.VISIBLE ? bottom
        : (EditText) activity.findViewById(R.id.route_airport_input_placeToGo);
  }

  /**
   * Setting the text starts the search; it is done when the list has rows and the results panel is
   * shown.
   */
  private void search(String typed) {
    visibleInput().setText(typed);
    Screens.waitFor(() -> places().getAdapter().getCount() > 0
        && activity.findViewById(R.id.routeguide_listview_outerlayout).getVisibility() == View.VISIBLE, 5);
  }

  /** Types a place, waits until the row with that title is listed (the last search's rows may show a moment longer) and taps it. */
  private void searchAndPick(String typed, String title) {
    search(typed);
    // A one-element array so the lambda can store the found position; the loop keeps the last
    // matching row, and polling continues while the previous search's rows are still listed.
    int[] pos = {-1};
    Screens.waitFor(() -> {
      for (int i = 0; i < places().getAdapter().getCount(); i++) {
        View row = places().getAdapter().getView(i, null, places());
        if (title.equals(text(row, R.id.routeguide_list_item_destName))) {
          pos[0] = i;
        }
      }
      return pos[0] >= 0;
    }, 5);
    // Picking a place starts planning between it and the airport, in the direction chosen by the
    // switch.
    places().performItemClick(places().getAdapter().getView(pos[0], null, places()), pos[0], pos[0]);
  }

  /**
   * Routes are ready once the list shows rows and the latest dialog, the planning progress, has
   * closed; getLatestDialog needs some dialog to have been shown already.
   */
  private void waitForRoutes() {
    Screens.waitFor(() -> routes().getVisibility() == View.VISIBLE && routes().getAdapter().getCount() > 0
        && !ShadowDialog.getLatestDialog().isShowing(), 5);
  }

  private static String text(View root, int id) {
    return ((TextView) root.findViewById(id)).getText().toString();
  }

  /** The resource ids of a route row's icons. */
  private ArrayList<Integer> icons(int pos) {
    // Each step of a route row is an ImageView in this strip, and getCreatedFromResId gives the
    // drawable resource it came from, so a route reads as a list of icon ids.
    LinearLayout strip = (LinearLayout) routes().getAdapter().getView(pos, null, routes())
        .findViewById(R.id.routeguide_route_list_item_segment_linearLayout);
    ArrayList<Integer> ids = new ArrayList<Integer>();
    for (int i = 0; i < strip.getChildCount(); i++) {
      ids.add(shadowOf(((ImageView) strip.getChildAt(i)).getDrawable()).getCreatedFromResId());
    }
    return ids;
  }

  private RouteGuidanceDetailHolder openDetail(int pos) {
    routes().performItemClick(routes().getAdapter().getView(pos, null, routes()), pos, pos);
    Intent intent = shadowOf(activity).getNextStartedActivity();
    assertEquals(RouteGuidanceDetail.class.getName(), intent.getComponent().getClassName());
    // The controller is kept, not just the activity, so a test can drive lifecycle steps later and
    // still read the same rows container.
    return new RouteGuidanceDetailHolder(Robolectric.buildActivity(RouteGuidanceDetail.class, intent).setup());
  }

  /**
   * Pairs the detail controller with the container whose children are the step rows, from start to
   * end.
   */
  static class RouteGuidanceDetailHolder {
    final ActivityController<RouteGuidanceDetail> controller;
    final ViewGroup rows;

    RouteGuidanceDetailHolder(ActivityController<RouteGuidanceDetail> controller) {
      this.controller = controller;
      rows = (ViewGroup) controller.get().findViewById(R.id.routeguide_detail_view);
    }

    View row(int i) {
      return rows.getChildAt(i);
    }
  }

  @Test
  public void placeSearchListsPlacesOfTheCityAndSaysWhenNoneMatch() {
    search("北京");
    Screens.screenshot(activity, "route_places");
    // Three places match in the seeded city; the first row shows the place's name and address from
    // the data.
    assertEquals(3, places().getAdapter().getCount());
    View row = places().getAdapter().getView(0, null, places());
    assertEquals("北京站", text(row, R.id.routeguide_list_item_destName));
    assertEquals("北京市东城区毛家湾胡同甲13号", text(row, R.id.routeguide_list_item_destAddr));

    // a place of another city is not found in Beijing
    visibleInput().setText("外滩");
    // A query that matches only elsewhere shows the search-failed view and hides the results panel
    // instead of listing nothing.
    Screens.waitFor(() -> activity.findViewById(R.id.routeguide_searchfailed).getVisibility() == View.VISIBLE, 5);
    assertEquals(View.GONE, activity.findViewById(R.id.routeguide_listview_outerlayout).getVisibility());
  }

  @Test
  public void routeFromTheAirportListsWalkRideWalkAndTheDetailItsStops() {
    searchAndPick("望京", "望京SOHO");
    waitForRoutes();
    // A single route: walk, ride a bus, then an arrow before the closing walk.
    assertEquals(1, routes().getAdapter().getCount());
    assertEquals(java.util.Arrays.asList(R.drawable.walk, R.drawable.bus, R.drawable.route_guide_left, R.drawable.walk),
        icons(0));
    Screens.screenshot(activity, "route_routes");

    RouteGuidanceDetailHolder detail = openDetail(0);
    assertEquals("北京首都国际机场 -- 望京SOHO", text(detail.controller.get().getWindow().getDecorView(), R.id.routeguide_detail_title));
    // Four rows: start with its walk, the ride, the walk from the alighting stop, and the end.
    assertEquals(4, detail.rows.getChildCount());
    assertEquals("起点", text(detail.row(0), R.id.routeguide_detail_list_item_start_station_info));
    assertEquals("大约 1312 米", text(detail.row(0), R.id.routeguide_detail_list_item_walk_lengthinfo));
    View ride = detail.row(1);
    assertEquals("首都机场2号航站楼", text(ride, R.id.routeguide_detail_list_item_start_station_info));
    assertEquals("乘850路(酒仙桥方向)", text(ride, R.id.routeguide_detail_list_item_bus_line_name_info));
    assertEquals("3站", text(ride, R.id.routeguide_detail_list_item_bus_station_num_info));
    // The ride counts 3 stops, and tapping its header expands the stop list to three names, the
    // last being the alighting stop.
    ride.findViewById(R.id.routeguide_detail_bus_num_detail_view).performClick();
    ViewGroup stops = (ViewGroup) ride.findViewById(R.id.routeguide_detail_list_item_bus_station_view);
    assertEquals(View.VISIBLE, stops.getVisibility());
    assertEquals(3, stops.getChildCount());
    assertEquals("苇沟", ((TextView) stops.getChildAt(0)).getText().toString());
    assertEquals("望京SOHO", ((TextView) stops.getChildAt(2)).getText().toString());
    assertEquals("望京SOHO", text(detail.row(2), R.id.routeguide_detail_list_item_start_station_info));
    assertEquals("大约 85 米", text(detail.row(2), R.id.routeguide_detail_list_item_walk_lengthinfo));
    assertEquals("终点", text(detail.row(3), R.id.routeguide_detail_list_item_start_station_info));
    Screens.screenshot(detail.controller.get(), "route_detail");

    // back from the dialer or home does not add the rows again
    detail.controller.pause().stop().restart().start().resume();
    assertEquals(4, detail.rows.getChildCount());

    // back returns to the places; a new route shows its own rows
    activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
    assertEquals(View.VISIBLE, activity.findViewById(R.id.routeguide_listview_outerlayout).getVisibility());
    assertEquals(View.GONE, routes().getVisibility());
    searchAndPick("国贸", "国贸商城");
    waitForRoutes();
    Screens.screenshot(activity, "route_routes_change");
    assertEquals(java.util.Arrays.asList(R.drawable.walk, R.drawable.subway, R.drawable.route_guide_left,
        R.drawable.subway, R.drawable.route_guide_left, R.drawable.walk), icons(0));
  }

  /**
   * Lets two simulated seconds of posted work run so the direction switch or page change is
   * applied before the next assertion.
   */
  private void tap(int id) {
    activity.findViewById(id).performClick();
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
  }

  @Test
  public void switchedSearchPlansFromThePlaceToTheAirport() {
    // After the switch, routes run from the picked place to the airport, so the detail title and
    // the ride's direction come out reversed.
    tap(R.id.routeguide_switch_btn);
    assertEquals(View.VISIBLE, activity.findViewById(R.id.route_airport_input_placeToGo).getVisibility());
    searchAndPick("望京", "望京SOHO");
    waitForRoutes();
    RouteGuidanceDetailHolder detail = openDetail(0);
    assertEquals("望京SOHO -- 北京首都国际机场", text(detail.controller.get().getWindow().getDecorView(), R.id.routeguide_detail_title));
    View ride = detail.row(1);
    assertEquals("望京SOHO", text(ride, R.id.routeguide_detail_list_item_start_station_info));
    assertEquals("乘850路(首都机场2号航站楼方向)", text(ride, R.id.routeguide_detail_list_item_bus_line_name_info));

    // the page the card brings back starts from the airport again
    tap(R.id.routeguide_airportbus_btn);
    tap(R.id.airport_traffic_main_btn);
    searchAndPick("望京", "望京SOHO");
    waitForRoutes();
    detail = openDetail(0);
    assertEquals("北京首都国际机场 -- 望京SOHO", text(detail.controller.get().getWindow().getDecorView(), R.id.routeguide_detail_title));
  }

  @Test
  public void aLineNamedNeitherRoadNorLineIsStillARide() throws Exception {
    // A data file with one place and one line whose name has neither a road nor a line suffix; the
    // ride must still show that name with its last stop as direction, counting one stop for the
    // two-stop line.
    java.io.File data = new java.io.File("target/amap-shuttle.json");
    java.nio.file.Files.write(data.toPath(), ("{\"places\": [{\"name\": \"望京SOHO\", \"address\": \"阜通东大街1号\","
        + " \"city\": \"010\", \"lat\": 39.996, \"lng\": 116.481}], \"lines\": [{\"name\": \"机场巴士\", \"stops\": ["
        + "{\"name\": \"首都机场\", \"lat\": 40.079, \"lng\": 116.602}, {\"name\": \"望京\", \"lat\": 39.997, \"lng\": 116.480}]}]}")
        .getBytes("UTF-8"));
    // Set after the activity was built, so the data path is read when the search runs.
    System.setProperty(LocalData.PATH_PROPERTY, data.getPath());
    searchAndPick("望京", "望京SOHO");
    waitForRoutes();
    View ride = openDetail(0).row(1);
    assertEquals("乘机场巴士(望京方向)", text(ride, R.id.routeguide_detail_list_item_bus_line_name_info));
    assertEquals("1站", text(ride, R.id.routeguide_detail_list_item_bus_station_num_info));
  }

  @Test
  public void noRouteSaysSoAndAFailedPlanningLeavesTheScreenUsable() {
    // No route reaches this place: once the progress dialog closes, the not-found toast is shown.
    searchAndPick("八达岭", "八达岭长城");
    Screens.waitFor(() -> !ShadowDialog.getLatestDialog().isShowing(), 5);
    assertEquals(activity.getString(R.string.routeguide_route_not_found), ShadowToast.getTextOfLatestToast());

    search("雍和宫");
    // A missing data file after the search makes planning fail; the screen must show the
    // search-failed view and leave no progress dialog open.
    System.setProperty(LocalData.PATH_PROPERTY, "target/no-such-amap.json");
    places().performItemClick(places().getAdapter().getView(0, null, places()), 0, 0);
    Screens.waitFor(() -> activity.findViewById(R.id.routeguide_searchfailed).getVisibility() == View.VISIBLE, 5);
    assertFalse(ShadowDialog.getLatestDialog().isShowing());
  }
}
