/*
 * Checks the SMS notice screen for a flight two days ahead, as a logged-in user: its disclaimer,
 * the checks on numbers added by hand and from the recent list, the limit of five numbers, and the
 * subscribe result. Numbers come in through Flight_Contact_Add or Flight_Contact_Recent, each
 * built from the intent the notice screen started. The result of that screen is then fed back to
 * the notice screen with receiveResult. The last open() builds a new screen to show which numbers
 * the server kept.
 */
package com.brirolia.flyairport.flight;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.brirolia.flyairport.R;
import com.brirolia.flyairport.entity.FlightEntity;
import com.brirolia.flyairport.testutil.Screens;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FlightSmsTest {
  /**
   * Built once per test instance; FlightTests.flight gives the flight the date of midnight two
   * days from today.
   */
  private final FlightEntity flight = FlightTests.flight(1003, "HU7605", 2);
  private FlightSmsNotification sms;

  @Before
  public void setUp() {
    FlightTests.start();
    // The notice screen is for a logged-in user, so the saved login must exist before any screen
    // is built.
    FlightTests.login();
  }

  private FlightSmsNotification open() {
    FlightSmsNotification s = Robolectric.buildActivity(FlightSmsNotification.class,
        FlightTests.withFlight(FlightSmsNotification.class, flight)).setup().get();
    // The screen is ready once its right header button is enabled and the disclaimer has text;
    // asserting before then would race the loading.
    Screens.waitFor(() -> s.findViewById(R.id.head_right).isEnabled()
        && ((TextView) s.findViewById(R.id.tv_disclaimer)).length() > 0, 15);
    return s;
  }

  /** Types a number into the add screen and hands its answer back; null when it refused. */
  private Intent typed(String name, String number) {
    sms.findViewById(R.id.btn_contact_add).performClick();
    Intent open = shadowOf(sms).getNextStartedActivity();
    Flight_Contact_Add add = Robolectric.buildActivity(Flight_Contact_Add.class, open).setup().get();
    ((EditText) add.findViewById(R.id.edt_name)).setText(name);
    ((EditText) add.findViewById(R.id.edt_number)).setText(number);
    add.findViewById(R.id.head_right).performClick();
    // The add screen finishes only when it accepts the entry; if it is still open, it refused the
    // number, so there is no result to hand back.
    if (!add.isFinishing()) {
      return null;
    }
    // Passes the add screen's result intent to the notice screen, just as the framework would when
    // the add screen closes.
    shadowOf(sms).receiveResult(open, Activity.RESULT_OK, shadowOf(add).getResultIntent());
    return open;
  }

  @Test
  public void listRefusesMalformedRepeatedAndSixthNumbersAndSendsTheRest() {
    sms = open();
    assertEquals("航班信息仅供参考，请以航空公司和机场公布的信息为准。短信订阅服务免费。",
        ((TextView) sms.findViewById(R.id.tv_disclaimer)).getText().toString());
    ListView list = sms.findViewById(R.id.list);

    typed("张三", "13900000001");
    // "12345" is too short to be a mobile number, so the add screen refuses it and shows the
    // format error.
    assertNull(typed("李四", "12345"));
    assertEquals("手机号码格式错误", FlightTests.toast());

    // The recent list now holds the first number; picking it again is a repeat.
    sms.findViewById(R.id.btn_contact_recent).performClick();
    Intent open = shadowOf(sms).getNextStartedActivity();
    Flight_Contact_Recent recent = Robolectric.buildActivity(Flight_Contact_Recent.class, open).setup().get();
    ListView recents = recent.findViewById(R.id.listview);
    // Row 0 of the recent list is 13900000001, the number accepted above, so handing it back is a
    // repeat.
    recents.performItemClick(null, 0, 0);
    shadowOf(sms).receiveResult(open, Activity.RESULT_OK, shadowOf(recent).getResultIntent());
    assertEquals(sms.getString(R.string.phone_no_exists), FlightTests.toast());

    for (int i = 2; i <= 5; i++) {
      // i from 2 to 5 gives 13900000002 to 13900000005; with 13900000001 that makes five numbers.
      typed("乘客" + i, "1390000000" + i);
    }
    assertEquals(5, list.getAdapter().getCount());
    // A sixth number is refused with the limit toast, and the list stays at five.
    typed("乘客6", "13900000006");
    assertEquals(sms.getString(R.string.subscribe_sms_phone_no_surpass), FlightTests.toast());
    assertEquals(5, list.getAdapter().getCount());
    Screens.screenshot(sms, "flight_sms");

    sms.findViewById(R.id.head_right).performClick();
    assertEquals("订阅成功", FlightTests.toast());
    // A second subscribe with the same list is refused as unchanged, so subscribing twice does not
    // send the numbers twice.
    sms.findViewById(R.id.head_right).performClick();
    assertEquals(sms.getString(R.string.subscribe_sms_phone_list_not_change), FlightTests.toast());

    // The server keeps the five numbers.
    FlightSmsNotification again = open();
    ListView saved = again.findViewById(R.id.list);
    assertEquals(5, saved.getAdapter().getCount());
  }
}
