/*
 * Checks CalendarActivity's month grids, whose adapter items are Dates with null for blank padding
 * cells, and the cell count of Calendar_Grid_Adapter. Days are matched as yyyyMMdd strings.
 */
package com.brirolia.flyairport.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.GridView;

import com.brirolia.flyairport.R;
import com.brirolia.flyairport.adapter.Calendar_Grid_Adapter;
import com.brirolia.flyairport.testutil.Screens;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CalendarActivityTest {

  /**
   * yyyyMMdd strings sort in date order, so compareTo on them tells which days come before today.
   */
  private static final SimpleDateFormat DAY = new SimpleDateFormat("yyyyMMdd");

  /**
   * Returns the grid position of the given day, skipping null blanks, or -1 when the month has no
   * such day.
   */
  private static int cellOf(GridView grid, String day) {
    for (int i = 0; i < grid.getCount(); i++) {
      Date d = (Date) grid.getAdapter().getItem(i);
      if (d != null && DAY.format(d).equals(day)) return i;
    }
    return -1;
  }

  @Test
  public void returnsTheTappedDayAndRefusesPastDaysAndBlanks() {
    // The tenth of next month always lies ahead. It is passed as the selected date, and the test
    // reads next month from the second grid.
    Calendar next = Calendar.getInstance();
    next.add(Calendar.MONTH, 1);
    next.set(Calendar.DAY_OF_MONTH, 10);
    Intent intent = new Intent(RuntimeEnvironment.getApplication(), CalendarActivity.class)
        .putExtra("bundle_key_selected_date", next.getTime());
    CalendarActivity calendar = Robolectric.buildActivity(CalendarActivity.class, intent).setup().get();
    Screens.screenshot(calendar, "calendar");
    ViewGroup months = calendar.findViewById(R.id.containt);
    GridView thisMonth = months.getChildAt(0).findViewById(R.id.grid);
    GridView nextMonth = months.getChildAt(1).findViewById(R.id.grid);

    // Blank cells and days before today are not taken.
    for (int i = 0; i < thisMonth.getCount(); i++) {
      Date d = (Date) thisMonth.getAdapter().getItem(i);
      if (d == null || DAY.format(d).compareTo(DAY.format(new Date())) < 0) {
        // A null view is enough for performItemClick here; none of these clicks on blanks or past
        // days may finish the activity.
        thisMonth.performItemClick(null, i, i);
      }
    }
    assertFalse(calendar.isFinishing());

    int cell = cellOf(nextMonth, DAY.format(next.getTime()));
    // A future day ends the activity with RESULT_OK and returns the picked Date under
    // bundle_key_data_object.
    nextMonth.performItemClick(null, cell, cell);
    assertTrue(calendar.isFinishing());
    assertEquals(Activity.RESULT_OK, shadowOf(calendar).getResultCode());
    Date picked = (Date) shadowOf(calendar).getResultIntent().getSerializableExtra("bundle_key_data_object");
    assertEquals(DAY.format(next.getTime()), DAY.format(picked));
  }

  @Test
  public void decemberEndsWithItsLastWeek() {
    // 1 December 2026 is a Tuesday: two blanks, 31 days and two blanks fill five weeks.
    Calendar december = Calendar.getInstance();
    december.set(2026, Calendar.DECEMBER, 1);
    // Leading blanks plus days plus trailing blanks fill whole weeks: 2 + 31 + 2 = 35, that is
    // five rows of seven.
    assertEquals(35, new Calendar_Grid_Adapter(RuntimeEnvironment.getApplication(), december, new Date()).getCount());
  }
}
