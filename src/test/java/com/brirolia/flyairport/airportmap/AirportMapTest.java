/*
 * Robolectric tests of AirportMap and its MBSIndoorMapView against the local app and map servers,
 * on a 480x800 dp screen. Each test opens the map for an airport id through open and waits until
 * the floor's facilities are listed and the progress bar is gone. It then drives the screen with
 * clicks, synthetic touch events and list picks. Private map state (zoomScale, contentOffsetX/Y,
 * viewWidth) is read by reflection to turn floor coordinates into screen points and to check zoom
 * and scroll. settle and the same-thread AsyncTask executor let tiles, animations and scrolls
 * finish before assertions and screenshots.
 */
package com.brirolia.flyairport.airportmap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.Transformation;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.brirolia.flyairport.R;
import com.brirolia.flyairport.entity.LocationInfoEntity;
import com.brirolia.flyairport.main.ApplicationCrash;
import com.brirolia.flyairport.merchant.AirportMerchantDetail;
import com.brirolia.flyairport.testutil.Screens;
import com.brirolia.stubs.appserver.AppServer;
import com.brirolia.stubs.mapserver.MapServer;
import com.melridex.mbsmap.MBSIndoorMapView;

import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

/** The airport map screen against the app server (terminals) and the map server stand-ins. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w480dp-h800dp")
public class AirportMapTest {
  /**
   * Set by openMap or by a test itself; tearDown destroys its activity only when it is non-null.
   */
  private ActivityController<AirportMap> controller;
  /**
   * The activity under test, taken from controller after setup.
   */
  private AirportMap map;
  /**
   * Looked up by id after setup; its first child is the floor view whose private fields the
   * helpers read.
   */
  private MBSIndoorMapView mapView;

  @Before
  public void setUp() {
    AppServer.ensureStarted();
    MapServer.ensureStarted();
    // tiles are drawn on the calling thread, so a screenshot shows them
    ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
  }

  @After
  public void tearDown() {
    if (controller != null) {
      // Tears the activity down in lifecycle order; a test that leaves controller null skips this.
      controller.pause().stop().destroy();
    }
  }

  /**
   * Stores the airport id in the application's location info before the activity is built, so
   * setup already sees it. The controller comes back through out[0], because the activity itself
   * is the return value.
   */
  static AirportMap open(String airportId, Intent intent, ActivityController<AirportMap>[] out) {
    LocationInfoEntity location = new LocationInfoEntity();
    location.setAirportId(airportId);
    ((ApplicationCrash) RuntimeEnvironment.getApplication()).setLocationInfo(location);
    out[0] = Robolectric.buildActivity(AirportMap.class, intent).setup();
    return out[0].get();
  }

  private void openPek() {
    // Airport id 12; the tests below expect three terminals and a first floor named F1.
    openMap("12");
  }

  private void openMap(String airportId) {
    // Java forbids creating a generic array, so a raw array is used here, with an unchecked
    // assignment.
    ActivityController<AirportMap>[] out = new ActivityController[1];
    map = open(airportId, new Intent(RuntimeEnvironment.getApplication(), AirportMap.class), out);
    controller = out[0];
    mapView = (MBSIndoorMapView) map.findViewById(R.id.airport_map_layout_map_view);
    // 卫生间 is listed on the first floor, so this waits until that floor has finished loading.
    waitForFacility("卫生间");
  }

  /** Opens the drop-down list of the button and picks its second row. */
  private void pickSecondRow(int buttonId, int listId) {
    map.findViewById(buttonId).performClick();
    ListView list = (ListView) map.findViewById(listId);
    // populateItems lays out the rows, so getChildAt(1) exists before the click.
    shadowOf(list).populateItems();
    // Row index 1 is the second row, and the id argument is given the same value 1.
    list.performItemClick(list.getChildAt(1), 1, 1);
  }

  private void waitForFacility(String name) {
    // Both conditions together mark the load as finished for these tests: the name is listed and
    // the progress bar is GONE. The limit is 20.
    Screens.waitFor(() -> mapView.getFacilityList() != null && mapView.getFacilityList().contains(name)
        && map.findViewById(R.id.airport_map_layout_progress_bar).getVisibility() == View.GONE, 20);
    settle(map);
  }

  /** Lets animations and scrolls run to their end, as drawn frames would. */
  public static void settle(Activity activity) {
    // Runs queued main-thread work first, then advances the clock 600 ms, so time-based animations
    // are past their end.
    shadowOf(android.os.Looper.getMainLooper()).idle();
    SystemClock.sleep(600);
    View root = activity.getWindow().getDecorView();
    // Asking each animation for its transformation at the current time moves it to its final
    // state. Drawing the whole window then runs scroll and animation code that works during draw,
    // and the last idle runs whatever that posted.
    finishAnimations(root);
    root.draw(new Canvas(Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888)));
    shadowOf(android.os.Looper.getMainLooper()).idle();
  }

  private static void finishAnimations(View view) {
    // Views without an animation are skipped, but their children are still visited.
    Animation animation = view.getAnimation();
    if (animation != null) {
      animation.getTransformation(AnimationUtils.currentAnimationTimeMillis(), new Transformation());
    }
    if (view instanceof ViewGroup) {
      for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
        finishAnimations(((ViewGroup) view).getChildAt(i));
      }
    }
  }

  /** Taps the map at a point given in floor units. */
  static void tapFloor(MBSIndoorMapView mapView, float x, float y) throws Exception {
    View floor = mapView.getChildAt(0);
    // A floor point maps to the screen as content offset plus point times zoom: offset 10 and zoom
    // 2 put floor x 105 at screen x 220.
    float scale = ((Number) field(floor, "zoomScale")).floatValue();
    float sx = (Integer) field(floor, "contentOffsetX") + x * scale;
    float sy = (Integer) field(floor, "contentOffsetY") + y * scale;
    long t = SystemClock.uptimeMillis();
    // A down and an up at the same spot, 50 ms apart, form a tap. The 400 ms sleep gives
    // time-based tap handling its delay before the looper runs.
    mapView.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, sx, sy, 0));
    mapView.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, sx, sy, 0));
    SystemClock.sleep(400);
    shadowOf(android.os.Looper.getMainLooper()).idle();
  }

  /** Two fingers at span 200 about (240, 400) move to span 120, then lift after a second. */
  private static void pinchIn(MBSIndoorMapView mapView) throws InterruptedException {
    long t = SystemClock.uptimeMillis();
    // (1 << 8) puts pointer index 1 into the action, so it is the second finger that goes down and
    // later comes up.
    int[] actions = {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_POINTER_DOWN | (1 << 8), MotionEvent.ACTION_MOVE,
        MotionEvent.ACTION_MOVE, MotionEvent.ACTION_POINTER_UP | (1 << 8), MotionEvent.ACTION_UP};
    // One span per event; the pinch shrinks from 200 to 120, a ratio of 0.6.
    int[] spans = {200, 200, 160, 120, 120, 120};
    for (int i = 0; i < actions.length; i++) {
      // The first DOWN and the last UP carry one pointer; every other event carries two.
      int count = i == 0 || i == actions.length - 1 ? 1 : 2;
      MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[count];
      MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[count];
      for (int p = 0; p < count; p++) {
        properties[p] = new MotionEvent.PointerProperties();
        properties[p].id = p;
        coords[p] = new MotionEvent.PointerCoords();
        // The pointers sit at 240 minus and plus half the span, so span 200 gives x 140 and 340,
        // and span 120 gives 180 and 300.
        coords[p].x = 240 + (p == 0 ? -spans[i] : spans[i]) / 2f;
        coords[p].y = 400;
      }
      // The second-to-last event, the second finger's lift, is sent a second after the last move.
      if (i == actions.length - 2) {
        Thread.sleep(1000);
      }
      // The down time stays t for the whole gesture, while the event time is the current clock.
      mapView.dispatchTouchEvent(MotionEvent.obtain(t, SystemClock.uptimeMillis(), actions[i], count, properties,
          coords, 0, 0, 1, 1, 0, 0, 0, 0));
    }
  }

  /** The screen's pixel at floor point (x, y) moved by (dx, dy) screen pixels. */
  private static int floorPixel(Activity activity, MBSIndoorMapView mapView, float x, float y, int dx, int dy)
      throws Exception {
    View floor = mapView.getChildAt(0);
    float scale = ((Number) field(floor, "zoomScale")).floatValue();
    View root = activity.getWindow().getDecorView();
    // Renders the whole window into a bitmap and reads one pixel, so the result matches what a
    // screenshot would show.
    Bitmap shot = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
    root.draw(new Canvas(shot));
    int[] at = new int[2];
    mapView.getLocationInWindow(at);
    // The window x is the map view's window offset, plus the content offset, plus floor x times
    // zoom truncated to int, plus dx; y is built the same way.
    return shot.getPixel(at[0] + (Integer) field(floor, "contentOffsetX") + (int) (x * scale) + dx,
        at[1] + (Integer) field(floor, "contentOffsetY") + (int) (y * scale) + dy);
  }

  private static Object field(Object owner, String name) throws Exception {
    // getDeclaredField looks only at the object's own class, so the field has to be declared there
    // and not in a superclass.
    java.lang.reflect.Field field = owner.getClass().getDeclaredField(name);
    field.setAccessible(true);
    return field.get(owner);
  }

  @Test
  public void showsFirstTerminalAndSwitchesFloorAndTerminal() {
    openPek();
    Button floorBtn = (Button) map.findViewById(R.id.airport_map_double_floor_btn);
    Button mallBtn = (Button) map.findViewById(R.id.airport_map_double_mall_btn);
    // three terminals: the two-button switcher, floor F1 named and drawn, the filter offered
    assertEquals(View.VISIBLE, map.findViewById(R.id.airport_map_double).getVisibility());
    assertEquals("F1", floorBtn.getText().toString());
    // 行李寄存 appears after the switch to F2, so its absence here shows that F1's data is shown.
    assertTrue(!mapView.getFacilityList().contains("行李寄存"));
    assertEquals(View.VISIBLE, map.findViewById(R.id.head_right).getVisibility());
    Screens.screenshot(map, "airport_map");

    // The second row of the floor list is F2, as the button text then confirms.
    pickSecondRow(R.id.airport_map_double_floor_btn, R.id.airport_map_double_floor_list);
    waitForFacility("行李寄存");
    assertEquals("F2", floorBtn.getText().toString());

    // Switching terminal resets the floor to F1 and loads T2, whose floor lists exactly two
    // facilities.
    pickSecondRow(R.id.airport_map_double_mall_btn, R.id.airport_map_double_mall_list);
    waitForFacility("问询处");
    assertEquals("T2航站楼", mallBtn.getText().toString());
    assertEquals("F1", floorBtn.getText().toString());
    assertEquals(2, mapView.getFacilityList().size());
  }

  @Test
  public void tapOnShopShowsCalloutAndEmptyTapClearsIt() throws Exception {
    openPek();
    // Floor point (105, 75) lies on the shop that the callout then names, with its terminal, floor
    // and room.
    tapFloor(mapView, 105, 75);
    settle(map);
    assertEquals(View.VISIBLE, mapView.mPopView.getVisibility());
    assertEquals("星巴克", mapView.mPopTitle.getText().toString());
    assertEquals("T1航站楼 F1 F1-01", mapView.mPopDetail.getText().toString());
    Screens.screenshot(map, "airport_map_callout");

    // Floor point (300, 330) hits no shop, so the callout is hidden again.
    tapFloor(mapView, 300, 330);
    assertEquals(View.GONE, mapView.mPopView.getVisibility());
  }

  @Test
  public void oneFingerDragMovesMapWithFinger() throws Exception {
    openPek();
    View floor = mapView.getChildAt(0);
    // The start offset is needed because the drag is checked relative to it.
    int startX = (Integer) field(floor, "contentOffsetX");
    // two moves of 40 px to the left: the floor follows the finger by 80 px
    long t = SystemClock.uptimeMillis();
    mapView.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 240, 400, 0));
    mapView.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 200, 400, 0));
    mapView.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_MOVE, 160, 400, 0));
    // contentOffsetX and scrollX move in opposite directions: with a start of 0, the offset
    // becomes -80 and scrollX becomes 80.
    assertEquals(startX - 80, (int) (Integer) field(floor, "contentOffsetX"));
    assertEquals(80 - startX, floor.getScrollX());
    mapView.dispatchTouchEvent(MotionEvent.obtain(t, t + 150, MotionEvent.ACTION_UP, 160, 400, 0));
  }

  @Test
  public void calloutDetailIndicatorOpensStoreDetail() throws Exception {
    openPek();
    tapFloor(mapView, 105, 75);
    // the map scrolls to make room for the callout
    settle(map);
    int[] callout = new int[2];
    int[] origin = new int[2];
    mapView.mPopView.getLocationInWindow(callout);
    mapView.getLocationInWindow(origin);
    // The point is 10 px inside the callout's right edge and vertically centred. It is in map-view
    // coordinates: the callout's window position minus the map view's.
    float x = callout[0] - origin[0] + mapView.mPopView.getWidth() - 10;
    float y = callout[1] - origin[1] + mapView.mPopView.getHeight() / 2f;
    long t = SystemClock.uptimeMillis();
    mapView.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
    mapView.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
    // The detail intent carries the store id, the city code and the store name taken from the
    // map's data.
    Intent detail = shadowOf(map).getNextStartedActivity();
    assertEquals(AirportMerchantDetail.class.getName(), detail.getComponent().getClassName());
    assertEquals("1001", detail.getStringExtra("StoreId"));
    assertEquals("010", detail.getStringExtra("CityCode"));
    assertEquals("星巴克", detail.getStringExtra("StoreName"));
  }

  @Test
  public void facilityListShowsFloorFacilitiesAndPickMarksThem() throws Exception {
    openPek();
    Paint clear = new Paint();
    clear.setColor(Color.TRANSPARENT);
    // a point of the icon's ground, outside its glyph
    assertEquals(0, Color.alpha(mapView.getFacilityIconBitmap("卫生间", 1, 40, 40, clear).getPixel(20, 3)));
    // the elevator's up arrow, a relative path, in the glyph's white above the icon's centre
    int arrow = floorPixel(map, mapView, 420, 250, 0, -4);
    // A blue value above 200 accepts the white glyph; the hex string is the failure message.
    assertTrue(Integer.toHexString(arrow), Color.blue(arrow) > 200);

    // head_right opens the facility list activity, as the next started intent shows.
    map.findViewById(R.id.head_right).performClick();
    Intent started = shadowOf(map).getNextStartedActivity();
    assertEquals(IndoorFacilityListActivity.class.getName(), started.getComponent().getClassName());
    // Started activities do not launch by themselves under Robolectric, so the test builds it from
    // the intent.
    IndoorFacilityListActivity list = Robolectric.buildActivity(IndoorFacilityListActivity.class, started).setup().get();
    // The first child of the scroll layout is the first page of the grid.
    GridView page = (GridView) ((ViewGroup) list.findViewById(R.id.FacilityScrollLayout)).getChildAt(0);
    List<String> names = mapView.getFacilityList();
    // The first page holds every facility of the floor, in the map's order, with 卫生间 first.
    assertEquals(names.size(), page.getAdapter().getCount());
    assertEquals("卫生间", page.getAdapter().getItem(0));
    // icons at zoom 2 on a clear ground: the ATM screen, a grey shape after the white frame, and
    // the ground below the water drop's smooth curve stay clear
    assertEquals(0, Color.alpha(listIcon(page, names.indexOf("自动取款机")).getPixel(40, 40)));
    assertEquals(0, Color.alpha(listIcon(page, names.indexOf("饮水处")).getPixel(39, 68)));
    Screens.screenshot(list, "facility_list");

    // Picking position 0 closes the list and marks that facility on the map.
    page.performItemClick(null, 0, 0);
    assertTrue(list.isFinishing());
    settle(map);
    // Once 卫生间 is marked, the ground point that was clear before is drawn, even with the clear
    // paint.
    assertTrue(Color.alpha(mapView.getFacilityIconBitmap("卫生间", 1, 40, 40, clear).getPixel(20, 3)) > 0);
    Screens.screenshot(map, "airport_map_facility_marked");
  }

  /** On a screen below 160 dpi the facility list still draws its icons and page dot. */
  @Test
  @Config(qualifiers = "+ldpi")
  public void facilityListOpensOnALowDensityScreen() {
    openPek();
    map.findViewById(R.id.head_right).performClick();
    IndoorFacilityListActivity list = Robolectric.buildActivity(IndoorFacilityListActivity.class,
        shadowOf(map).getNextStartedActivity()).setup().get();
    GridView page = (GridView) ((ViewGroup) list.findViewById(R.id.FacilityScrollLayout)).getChildAt(0);
    // Builds the first cell directly from the adapter, so no layout pass is needed.
    View cell = page.getAdapter().getView(0, null, page);
    // A positive intrinsic width shows that the icon drawable was built at ldpi.
    assertTrue(((ImageView) cell.findViewById(R.id.ivFacilityIcon)).getDrawable().getIntrinsicWidth() > 0);
  }

  /** A second map opened over the first and closed leaves the first one working. */
  @Test
  public void firstMapSwitchesFloorAfterASecondMapCloses() {
    openPek();
    // The first map is stopped but not destroyed, as when another activity covers it.
    controller.pause().stop();
    ActivityController<AirportMap>[] out = new ActivityController[1];
    MBSIndoorMapView second = (MBSIndoorMapView) open("12", new Intent(RuntimeEnvironment.getApplication(),
        AirportMap.class), out).findViewById(R.id.airport_map_layout_map_view);
    // The second map, for the same airport id, must finish loading before it is closed, so its
    // teardown happens after a full load.
    Screens.waitFor(() -> second.getFacilityList() != null && second.getFacilityList().contains("卫生间"), 20);
    out[0].pause().stop().destroy();
    // The first map is resumed, and the floor switch below shows it still receives its floor data.
    controller.restart().start().resume();

    Button floorBtn = (Button) map.findViewById(R.id.airport_map_double_floor_btn);
    pickSecondRow(R.id.airport_map_double_floor_btn, R.id.airport_map_double_floor_list);
    waitForFacility("行李寄存");
    assertEquals("F2", floorBtn.getText().toString());
  }

  private static Bitmap listIcon(GridView page, int position) {
    // Builds a fresh cell for the position and returns the icon's bitmap; the cast requires a
    // BitmapDrawable.
    View item = page.getAdapter().getView(position, null, page);
    return ((android.graphics.drawable.BitmapDrawable) ((ImageView) item.findViewById(R.id.ivFacilityIcon))
        .getDrawable()).getBitmap();
  }

  /** Pinched past the smallest zoom, the map snaps back to it; the filter then marks 问询处 there. */
  @Test
  public void filterMarksFacilityAtSmallestZoom() throws Exception {
    openPek();
    View floor = mapView.getChildAt(0);
    // Each pinch shrinks the span to 0.6 of its start. settle between the two pinches lets any
    // snap-back finish before the next gesture.
    pinchIn(mapView);
    settle(map);
    pinchIn(mapView);
    settle(map);
    float scale = ((Number) field(floor, "zoomScale")).floatValue();
    // 0.4 is the smallest zoom the map holds after the snap-back.
    assertEquals(0.4f, scale, 0.001f);

    map.findViewById(R.id.head_right).performClick();
    IndoorFacilityListActivity list = Robolectric.buildActivity(IndoorFacilityListActivity.class,
        shadowOf(map).getNextStartedActivity()).setup().get();
    GridView page = (GridView) ((ViewGroup) list.findViewById(R.id.FacilityScrollLayout)).getChildAt(0);
    // The grid position of 问询处 is its index in the map's facility list, since the first page
    // follows that order.
    int info = mapView.getFacilityList().indexOf("问询处");
    page.performItemClick(null, info, info);
    settle(map);
    // the icon's ground left of its glyph, at floor point (260, 250)
    int pixel = floorPixel(map, mapView, 260, 250, -6, 0);
    // The marked icon's ground is reddish: its red exceeds its blue by more than 60.
    assertTrue(Integer.toHexString(pixel), Color.red(pixel) - Color.blue(pixel) > 60);
    Screens.screenshot(map, "airport_map_smallest_zoom_marked");
  }

  /** Shanghai T1's F2 serves a map document the SDK cannot read. */
  @Test
  public void unreadableFloorMapShowsToast() {
    // Airport id 128; the second row of the floor list loads the map document that cannot be read.
    openMap("128");
    pickSecondRow(R.id.airport_map_double_floor_btn, R.id.airport_map_double_floor_list);
    Screens.waitFor(() -> "获取数据失败！".equals(ShadowToast.getTextOfLatestToast()), 20);
    assertEquals(View.GONE, map.findViewById(R.id.airport_map_layout_progress_bar).getVisibility());
  }

  /** Shanghai T2's floor, 1200 x 500, opens at the smallest zoom and zooms 2x about the view's centre. */
  @Test
  public void wideFloorOpensZoomedAboutViewCentre() throws Exception {
    openMap("128");
    pickSecondRow(R.id.airport_map_double_mall_btn, R.id.airport_map_double_mall_list);
    waitForFacility("问询处");
    // Zooming 2x about centre c = viewWidth / 2 sends x 0 to c + (0 - c) * 2 = -viewWidth / 2,
    // e.g. -240 for a view 480 wide; the check allows 1 px.
    View floor = mapView.getChildAt(0);
    assertEquals(0.8f, ((Number) field(floor, "zoomScale")).floatValue(), 0.001f);
    // the floor's left edge, at the view's left edge before the zoom, moves half a view left
    assertEquals(-(Integer) field(floor, "viewWidth") / 2f, (Integer) field(floor, "contentOffsetX"), 1);
  }

  @Test
  public void failingTerminalRequestShowsToast() {
    ActivityController<AirportMap>[] out = new ActivityController[1];
    // With airport id 999 the terminal request fails and no map loads; controller is set by hand
    // so tearDown still destroys the activity.
    map = open("999", new Intent(RuntimeEnvironment.getApplication(), AirportMap.class), out);
    controller = out[0];
    Screens.waitFor(() -> "获取数据失败！".equals(ShadowToast.getTextOfLatestToast()), 20);
    assertEquals(View.GONE, map.findViewById(R.id.airport_map_layout_progress_bar).getVisibility());
  }
}
