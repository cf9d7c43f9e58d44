package com.brirolia.flyairport.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.brirolia.flyairport.R;
import com.brirolia.flyairport.entity.AirportNameCode;
import com.brirolia.flyairport.testutil.Screens;
import com.brirolia.stubs.appserver.AppServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class IndexRetrieveTest {

  @Before
  public void setUp() {
    AppServer.ensureStarted();
  }

  private static Index_Retrieve_Activity open() {
    Intent intent = new Intent(RuntimeEnvironment.getApplication(), Index_Retrieve_Activity.class)
        .putExtra("bundle_key_data_object", 1);
    Index_Retrieve_Activity picker = Robolectric.buildActivity(Index_Retrieve_Activity.class, intent).setup().get();
    ListView list = picker.findViewById(R.id.list);
    Screens.waitFor(() -> list.getAdapter() != null && list.getCount() > 0, 20);
    return picker;
  }

  private static String row(ListView list, int i) {
    return ((TextView) list.getAdapter().getView(i, null, list).findViewById(R.id.text1)).getText().toString();
  }

  private static int rowOf(ListView list, String text) {
    for (int i = 0; i < list.getCount(); i++) {
      if (row(list, i).equals(text)) return i;
    }
    throw new AssertionError(text + " not listed");
  }

  private static AirportNameCode result(Activity picker) {
    assertTrue(picker.isFinishing());
    assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
    return (AirportNameCode) shadowOf(picker).getResultIntent().getSerializableExtra("bundle_key_data_object");
  }

  @Test
  public void pickReturnsTheTappedAirportAndShowsItUnderRecent() {
    Index_Retrieve_Activity picker = open();
    ListView list = picker.findViewById(R.id.list);
    assertEquals("机场选择", ((TextView) picker.findViewById(R.id.title)).getText().toString());
    // The hot group comes first, in the server's order, then the letter groups.
    assertEquals("热门 北京首都国际机场 广州白云国际机场 深圳宝安国际机场 B",
        row(list, 0) + " " + row(list, 1) + " " + row(list, 2) + " " + row(list, 3) + " " + row(list, 4));
    Screens.screenshot(picker, "picker_all");

    // The letter bar jumps to its group.
    android.view.ViewGroup letters = picker.findViewById(R.id.index_layout);
    for (int i = 0; i < letters.getChildCount(); i++) {
      if (((TextView) letters.getChildAt(i)).getText().toString().equals("S")) letters.getChildAt(i).performClick();
    }
    Screens.screenshot(picker, "picker_letter_s");
    int s = rowOf(list, "S");
    assertTrue(list.getFirstVisiblePosition() > 0 && list.getFirstVisiblePosition() <= s && s <= list.getLastVisiblePosition());

    int pvg = rowOf(list, "上海浦东国际机场");
    list.performItemClick(null, pvg, pvg);
    assertEquals("PVG", result(picker).getAirportCode());

    Index_Retrieve_Activity again = open();
    ListView list2 = again.findViewById(R.id.list);
    assertEquals("最近", row(list2, 0));
    assertEquals("上海浦东国际机场", row(list2, 1));
    Screens.screenshot(again, "picker_recent");
    list2.performItemClick(null, 1, 1);
    assertEquals("PVG", result(again).getAirportCode());
  }

  @Test
  public void searchNarrowsByPinyinAndNameAndReturnsThePick() {
    Index_Retrieve_Activity picker = open();
    EditText search = picker.findViewById(R.id.search);
    ListView filtered = picker.findViewById(R.id.filter_list);
    // a hot airport, listed again under its letter, is found once
    search.setText("guangzhou");
    Screens.waitFor(() -> filtered.getCount() == 1, 5);
    search.setText("上海");
    Screens.waitFor(() -> filtered.getCount() == 2, 5);
    assertEquals(View.VISIBLE, filtered.getVisibility());
    assertEquals(View.GONE, picker.findViewById(R.id.select_layout).getVisibility());
    search.setText("SHHQ");
    Screens.waitFor(() -> filtered.getCount() == 1, 5);
    Screens.screenshot(picker, "picker_search");
    filtered.performItemClick(null, 0, 0);
    assertEquals("SHA", result(picker).getAirportCode());
  }
}
