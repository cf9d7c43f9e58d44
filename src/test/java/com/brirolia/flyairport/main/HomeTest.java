/*
 * Runs the app's start against AppServer: the splash screen, the retry screen after a failed
 * profile load, a forced update dialog, and the home screen of tiles. setUp saves the
 * "flyairport.web_url" property, sets the server version, grants location permissions and enables
 * GPS. tearDown restores the property and the version, so a test that changes them does not affect
 * the next one. launchToHome is the usual path: build the splash, give a GPS fix near Pudong, take
 * the intent for FlyAirport and build it. Tiles are read from the home pager's adapter by
 * position.
 */
package com.brirolia.flyairport.main;

import static com.brirolia.flyairport.testutil.Screens.screenshot;
import static com.brirolia.flyairport.testutil.Screens.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.brirolia.flyairport.R;
import com.brirolia.flyairport.adapter.HomePageAdapter;
import com.brirolia.flyairport.entity.ConfigurationEntity;
import com.brirolia.flyairport.flight.FlightQuery_Subscribe;
import com.brirolia.flyairport.util.HomePageView;
import com.brirolia.stubs.appserver.AppServer;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** The start: splash, retry screen and home screen against the app server stand-in. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class HomeTest {
  private String webUrl;

  @Before
  public void setUp() {
    AppServer.ensureStarted();
    // Saved so tearDown can restore the URL that profileFailureShowsRetryAndRetryReachesHome
    // replaces.
    webUrl = System.getProperty("flyairport.web_url");
    AppServer.setVersion(1, 1);
    shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
        Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
    // Without granted permissions and an enabled GPS provider, the splash would get no fix to pick
    // the nearby airport from.
    shadowOf(locationManager()).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
  }

  @After
  public void tearDown() {
    System.setProperty("flyairport.web_url", webUrl);
    AppServer.setVersion(1, 1);
  }

  private static LocationManager locationManager() {
    return (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
  }

  /** A fix near Shanghai Pudong, as the phone's GPS would give it. */
  private static void locateNearPudong() {
    Location fix = new Location(LocationManager.GPS_PROVIDER);
    fix.setLatitude(31.15);
    fix.setLongitude(121.80);
    fix.setTime(System.currentTimeMillis());
    shadowOf(locationManager()).simulateLocation(fix);
  }

  /** Waits until the activity starts another one and returns its intent. */
  private static Intent nextStarted(Activity activity) {
    // getNextStartedActivity removes the intent it returns, so it is kept in a list the lambda can
    // add to; a plain local cannot be assigned from inside the lambda.
    List<Intent> started = new ArrayList<Intent>();
    waitFor(() -> {
      Intent next = shadowOf(activity).getNextStartedActivity();
      if (next != null) {
        started.add(next);
      }
      return !started.isEmpty();
    }, 30);
    return started.get(0);
  }

  private static FlyAirport launchToHome() {
    SplashScreen splash = Robolectric.buildActivity(SplashScreen.class).setup().get();
    // The fix is given after the splash is set up; the home intent it leads to is checked to name
    // FlyAirport.
    locateNearPudong();
    Intent home = nextStarted(splash);
    assertEquals(FlyAirport.class.getName(), home.getComponent().getClassName());
    assertTrue(splash.isFinishing());
    return Robolectric.buildActivity(FlyAirport.class, home).setup().get();
  }

  private static List<String> tileNames(FlyAirport home) {
    HomePageAdapter adapter = (HomePageAdapter) ((ViewPager) home.findViewById(R.id.swipeView)).getAdapter();
    List<String> names = new ArrayList<String>();
    // Positions are read up to six per page, and the loop stops at the first
    // IndexOutOfBoundsException; a null label is kept as null so later names keep their positions.
    for (int i = 0; i < adapter.getCount() * 6; i++) {
      try {
        ConfigurationEntity.LabelEntity label = (ConfigurationEntity.LabelEntity) adapter.getItemAtPostion(i);
        names.add(label == null ? null : label.getServicesName());
      } catch (IndexOutOfBoundsException e) {
        break;
      }
    }
    return names;
  }

  @Test
  public void launchReachesTheLocatedAirportAndATileOpensItsScreen() {
    FlyAirport home = launchToHome();
    screenshot(home, "home_pvg");
    assertTrue(((TextView) home.findViewById(R.id.tv_airport_name)).getText().toString().contains("浦东"));
    List<String> tiles = tileNames(home);
    assertEquals("航班动态", tiles.get(0));
    // Pudong's own server tile (the business centre) is among them.
    assertTrue(tiles.contains("商务中心"));
    // Reaching home also starts a service; only that one was started is checked, not which.
    assertNotNull(shadowOf(home).getNextStartedService());

    ViewPager pager = home.findViewById(R.id.swipeView);
    HomePageView page = (HomePageView) pager.getChildAt(0);
    page.getChildAt(0).performClick();
    // Runs five seconds of looper time, so any delayed handling of the click has run before the
    // started screen is read.
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
    Intent opened = shadowOf(home).getNextStartedActivity();
    assertEquals(FlightQuery_Subscribe.class.getName(), opened.getComponent().getClassName());
  }

  @Test
  public void pickingAnotherAirportRebuildsTheTiles() {
    FlyAirport home = launchToHome();
    List<String> before = tileNames(home);
    home.findViewById(R.id.img_select_airport).performClick();
    assertEquals(View.VISIBLE, home.findViewById(R.id.layout_airport).getVisibility());
    ListView list = home.findViewById(R.id.listview);
    int pek = -1;
    // Finds the row of airport id 12; if no row matched, pek stays -1 and the click below would
    // not pick PEK.
    for (int i = 0; i < list.getCount(); i++) {
      if (((ConfigurationEntity) list.getItemAtPosition(i)).getAirportId() == 12) {
        pek = i;
      }
    }
    list.performItemClick(null, pek, pek);
    shadowOf(Looper.getMainLooper()).idle();
    screenshot(home, "home_pek");
    assertEquals(View.GONE, home.findViewById(R.id.layout_airport).getVisibility());
    assertTrue(((TextView) home.findViewById(R.id.tv_airport_name)).getText().toString().contains("首都"));
    // Tiles are per airport, so a list equal to Pudong's would mean the pick did not rebuild them.
    assertFalse(before.equals(tileNames(home)));
    assertEquals("12", ((ApplicationCrash) home.getApplication()).getLocationInfo().getAirportId());
  }

  @Test
  public void aProviderStatusChangeAfterTheChecksStillOpensHome() {
    SplashScreen splash = Robolectric.buildActivity(SplashScreen.class).setup().get();
    // Waits until the profile is checked and, if the supported airports needed an update, that
    // update has succeeded; only then is the status change sent.
    waitFor(() -> splash.isProfileChecked
        && (!splash.isSupportAirportNeedUpdate || splash.isCheckedSupportAirportReturnSuccess), 30);
    splash.onStatusChanged(LocationManager.GPS_PROVIDER, 2, null);
    assertEquals(FlyAirport.class.getName(), nextStarted(splash).getComponent().getClassName());
  }

  @Test
  public void homeWithNoKnownAirportEnds() {
    // Built with no intent and no location from the splash, so the screen has no airport, shows
    // the toast and finishes.
    FlyAirport home = Robolectric.buildActivity(FlyAirport.class).setup().get();
    assertTrue(home.isFinishing());
    assertEquals("抱歉,没找到数据,程序将退出", ShadowToast.getTextOfLatestToast());
  }

  @Test
  public void profileFailureShowsRetryAndRetryReachesHome() {
    // Points the profile request at an address where it fails, so the splash opens the retry
    // screen instead of home.
    System.setProperty("flyairport.web_url", "http://127.0.0.1:1/flyairport");
    SplashScreen splash = Robolectric.buildActivity(SplashScreen.class).setup().get();
    Intent failed = nextStarted(splash);
    assertEquals(SplashFailedActivity.class.getName(), failed.getComponent().getClassName());
    SplashFailedActivity retry = Robolectric.buildActivity(SplashFailedActivity.class, failed).setup().get();
    screenshot(retry, "splash_failed");

    // Restored before the retry, so the new splash started by the button can load the profile.
    System.setProperty("flyairport.web_url", webUrl);
    retry.findViewById(R.id.btn_try_again).performClick();
    Intent again = shadowOf(retry).getNextStartedActivity();
    assertEquals(SplashScreen.class.getName(), again.getComponent().getClassName());
    assertTrue(retry.isFinishing());
    assertNotNull(launchToHome());
  }

  @Test
  public void forcedUpdateOffersOnlyUpdateOrExitAndGoesNoFurther() {
    // With these version numbers the server asks for a forced update, and the splash shows the
    // update dialog instead of going on.
    AppServer.setVersion(3, 2);
    SplashScreen splash = Robolectric.buildActivity(SplashScreen.class).setup().get();
    waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null, 30);
    AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
    assertFalse(shadowOf(dialog).isCancelable());
    assertEquals("退出", dialog.getButton(DialogInterface.BUTTON_NEGATIVE).getText().toString());
    locateNearPudong();
    // Even with a fix and ten seconds of looper time, no screen starts while the dialog is open.
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
    assertNull(shadowOf(splash).getNextStartedActivity());

    dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
    // Choosing exit finishes the splash and still opens nothing.
    assertTrue(splash.isFinishing());
    assertNull(shadowOf(splash).getNextStartedActivity());
  }
}
