/*
 * Drives the app's real start-up under Robolectric. It starts the local AppServer, Portal and
 * MapServer, grants location permissions and launches SplashScreen. It then feeds one GPS fix and
 * follows each started activity until FlyAirport opens. Each screen is built and set up from the
 * intent the previous one started, then printed and screenshotted through show.
 */
package com.brirolia.flyairport.start;

import static com.brirolia.flyairport.testutil.Screens.screenshot;
import static com.brirolia.flyairport.testutil.Screens.waitFor;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;

import com.brirolia.flyairport.main.FlyAirport;
import com.brirolia.flyairport.main.SplashScreen;
import com.brirolia.stubs.appserver.AppServer;
import com.brirolia.stubs.mapserver.MapServer;
import com.brirolia.stubs.portal.Portal;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start: runs the app under Robolectric as its users would start it, against the stand-ins on
 * 127.0.0.1. The phone is near Beijing Capital airport. Prints each screen the app opens, up to the
 * home screen, and writes a screenshot of each to target/screens/. Run: mvn -q test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

  @Test
  public void start() throws Exception {
    AppServer.ensureStarted();
    Portal.ensureStarted();
    MapServer.ensureStarted();
    Context app = RuntimeEnvironment.getApplication();
    System.out.println("[start] application " + app.getClass().getName());
    // Permissions and the enabled GPS provider are set before SplashScreen is built, so its setup
    // already sees them.
    shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
        Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
    LocationManager locationManager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
    shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);

    Activity screen = Robolectric.buildActivity(SplashScreen.class).setup().get();
    show(screen);
    // The fix is simulated only after the first screen is set up, so it reaches listeners that
    // were registered during that setup.
    Location fix = new Location(LocationManager.GPS_PROVIDER);
    fix.setLatitude(40.08);
    fix.setLongitude(116.59);
    fix.setTime(System.currentTimeMillis());
    shadowOf(locationManager).simulateLocation(fix);

    // Robolectric does not launch started activities by itself, so the loop reads each next intent
    // and builds that activity, and it ends when FlyAirport is reached.
    while (!(screen instanceof FlyAirport)) {
      final Activity current = screen;
      final Intent[] next = new Intent[1];
      // The one-element array lets the lambda hand back the intent it found; the wait is limited
      // to 60.
      waitFor(() -> (next[0] = shadowOf(current).getNextStartedActivity()) != null, 60);
      Class<? extends Activity> type =
          Class.forName(next[0].getComponent().getClassName()).asSubclass(Activity.class);
      screen = Robolectric.buildActivity(type, next[0]).setup().get();
      show(screen);
    }
  }

  private static void show(Activity screen) {
    String name = screen.getClass().getSimpleName();
    // The screenshot name is "start_" plus the simple class name, e.g. start_SplashScreen.
    System.out.println("[start] screen " + name + " -> " + screenshot(screen, "start_" + name).getPath());
  }
}
