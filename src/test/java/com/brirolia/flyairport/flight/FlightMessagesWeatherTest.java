/*
 * Tests the flight messages screen with pull-to-refresh and the weather screen. pull() sends a
 * drag gesture down the list to start a reload, and contents() joins the text of every message row
 * for checks. The messages test changes the same FlightEntity given to the activity, then pulls,
 * and expects the reload to query with the new flight and date. The weather test passes an airport
 * code and waits for the figures to show.
 */
package com.brirolia.flyairport.flight;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.brirolia.flyairport.R;
import com.brirolia.flyairport.entity.FlightEntity;
import com.brirolia.flyairport.entity.NotificationEntity;
import com.brirolia.flyairport.testutil.Screens;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FlightMessagesWeatherTest {

  @Before
  public void setUp() {
    FlightTests.start();
  }

  /**
   * Down at y 5, moves to 20 and then 400, and up at 400, all at x 100 and 50 ms apart; the drag
   * of about 395 pixels is what opens the refresh header, and each event is recycled after
   * dispatch.
   */
  private static void pull(ListView list) {
    long t = SystemClock.uptimeMillis();
    float[] ys = {5, 20, 400, 400};
    int[] actions = {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE,
        MotionEvent.ACTION_UP};
    for (int i = 0; i < ys.length; i++) {
      MotionEvent e = MotionEvent.obtain(t, t + i * 50, actions[i], 100, ys[i], 0);
      list.dispatchTouchEvent(e);
      e.recycle();
    }
  }

  /**
   * Only NotificationEntity rows are joined, so header or other rows are skipped, and a list with
   * no adapter yields an empty string.
   */
  private static String contents(ListView list) {
    StringBuilder all = new StringBuilder();
    for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
      Object row = list.getAdapter().getItem(i);
      if (row instanceof NotificationEntity) {
        all.append(((NotificationEntity) row).getContent()).append('\n');
      }
    }
    return all.toString();
  }

  @Test
  public void pullingTheMessagesReloadsThemAndASendOpensAnSms() {
    // Yesterday's delayed flight has its delay, departure and arrival messages.
    FlightEntity flight = FlightTests.flight(1002, "MU5102", -1);
    NotificationActivity a = Robolectric.buildActivity(NotificationActivity.class,
        FlightTests.withFlight(NotificationActivity.class, flight)).setup().get();
    ListView list = a.findViewById(R.id.list);
    Screens.waitFor(() -> contents(list).contains("延误"), 15);
    Screens.screenshot(a, "flight_messages");

    // New messages for the shown flight (another one here) come with the next pull.
    flight.setFlightId("1001");
    flight.setFlightNo("CA1501");
    pull(list);
    View progress = a.findViewById(R.id.head_progressBar);
    // The progress bar shows right after the pull and must be hidden again once the reload
    // finishes.
    assertEquals(View.VISIBLE, progress.getVisibility());
    Screens.waitFor(() -> contents(list).contains("CA1501") && !contents(list).contains("MU5102"), 15);
    assertEquals(View.GONE, progress.getVisibility());

    // An empty reload keeps the rows and closes the refresh header.
    flight.setFlightDate(FlightTests.flight(1001, "CA1501", 10).getFlightDate());
    pull(list);
    assertEquals("未查到相关航班消息", FlightTests.toast());
    assertEquals(View.GONE, progress.getVisibility());
    // An empty reload shows a toast but keeps the earlier rows.
    assertTrue(contents(list).contains("CA1501"));

    View row = list.getAdapter().getView(1, null, list);
    // The send button in a message row opens an SMS composer with no recipient.
    row.findViewById(R.id.send).performClick();
    Intent sms = shadowOf(a).getNextStartedActivity();
    assertEquals(Intent.ACTION_SENDTO, sms.getAction());
    assertEquals(Uri.parse("smsto:"), sms.getData());
  }

  @Test
  public void weatherShowsTheAirportsFiguresAndComingDays() {
    // The airport code goes under the same extra key the chat screens use.
    Weather_Detail w = Robolectric.buildActivity(Weather_Detail.class, new Intent()
        .putExtra("bundle_key_data_object", "PVG")).setup().get();
    TextView city = w.findViewById(R.id.tv_city);
    // The city text stays empty until the data loads, so its length marks the screen as filled.
    Screens.waitFor(() -> city.length() > 0, 15);
    Screens.screenshot(w, "weather");
    assertEquals("上海", city.getText().toString());
    assertEquals("小雨", ((TextView) w.findViewById(R.id.tv_weather_info)).getText().toString());
    LinearLayout days = w.findViewById(R.id.layout_weather);
    // The last child of the forecast layout is the furthest day shown.
    TextView lastDay = days.getChildAt(days.getChildCount() - 1).findViewById(R.id.tv_weather_info);
    assertEquals("晴,南风3级", lastDay.getText().toString());
  }
}
