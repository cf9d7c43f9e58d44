/*
 * Tests the store list and the store detail screens against MapServer, with AppServer also
 * started. The list test waits for twelve grouped rows and a loaded logo, then follows a tap into
 * AirportMap, which must open on the store's floor with the store's popup. The detail tests load
 * stores by id and check every text field, the dial intent, the layout when a store has only one
 * number and no brief, and the failure toast when the saved page for an id is not a store detail.
 */
package com.brirolia.flyairport.merchant;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.brirolia.flyairport.R;
import com.brirolia.flyairport.airportmap.AirportMap;
import com.brirolia.flyairport.airportmap.AirportMapTest;
import com.brirolia.flyairport.entity.LocationInfoEntity;
import com.brirolia.flyairport.main.ApplicationCrash;
import com.brirolia.flyairport.testutil.Screens;
import com.brirolia.stubs.appserver.AppServer;
import com.brirolia.stubs.mapserver.MapServer;
import com.melridex.mbsmap.MBSIndoorMapView;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Method;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

/** The store list and store detail against the map server stand-in. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w480dp-h800dp")
public class MerchantTest {

  @Before
  public void setUp() {
    AppServer.ensureStarted();
    MapServer.ensureStarted();
    // AsyncTasks run at once on the calling thread, so their loading cannot lag behind the waits
    // and asserts.
    ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
  }

  private static boolean logoLoaded(ImageView view) {
    Drawable drawable = view.getDrawable();
    // A loaded logo is a BitmapDrawable 96 pixels wide; any other drawable or width counts as not
    // loaded yet.
    return drawable instanceof BitmapDrawable && ((BitmapDrawable) drawable).getBitmap().getWidth() == 96;
  }

  @Test
  public void storeListShowsStoresByGroupAndTapOpensMapOnTheStoresFloor() {
    AirportMerchant merchant = Robolectric.buildActivity(AirportMerchant.class).setup().get();
    ListView list = (ListView) merchant.findViewById(R.id.airport_merchant_listview);
    Screens.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 12, 20);
    // Lays out the list's row views, so getChildAt returns rows rather than null.
    shadowOf(list).populateItems();
    View first = list.getChildAt(0);
    Screens.waitFor(() -> logoLoaded((ImageView) first.findViewById(R.id.brand_icon_view)), 20);
    assertEquals("餐饮", ((TextView) first.findViewById(R.id.section)).getText().toString());
    assertEquals("星巴克", ((TextView) first.findViewById(R.id.textView)).getText().toString());
    assertEquals("F1  F1-01", ((TextView) first.findViewById(R.id.textViewNumber)).getText().toString());
    // Row 1 is in the same group as row 0, so its section header is hidden; row 5 starts the next
    // group.
    assertEquals(View.GONE, list.getChildAt(1).findViewById(R.id.section).getVisibility());
    assertEquals("服务", ((TextView) list.getChildAt(5).findViewById(R.id.section)).getText().toString());
    Screens.screenshot(merchant, "store_list");

    // 全聚德 is on F2 of terminal 3601
    list.performItemClick(list.getChildAt(4), 4, 4);
    Intent intent = shadowOf(merchant).getNextStartedActivity();
    assertEquals(AirportMap.class.getName(), intent.getComponent().getClassName());
    LocationInfoEntity location = new LocationInfoEntity();
    location.setAirportId("12");
    ((ApplicationCrash) RuntimeEnvironment.getApplication()).setLocationInfo(location);
    AirportMap map = Robolectric.buildActivity(AirportMap.class, intent).setup().get();
    MBSIndoorMapView mapView = (MBSIndoorMapView) map.findViewById(R.id.airport_map_layout_map_view);
    TextView floorBtn = (TextView) map.findViewById(R.id.airport_map_double_floor_btn);
    // the map is drawn once the floors are in, the switcher once the terminals are too
    Screens.waitFor(() -> mapView.getFacilityList() != null && "F2".equals(floorBtn.getText().toString()), 20);
    assertTrue(mapView.getFacilityList().contains("行李寄存"));
    // Opened from the list, the map shows the store's popup at once, titled with the store's name.
    assertEquals(View.VISIBLE, mapView.mPopView.getVisibility());
    assertEquals("全聚德", mapView.mPopTitle.getText().toString());
    // Lets the map finish drawing before the screenshot.
    AirportMapTest.settle(map);
    Screens.screenshot(map, "airport_map_from_store_list");
  }

  @Test
  public void detailShowsStoreAndDialsItsNumber() {
    Intent intent = new Intent(RuntimeEnvironment.getApplication(), AirportMerchantDetail.class)
        .putExtra("StoreId", "1001").putExtra("CityCode", "010").putExtra("StoreName", "星巴克");
    AirportMerchantDetail detail = Robolectric.buildActivity(AirportMerchantDetail.class, intent).setup().get();
    ImageView logo = (ImageView) detail.findViewById(R.id.airport_merchant_detail_brandicon);
    Screens.waitFor(() -> logoLoaded(logo), 20);
    assertEquals(View.GONE, detail.findViewById(R.id.airport_merchant_detail_progressbar).getVisibility());
    assertEquals("商户详情", text(detail, R.id.title));
    assertEquals("星巴克", text(detail, R.id.airport_merchant_detail_name));
    assertEquals("T1航站楼 F1 到达层 F1-01", text(detail, R.id.airport_merchant_detail_position));
    // The second number is shown as text; the first is checked below through the dial intent its
    // click starts.
    assertEquals("010-64541002", text(detail, R.id.airport_merchant_detail_tel2));
    assertEquals("北京市顺义区首都机场T1航站楼", text(detail, R.id.airport_merchant_detail_addr));
    assertEquals("暂无折扣信息", text(detail, R.id.airport_merchant_detail_discountInfo));
    assertEquals("咖啡、茶饮和轻食，营业时间6:00-22:00。", text(detail, R.id.airport_merchant_detail_shopInfo));
    Screens.screenshot(detail, "store_detail");

    // Clicking the first number starts ACTION_DIAL with a tel: URI, so it only opens the dialer
    // and places no call.
    detail.findViewById(R.id.airport_merchant_detail_tel1).performClick();
    Intent dial = shadowOf(detail).getNextStartedActivity();
    assertEquals(Intent.ACTION_DIAL, dial.getAction());
    assertEquals("tel:010-64541001", dial.getData().toString());
  }

  @Test
  public void detailWithOneNumberAndNoBrief() {
    Intent intent = new Intent(RuntimeEnvironment.getApplication(), AirportMerchantDetail.class)
        .putExtra("StoreId", "1004").putExtra("CityCode", "010").putExtra("StoreName", "中国移动");
    AirportMerchantDetail detail = Robolectric.buildActivity(AirportMerchantDetail.class, intent).setup().get();
    Screens.waitFor(() -> detail.findViewById(R.id.airport_merchant_detail_progressbar).getVisibility() == View.GONE, 20);
    assertEquals("010-64541005", text(detail, R.id.airport_merchant_detail_tel1));
    // With one number, it fills the first field and the second is hidden.
    assertEquals(View.GONE, detail.findViewById(R.id.airport_merchant_detail_tel2).getVisibility());
    assertEquals("暂无店铺信息", text(detail, R.id.airport_merchant_detail_shopInfo));
  }

  @Test
  public void detailPageThatIsNoStoreShowsFailure() throws Exception {
    // a saved page for this store that is not a store detail
    Method rootDir = Class.forName("com.melridex.mbsmap.MBSOperations").getDeclaredMethod("getRootDir");
    // getRootDir is not public, so it is made accessible before a static call with invoke(null).
    rootDir.setAccessible(true);
    // The file is named after the store id, so it is what the detail screen finds for store 7777.
    try (FileOutputStream out = new FileOutputStream(new File((File) rootDir.invoke(null), "7777"))) {
      // Its root is an empty stores element, not a store detail, so loading fails with the toast
      // and the progress bar is hidden.
      out.write("<?xml version=\"1.0\"?><stores/>".getBytes("UTF-8"));
    }
    Intent intent = new Intent(RuntimeEnvironment.getApplication(), AirportMerchantDetail.class)
        .putExtra("StoreId", "7777").putExtra("CityCode", "010");
    AirportMerchantDetail detail = Robolectric.buildActivity(AirportMerchantDetail.class, intent).setup().get();
    Screens.waitFor(() -> "获取数据失败！".equals(ShadowToast.getTextOfLatestToast()), 20);
    assertEquals(View.GONE, detail.findViewById(R.id.airport_merchant_detail_progressbar).getVisibility());
  }

  /**
   * Returns the text of the TextView with this id as a String, for comparing with expected text.
   */
  private static String text(android.app.Activity activity, int id) {
    return ((TextView) activity.findViewById(id)).getText().toString();
  }
}
