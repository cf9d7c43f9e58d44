/*
 * Tests following a flight from FlightInfoDetail, seeing it in the followed list on
 * FlightQuery_Subscribe, unfollowing it, and being refused for an arrived flight. setUp uses the
 * FlightTests helpers to start the server and log in before each test. detail() builds the detail
 * screen for one flight and waits until its container is visible, which marks the flight data as
 * loaded.
 */
package com.brirolia.flyairport.flight;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.brirolia.flyairport.R;
import com.brirolia.flyairport.database.DataBase_Subscribe_Flight;
import com.brirolia.flyairport.entity.FlightEntity;
import com.brirolia.flyairport.testutil.Screens;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FlightFollowTest {

  @Before
  public void setUp() {
    FlightTests.start();
    FlightTests.login();
  }

  private static FlightInfoDetail detail(FlightEntity flight) {
    FlightInfoDetail d = Robolectric.buildActivity(FlightInfoDetail.class,
        FlightTests.withFlight(FlightInfoDetail.class, flight)).setup().get();
    // Waits up to 15 for the container; status and gate are read only after this.
    Screens.waitFor(() -> d.findViewById(R.id.container).getVisibility() == View.VISIBLE, 15);
    return d;
  }

  @Test
  public void followThenUnfollowChangesTheFollowedList() {
    FlightInfoDetail d = detail(FlightTests.flight(1002, "MU5102", 1));
    assertEquals("延误", ((TextView) d.findViewById(R.id.tv_flight_status)).getText().toString());
    assertEquals("C35", ((TextView) d.findViewById(R.id.tv_boarding_gate)).getText().toString());
    Screens.screenshot(d, "flight_detail");
    Button focus = d.findViewById(R.id.btn_focus);
    // A follow must show the success toast and switch the button to its unfollow label.
    focus.performClick();
    assertEquals("订阅成功", FlightTests.toast());
    assertEquals("取消关注", focus.getText().toString());
    // Stored as a current flight, so the list shows it before the server answers.
    DataBase_Subscribe_Flight dbf = DataBase_Subscribe_Flight.getInstance(d);
    assertTrue(dbf.getFlightListRecord(false).stream().anyMatch(f -> "MU5102".equals(f.getFlightNo())));
    dbf.close();

    // My followed flights, from the flight query page.
    ActivityController<FlightQuery_Subscribe> host =
        Robolectric.buildActivity(FlightQuery_Subscribe.class).setup();
    // This button opens the followed tab, whose list appears only after the click, so the view
    // itself is awaited before use.
    host.get().findViewById(R.id.btn_focus).performClick();
    Screens.waitFor(() -> host.get().findViewById(R.id.currentFlightList_mysubscribe_listview) != null, 5);
    ListView current = host.get().findViewById(R.id.currentFlightList_mysubscribe_listview);
    Screens.waitFor(() -> followed(current, "MU5102"), 15);
    Screens.screenshot(host.get(), "flight_followed");

    // Unfollowing from the same detail screen; pause and resume make the host reload, and the list
    // must then drop the flight.
    focus.performClick();
    assertEquals("取消订阅成功", FlightTests.toast());
    assertEquals("关注航班", focus.getText().toString());
    host.pause().resume();
    Screens.waitFor(() -> !followed(current, "MU5102"), 15);

    // An arrived flight can't be followed.
    FlightInfoDetail arrived = detail(FlightTests.flight(1001, "CA1501", -1));
    arrived.findViewById(R.id.btn_focus).performClick();
    assertEquals("航班已到达，不可关注", FlightTests.toast());
  }

  /**
   * Scans the adapter directly, so rows count even when they are off screen; every item must be a
   * FlightEntity.
   */
  private static boolean followed(ListView list, String flightNo) {
    for (int i = 0; i < list.getAdapter().getCount(); i++) {
      if (flightNo.equals(((FlightEntity) list.getAdapter().getItem(i)).getFlightNo())) {
        return true;
      }
    }
    return false;
  }
}
