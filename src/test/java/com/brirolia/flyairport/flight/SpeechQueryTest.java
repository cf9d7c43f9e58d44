/*
 * Tests voice search on the flight query screen: the talk button is held and let go, and the
 * answer to that recording is what the "quavador.hvs.request" system property holds. setUp
 * installs a silent microphone that delivers data at real-time pace, opens the speech page and
 * waits for its talk button. spoken() sets the request, records and returns the flights of the
 * list that opens. The tests cover a flight number, an airport pair with a time window, a request
 * with no usable query, and a return to the speech page after going to the normal query.
 */
package com.brirolia.flyairport.flight;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;

import com.brirolia.flyairport.R;
import com.brirolia.flyairport.entity.FlightEntity;
import com.brirolia.flyairport.testutil.Screens;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAudioRecord;

import java.time.Duration;
import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SpeechQueryTest {
  private FlightQuery_Subscribe activity;

  private static void sleep(long ms) {
    try {
      Thread.sleep(ms);
    } catch (InterruptedException e) {
      // An interrupted sleep would make the recording shorter than the test expects, so it fails
      // the test instead of going on.
      throw new AssertionError(e);
    }
  }

  @Before
  public void setUp() {
    // The microphone gives silence at the pace of a real one (32 bytes a millisecond).
    ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
      @Override
      public int readInByteArray(byte[] data, int offset, int size, boolean blocking) {
        // Sleeps size / 32 ms, e.g. 640 bytes take 20 ms; reads of fewer than 32 bytes still take
        // 1 ms, so the reading loop never spins without pausing.
        sleep(Math.max(1, size / 32));
        return size;
      }
    });
    FlightTests.start();
    activity = Robolectric.buildActivity(FlightQuery_Subscribe.class).setup().get();
    activity.findViewById(R.id.btn_speech_query).performClick();
    Screens.waitFor(() -> activity.findViewById(R.id.speech_recognition_start_btn) != null, 5);
  }

  @After
  public void clearRequest() {
    // System properties live as long as the JVM, so a request left set would answer the next
    // test's recording.
    System.clearProperty("quavador.hvs.request");
  }

  private Button talk() {
    return activity.findViewById(R.id.speech_recognition_start_btn);
  }

  /** Holds the talk button a moment, then lets go. */
  private void pressAndRelease() {
    long t = SystemClock.uptimeMillis();
    MotionEvent down = MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0);
    talk().dispatchTouchEvent(down);
    // Runs 300 ms of main looper time after the press, so the button has switched to its
    // release-to-end text before the assert.
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
    assertEquals(activity.getString(R.string.up_endspeak), talk().getText().toString());
    // A real 100 ms sleep, not looper time, so the recording threads read some silence before the
    // release.
    sleep(100);
    // The release has event time t + 400, so the press lasts 400 ms from the touch's own clock.
    MotionEvent up = MotionEvent.obtain(t, t + 400, MotionEvent.ACTION_UP, 10, 10, 0);
    talk().dispatchTouchEvent(up);
  }

  private ArrayList<FlightEntity> spoken(String param) {
    System.setProperty("quavador.hvs.request",
        "{\"result\":{\"semantics\":{\"request\":{\"action\":\"query\",\"param\":" + param + "}}}}");
    pressAndRelease();
    // The progress view shows while the spoken request is handled; it must be visible before the
    // list screen opens.
    assertEquals(View.VISIBLE, activity.findViewById(R.id.waitingProgress).getVisibility());
    Intent found = FlightTests.nextStarted(activity);
    return found.getParcelableArrayListExtra("bundle_key_data_object");
  }

  @Test
  public void aSpokenFlightNumberOpensTheFlightList() {
    Screens.screenshot(activity, "speech");
    ArrayList<FlightEntity> flights = spoken("{\"flight\":\"MU5102\"}");
    assertEquals(1, flights.size());
    assertEquals("MU5102", flights.get(0).getFlightNo());
  }

  @Test
  public void aSpokenAirportPairQueriesByPair() {
    ArrayList<FlightEntity> flights = spoken("{\"departAirport\":[{\"code\":\"PEK\",\"name\":\"北京首都\",\"id\":\"12\"}],"
        + "\"arriveAirport\":[{\"code\":\"SHA\",\"name\":\"上海虹桥\",\"id\":\"127\"}],"
        + "\"departTimeInt\":\"09:00-12:00\"}");
    assertEquals(1, flights.size());
    assertEquals("MU5138", flights.get(0).getFlightNo());
    // The next request names no window: the whole day again (CA1501 leaves at 08:00).
    assertEquals("CA1501", spoken("{\"flight\":\"CA1501\"}").get(0).getFlightNo());
  }

  @Test
  public void withNoRecognisedRequestThePageShowsItsErrorStateAndRecordsAgainOnTheNextVisit() {
    // No request property is set at this point, so the recording gives no query.
    pressAndRelease();
    Screens.waitFor(() -> activity.findViewById(R.id.waitingProgress).getVisibility() == View.GONE, 10);
    assertEquals(activity.getString(R.string.down_startspeak), talk().getText().toString());

    // One airport side alone is no query.
    System.setProperty("quavador.hvs.request", "{\"result\":{\"semantics\":{\"request\":{\"param\":"
        + "{\"departAirport\":[{\"code\":\"PEK\",\"name\":\"北京首都\",\"id\":\"12\"}]}}}}}");
    pressAndRelease();
    assertEquals("没有获得符合航班查询的条件,请重新操作", FlightTests.toast());

    // Turn to the flight query and back: the new page records with a new engine.
    activity.findViewById(R.id.speech_recognition_normal_query).performClick();
    Screens.waitFor(() -> activity.findViewById(R.id.btn_speech_query) != null, 5);
    activity.findViewById(R.id.btn_speech_query).performClick();
    Screens.waitFor(() -> talk() != null, 5);
    ArrayList<FlightEntity> flights = spoken("{\"flight\":\"CA1501\"}");
    assertEquals("CA1501", flights.get(0).getFlightNo());
  }
}
