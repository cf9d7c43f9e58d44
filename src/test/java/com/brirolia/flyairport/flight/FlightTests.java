/*
 * Holds the steps the flight tests share: starting AppServer with PEK as the current airport,
 * saving a login, making a flight entity, and waiting for the next screen or a toast. The two wait
 * helpers both go through Screens.waitFor and reset ShadowToast, so a toast is read by one step
 * only.
 */
package com.brirolia.flyairport.flight;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.brirolia.flyairport.data.CommonVariable;
import com.brirolia.flyairport.entity.FlightEntity;
import com.brirolia.flyairport.entity.LocationInfoEntity;
import com.brirolia.flyairport.main.ApplicationCrash;
import com.brirolia.flyairport.testutil.Screens;
import com.brirolia.stubs.appserver.AppServer;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.Calendar;

/** Shared steps of the flight tests: the server, the current airport, the login, a flight. */
final class FlightTests {
  private FlightTests() {}

  /** Starts the app server stand-in and sets PEK as the current airport, as the splash screen does. */
  static void start() {
    // ensureStarted can be called by every test; the PEK entity set below becomes the
    // application's location info.
    AppServer.ensureStarted();
    LocationInfoEntity pek = new LocationInfoEntity();
    pek.setAirportId("12");
    pek.setAirportCode("PEK");
    pek.setAirportName("北京首都国际机场");
    pek.setShortName("首都机场");
    ((ApplicationCrash) RuntimeEnvironment.getApplication()).setLocationInfo(pek);
  }

  /** Logs in as the stand-in's seeded user. */
  static void login() {
    CommonVariable.saveLoginState(RuntimeEnvironment.getApplication(), 1001, "token",
        "13800138000", "123456");
  }

  /** A flight of the stand-in's timetable on today + days, as a flight list row hands it on. */
  static FlightEntity flight(int flightId, String flightNo, int days) {
    // Clears the time fields first, so the date is midnight; for days = 2 it is midnight two days
    // from today, stored as a string of milliseconds.
    Calendar day = Calendar.getInstance();
    day.set(Calendar.HOUR_OF_DAY, 0);
    day.set(Calendar.MINUTE, 0);
    day.set(Calendar.SECOND, 0);
    day.set(Calendar.MILLISECOND, 0);
    day.add(Calendar.DAY_OF_MONTH, days);
    FlightEntity f = new FlightEntity();
    // The id and the date are kept as strings, so numbers are turned into text with + "".
    f.setFlightId(flightId + "");
    f.setFlightNo(flightNo);
    f.setFlightDate(day.getTimeInMillis() + "");
    return f;
  }

  /**
   * Builds an intent for the given screen with the flight in the "bundle_key_data_object" extra,
   * the key the flight screens read.
   */
  static Intent withFlight(Class<? extends Activity> screen, FlightEntity flight) {
    return new Intent(RuntimeEnvironment.getApplication(), screen)
        .putExtra("bundle_key_data_object", flight);
  }

  /** Waits for the next activity the screen starts, or for a toast; returns the intent or null. */
  static Intent nextStarted(Activity activity) {
    // Clears earlier toasts, so only a toast raised after this call can end the wait.
    ShadowToast.reset();
    Screens.waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null
        || ShadowToast.getLatestToast() != null, 15);
    // getNextStartedActivity returns null when the wait ended on a toast, which callers take as
    // "no screen opened".
    return shadowOf(activity).getNextStartedActivity();
  }

  /** Waits for a toast and returns its text. */
  static String toast() {
    Screens.waitFor(() -> ShadowToast.getLatestToast() != null, 15);
    String text = ShadowToast.getTextOfLatestToast();
    // Reset after reading, so the next call waits for a new toast rather than returning this one
    // again.
    ShadowToast.reset();
    return text;
  }
}
