/*
 * Drives the flight query screen under Robolectric: searches by flight number, by an airport pair
 * and date, and by a narrowed time window, then checks the flight list each search opens. Each
 * test builds FlightQuery_Subscribe after FlightTests.start() has set the current airport.
 * search() clicks the query button and takes the started intent, whose "bundle_key_data_object"
 * extra carries the found flights as a parcelable list. That intent is then used to build
 * FlightList directly, because Robolectric records started activities instead of launching them. A
 * null from search() means a toast came instead of a new screen.
 */
package com.brirolia.flyairport.flight;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.Parcel;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.brirolia.flyairport.R;
import com.brirolia.flyairport.entity.AirportNameCode;
import com.brirolia.flyairport.entity.FlightEntity;
import com.brirolia.flyairport.entity.ThreeNodeEntity;
import com.brirolia.flyairport.testutil.Screens;
import com.brirolia.flyairport.util.CalendarActivity;
import com.brirolia.flyairport.util.Index_Retrieve_Activity;
import com.brirolia.flyairport.util.SegmentSeekBar;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FlightQueryTest {
  /**
   * Rebuilt before every test by setUp, so no test sees another test's typed text, picked airports
   * or seek bar position.
   */
  private FlightQuery_Subscribe activity;

  @Before
  public void setUp() {
    // Must come before the activity is built, so the screen already finds PEK as the current
    // airport when it is created.
    FlightTests.start();
    activity = Robolectric.buildActivity(FlightQuery_Subscribe.class).setup().get();
  }

  /**
   * Returns the intent for the next screen, or null when the screen only shows a toast;
   * FlightTests.nextStarted clears old toasts first, so an earlier toast cannot end the wait.
   */
  private Intent search() {
    activity.findViewById(R.id.btn_location_query).performClick();
    return FlightTests.nextStarted(activity);
  }

  @Test
  public void searchByNumberOpensTheListAndAnUnknownNumberShowsItsToast() {
    ((EditText) activity.findViewById(R.id.edt_number)).setText("CA1501");
    Intent found = search();
    ArrayList<FlightEntity> flights = found.getParcelableArrayListExtra("bundle_key_data_object");
    assertEquals(1, flights.size());
    assertEquals("CA1501", flights.get(0).getFlightNo());
    // Handed on through a parcel, the arrival's weather icon keeps its number.
    Parcel parcel = Parcel.obtain();
    // Writing and reading back through one Parcel is the same path the entity takes inside an
    // intent, so a field dropped or misordered in writeToParcel/createFromParcel would make the
    // icon numbers differ.
    flights.get(0).writeToParcel(parcel, 0);
    // The read must start from offset 0, where writing began; without this, createFromParcel would
    // read from the end and get nothing.
    parcel.setDataPosition(0);
    assertEquals(flights.get(0).getDesWeatherImageID(),
        FlightEntity.CREATOR.createFromParcel(parcel).getDesWeatherImageID());
    parcel.recycle();

    // The list shows the flight; a row opens its detail.
    FlightList list = Robolectric.buildActivity(FlightList.class, found).setup().get();
    ListView rows = list.findViewById(R.id.list_time);
    assertEquals(1, rows.getAdapter().getCount());
    Screens.screenshot(list, "flight_list");
    // Clicking needs a real row view, so the adapter builds row 0; position 0 and id 0 select the
    // one flight.
    rows.performItemClick(rows.getAdapter().getView(0, null, rows), 0, 0);
    Intent detail = shadowOf(list).getNextStartedActivity();
    assertEquals(FlightInfoDetail.class.getName(), detail.getComponent().getClassName());

    ((EditText) activity.findViewById(R.id.edt_number)).setText("ZZ 9999");
    // Spaces and an unknown number give no list: nextStarted returns null, and the toast that
    // ended the wait is read next.
    assertNull(search());
    assertEquals("未找到相关航班信息", FlightTests.toast());
  }

  /** Scrolled down, rows reused for flights of an airline the app has no icon for show no icon. */
  @Test
  public void scrolledRowsOfAnAirlineWithoutIconShowNone() {
    ((EditText) activity.findViewById(R.id.edt_number)).setText("CA1501");
    Intent found = search();
    FlightEntity ca = found.<FlightEntity>getParcelableArrayListExtra("bundle_key_data_object").get(0);
    ArrayList<FlightEntity> flights = new ArrayList<>();
    // Thirty copies of the found flight make the list much taller than the screen, so rows must be
    // recycled while scrolling.
    for (int i = 0; i < 30; i++) {
      Parcel parcel = Parcel.obtain();
      ca.writeToParcel(parcel, 0);
      parcel.setDataPosition(0);
      // The parcel round trip gives each row its own entity, so renaming rows 15 to 29 below
      // leaves rows 0 to 14 as CA1501.
      flights.add(FlightEntity.CREATOR.createFromParcel(parcel));
      parcel.recycle();
      // Rows 0–14 keep CA1501 and rows 15–29 become GJ8801, so the rows reused near the bottom
      // first held CA flights, which have an icon.
      if (i >= 15) {
        flights.get(i).setFlightNo("GJ8801");
      }
    }
    found.putParcelableArrayListExtra("bundle_key_data_object", flights);
    FlightList list = Robolectric.buildActivity(FlightList.class, found).setup().get();
    ListView rows = list.findViewById(R.id.list_time);
    // Lets the list lay out its first rows before scrolling, so getHeight() is no longer 0.
    shadowOf(Looper.getMainLooper()).idle();
    for (int i = 0; i < 20; i++) {
      // Twenty scrolls of half a list height each move well past the end, so the list settles at
      // the bottom, which the next assert checks as position 29.
      rows.scrollListBy(rows.getHeight() / 2);
    }
    shadowOf(Looper.getMainLooper()).idle();
    // The last index of 30 rows is 29; at the bottom every visible child belongs to the GJ8801
    // block, so any leftover CA icon would fail the loop below.
    assertEquals(29, rows.getLastVisiblePosition());
    for (int i = 0; i < rows.getChildCount(); i++) {
      assertNull(((ImageView) rows.getChildAt(i).findViewById(R.id.thumbnail)).getDrawable());
    }
  }

  @Test
  public void searchByAirportPairOnThePickedDateListsByTimeAndByAirline() {
    Screens.screenshot(activity, "flight_query");
    // No destination yet.
    activity.findViewById(R.id.btn_location_query).performClick();
    // The destination is still empty, so the query button only shows this toast and starts
    // nothing.
    assertEquals("您未填写完整的搜索条件", FlightTests.toast());

    activity.findViewById(R.id.edt_end).performClick();
    Intent pick = shadowOf(activity).getNextStartedActivity();
    assertEquals(Index_Retrieve_Activity.class.getName(), pick.getComponent().getClassName());
    assertEquals(1, pick.getIntExtra("bundle_key_data_object", -1));
    AirportNameCode pvg = new AirportNameCode();
    pvg.setAirportId("128");
    pvg.setAirportCode("PVG");
    pvg.setAirportName("上海浦东国际机场");
    pvg.setShortName("浦东机场");
    // Delivers the picker's answer as if it had returned PVG; the cast fixes which putExtra
    // overload is chosen for the entity.
    shadowOf(activity).receiveResult(pick, Activity.RESULT_OK,
        new Intent().putExtra("bundle_key_data_object", (ThreeNodeEntity) pvg));

    activity.findViewById(R.id.flight_date_location).performClick();
    Intent calendar = shadowOf(activity).getNextStartedActivity();
    assertEquals(CalendarActivity.class.getName(), calendar.getComponent().getClassName());
    // One day is 24 × 3600 × 1000 = 86,400,000 ms, so the picked date is tomorrow at the current
    // time of day.
    Date tomorrow = new Date(System.currentTimeMillis() + 24 * 3600 * 1000L);
    shadowOf(activity).receiveResult(calendar, Activity.RESULT_OK,
        new Intent().putExtra("bundle_key_data_object", tomorrow));
    assertEquals(new SimpleDateFormat("dd").format(tomorrow),
        ((TextView) activity.findViewById(R.id._date_day_text)).getText().toString());

    Intent found = search();
    FlightList list = Robolectric.buildActivity(FlightList.class, found).setup().get();
    Screens.screenshot(list, "flight_list_pair");
    // In time order the pair PEK–PVG lists CA1501, MU5102, HU7605; the airline tab below lists the
    // same three flights in a different order.
    assertEquals("[CA1501, MU5102, HU7605]", flightNos(list.findViewById(R.id.list_time)));
    ArrayList<FlightEntity> flights = found.getParcelableArrayListExtra("bundle_key_data_object");
    // Only the day is compared, so the flight's time of day and the time when the test runs cannot
    // make it fail.
    assertEquals(new SimpleDateFormat("yyyyMMdd").format(tomorrow),
        new SimpleDateFormat("yyyyMMdd").format(flights.get(0).getFlightDate()));
    list.findViewById(R.id.order_by_name).performClick();
    assertEquals("[MU5102, CA1501, HU7605]", flightNos(list.findViewById(R.id.list_name)));

    // Dragging the right thumb to the middle narrows the window to the morning.
    SegmentSeekBar bar = activity.findViewById(R.id.seekbar);
    // The seek bar's first child holds its parts; the child at index 3 is taken as the right
    // thumb, and the drag starts at its centre so the touch lands on it.
    View right = ((ViewGroup) bar.getChildAt(0)).getChildAt(3);
    float x = right.getLeft() + right.getWidth() / 2f;
    float y = right.getTop() + right.getHeight() / 2f;
    drag(bar, MotionEvent.ACTION_DOWN, x, y);
    drag(bar, MotionEvent.ACTION_MOVE, bar.getWidth() / 2f, y);
    drag(bar, MotionEvent.ACTION_UP, bar.getWidth() / 2f, y);
    // With the window cut to the morning, only CA1501 of the three pair flights is left.
    ArrayList<FlightEntity> morning = search().getParcelableArrayListExtra("bundle_key_data_object");
    Screens.screenshot(activity, "flight_query_window");
    assertEquals(1, morning.size());
    assertEquals("CA1501", morning.get(0).getFlightNo());
  }

  @Test
  public void aRecreatedScreenKeepsOnePage() {
    ActivityController<FlightQuery_Subscribe> screen =
        Robolectric.buildActivity(FlightQuery_Subscribe.class).setup();
    // After recreate() the screen builds its pages again; an equal count shows they replaced the
    // old ones instead of being added to them.
    int pages = ((ViewGroup) screen.get().findViewById(R.id.cardview)).getChildCount();
    screen.recreate();
    assertEquals(pages, ((ViewGroup) screen.get().findViewById(R.id.cardview)).getChildCount());
  }

  private static void drag(View bar, int action, float x, float y) {
    // obtain takes the event from the framework pool, so it is recycled once dispatched; down and
    // event times of 0 are enough for a drag made of single events.
    MotionEvent e = MotionEvent.obtain(0, 0, action, x, y, 0);
    bar.dispatchTouchEvent(e);
    e.recycle();
    Screens.waitFor(() -> true, 1);
  }

  /**
   * Reads items from the adapter rather than from row views, so rows that are not laid out still
   * count; ArrayList.toString gives the "[A, B, C]" form the asserts compare.
   */
  private static String flightNos(ListView rows) {
    ArrayList<String> nos = new ArrayList<>();
    for (int i = 0; i < rows.getAdapter().getCount(); i++) {
      nos.add(((FlightEntity) rows.getAdapter().getItem(i)).getFlightNo());
    }
    return nos.toString();
  }
}
