/*
 * Checks the airport bus and subway pages inside RouteGuidanceMainActivity and the line detail
 * they open. The tests use the airport written by RouteGuidanceTest.seedAirport and line data from
 * AppServer. Buttons are pressed with tap, which lets a simulated second of posted work run. Lists
 * are read through lines, which polls until the adapter holds the expected number of rows, because
 * lines load asynchronously. Rows are inflated with the adapter's getView to read their text, and
 * a tapped row's started intent is turned into a detail activity.
 */
package com.brirolia.flyairport.routeguide;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.brirolia.flyairport.R;
import com.brirolia.flyairport.testutil.Screens;
import com.brirolia.stubs.appserver.AppServer;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AirportTrafficTest {

  private RouteGuidanceMainActivity activity;

  @Before
  public void setUp() {
    AppServer.ensureStarted();
    // The activity reads the current airport, including its bus and subway flags, when it is
    // built, so the seed must come first.
    RouteGuidanceTest.seedAirport();
    activity = Robolectric.buildActivity(RouteGuidanceMainActivity.class).setup().get();
  }

  private void tap(int id) {
    activity.findViewById(id).performClick();
    // Advances the paused main looper by one simulated second so delayed posts that follow the
    // click have run before the next check.
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
  }

  /**
   * Returns the list only once its row count equals count; this serves both to wait for a load and
   * to confirm a direction switch replaced the rows.
   */
  private ListView lines(int count) {
    Screens.waitFor(() -> {
      ListView l = (ListView) activity.findViewById(R.id.airport_traffic_bus_list_view);
      return l != null && l.getAdapter().getCount() == count;
    }, 10);
    return (ListView) activity.findViewById(R.id.airport_traffic_bus_list_view);
  }

  private static String line(ListView list, int pos) {
    return ((TextView) list.getAdapter().getView(pos, null, list)
        .findViewById(R.id.airport_traffic_list_item_linename)).getText().toString();
  }

  private BaseAirportTrafficDetailActivity openLine(ListView list, int pos) {
    // performItemClick needs a row view, so a freshly inflated one is passed, with the position
    // also used as the id.
    list.performItemClick(list.getAdapter().getView(pos, null, list), pos, pos);
    Intent intent = shadowOf(activity).getNextStartedActivity();
    // The started intent is always built as AirportTrafficBusDetail, the subway line included,
    // since the class passed here decides what is created.
    return Robolectric.buildActivity(AirportTrafficBusDetail.class, intent).setup().get();
  }

  private static String text(BaseAirportTrafficDetailActivity a, int id) {
    return ((TextView) a.findViewById(id)).getText().toString();
  }

  @Test
  public void busAndSubwayListsShowEachDirectionAndTurnBack() {
    tap(R.id.routeguide_airportbus_btn);
    ListView list = lines(2);
    assertEquals("机场大巴", ((TextView) activity.findViewById(R.id.title)).getText().toString());
    assertEquals("机场大巴西单线:首都机场 -- 西单", line(list, 0));
    assertEquals("机场大巴北京站线:首都机场 -- 北京站", line(list, 1));
    Screens.screenshot(activity, "route_bus_list");

    // The toolbar's tv_off switches to the return direction, whose list holds only the lines
    // running back, here one instead of two.
    activity.findViewById(R.id.mytb).findViewById(R.id.tv_off).performClick();
    list = lines(1);
    assertEquals("机场大巴西单线:西单 -- 首都机场", line(list, 0));

    tap(R.id.airport_traffic_sub_btn);
    list = lines(1);
    assertEquals("地铁", ((TextView) activity.findViewById(R.id.title)).getText().toString());
    assertEquals("机场快轨:T3航站楼 -- 东直门", line(list, 0));

    // Back on the main page the title returns and the switch button must be visible again.
    tap(R.id.airport_traffic_main_btn);
    assertEquals(View.VISIBLE, activity.findViewById(R.id.routeguide_switch_btn).getVisibility());
    assertEquals("路线引导", ((TextView) activity.findViewById(R.id.title)).getText().toString());
  }

  @Test
  public void lineDetailShowsItsNumbersAndDials() {
    tap(R.id.routeguide_airportbus_btn);
    ListView list = lines(2);
    BaseAirportTrafficDetailActivity detail = openLine(list, 0);
    assertEquals("机场大巴西单线(首都机场---西单)", text(detail, R.id.base_airport_traffic_detail_linename));
    assertEquals("首班 07:00", text(detail, R.id.base_airport_traffic_detail_firsttime));
    assertEquals("末班  24:00", text(detail, R.id.base_airport_traffic_detail_lasttime));
    assertEquals("30分钟", text(detail, R.id.base_airport_traffic_detail_more_intervaltime));
    assertEquals("24元", text(detail, R.id.base_airport_traffic_detail_more_ticketPrice));
    assertEquals("T3航站楼--T2航站楼--T1航站楼--西单", text(detail, R.id.base_airport_traffic_detail_more_passbystops));
    Screens.screenshot(detail, "route_bus_detail");
    // This line has phone numbers, so the button lists them in a dialog, two here, instead of
    // dialling.
    detail.findViewById(R.id.base_airport_traffic_detail_more_phonebtn).performClick();
    assertEquals(2, ShadowAlertDialog.getLatestAlertDialog().getListView().getAdapter().getCount());

    // a line with no number hides the button
    detail = openLine(list, 1);
    assertEquals(View.GONE, detail.findViewById(R.id.base_airport_traffic_detail_more_phonebtn).getVisibility());

    tap(R.id.airport_traffic_sub_btn);
    detail = openLine(lines(1), 0);
    // For the subway line the button dials straight away with ACTION_DIAL, without a chooser.
    detail.findViewById(R.id.base_airport_traffic_detail_more_phonebtn).performClick();
    Intent dial = shadowOf(detail).getNextStartedActivity();
    assertEquals(Intent.ACTION_DIAL, dial.getAction());
    assertEquals("tel:010-96165", dial.getDataString());
  }
}
