/*
 * Drives the personal-centre screens (Login, Register, Change_Password, Feedback and PersonalInfo)
 * under Robolectric against AppServer, which setUp starts and all tests share. Each test builds an
 * activity, types into its EditTexts and clicks a button. Checks the app makes on its own device
 * show up as a toast right after the click. Server replies are awaited with waitFor, which pumps
 * the main looper until a toast or a finish appears. Login state lives in CommonVariable on the
 * application, so tests that need a signed-in user call saveLoginState before building the
 * activity.
 */
package com.brirolia.flyairport.personalinfo;

import static com.brirolia.flyairport.testutil.Screens.screenshot;
import static com.brirolia.flyairport.testutil.Screens.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RatingBar;

import com.brirolia.flyairport.R;
import com.brirolia.flyairport.data.CommonVariable;
import com.brirolia.flyairport.data.GetDataMethod;
import com.brirolia.stubs.appserver.AppServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** Personal centre, login, register, change password and feedback against the app server stand-in. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PersonalInfoTest {
  private Application app;

  @Before
  public void setUp() {
    // Runs before every test, and accounts created through the server stay visible to later tests,
    // which is why the register and change-password tests use freshPhone instead of a fixed
    // number.
    AppServer.ensureStarted();
    app = RuntimeEnvironment.getApplication();
  }

  /**
   * Sets the text directly, with no key events; the cast assumes id names an EditText in the
   * activity's layout.
   */
  private static void type(Activity a, int id, String text) {
    ((EditText) a.findViewById(id)).setText(text);
  }

  /**
   * Returns the most recent toast, and an older toast keeps being returned until a newer one is
   * shown, so waitFor conditions compare against the exact expected text instead of waiting for
   * any change.
   */
  private static String toast() {
    return ShadowToast.getTextOfLatestToast();
  }

  /** A phone number no other test has registered in this server. */
  private static String freshPhone() {
    // Prefix 139 plus the microsecond clock cut to eight zero-padded digits gives 11 digits; for
    // example nanoTime 123456789012345 gives 123456789012 micros, modulo 100000000 that is
    // 56789012, so the number is 13956789012, and values repeat every 100 seconds.
    return "139" + String.format("%08d", (System.nanoTime() / 1000) % 100000000L);
  }

  /**
   * Returns right after the click without waiting, so callers wait on a toast or on isFinishing
   * for the server's answer.
   */
  private Login login(String phone, String password) {
    Login login = Robolectric.buildActivity(Login.class).setup().get();
    type(login, R.id.phonenum, phone);
    type(login, R.id.password, password);
    login.findViewById(R.id.btn_login).performClick();
    return login;
  }

  @Test
  public void loginChecksPasswordAtServer() {
    Login empty = Robolectric.buildActivity(Login.class).setup().get();
    // With both fields empty the click is refused on the device, so the toast exists at once
    // without pumping the looper.
    empty.findViewById(R.id.btn_login).performClick();
    assertEquals(app.getString(R.string.username_password_toast), toast());

    Login wrong = login("13800138000", "654321");
    // A wrong password comes back from the server as a toast; the activity must stay open and no
    // login may be recorded.
    waitFor(() -> "用户名或密码错误".equals(toast()), 10);
    assertFalse(wrong.isFinishing());
    assertFalse(CommonVariable.isLogin(app));
    screenshot(wrong, "personal_login");

    Login right = login("13800138000", "123456");
    // On success Login finishes with RESULT_OK after storing the user id and phone the server
    // returned for this account.
    waitFor(right::isFinishing, 10);
    assertEquals(Activity.RESULT_OK, shadowOf(right).getResultCode());
    assertEquals(1001, CommonVariable.getUserId(app));
    assertEquals("13800138000", CommonVariable.getPhoneNo(app));
    // None of the stored preference values may equal the plain password.
    assertFalse(app.getSharedPreferences("user_infos", 0).getAll().containsValue("123456"));
  }

  @Test
  public void forgetPasswordChecksPhoneThenAsksServer() {
    Login login = Robolectric.buildActivity(Login.class).setup().get();
    // A ten-digit number fails the format check on the device, so the error toast is already there
    // after the click.
    type(login, R.id.phonenum, "1380013800");
    login.findViewById(R.id.btn_forget).performClick();
    assertEquals("手机号格式错误", toast());
    type(login, R.id.phonenum, "13800138000");
    login.findViewById(R.id.btn_forget).performClick();
    // A well-formed number is sent to the server, whose answer arrives later as a toast.
    waitFor(() -> "密码会以短信形式发到您的注册手机上".equals(toast()), 10);
  }

  @Test
  public void registerRefusesBadNumberAndAcceptsGoodOne() {
    Login login = Robolectric.buildActivity(Login.class).setup().get();
    login.findViewById(R.id.head_right).performClick();
    // The header's right button starts Register with a plain startActivity; the captured intent is
    // then used to build the Register activity.
    Intent next = shadowOf(login).getNextStartedActivity();
    assertEquals(Register.class.getName(), next.getComponent().getClassName());

    Register reg = Robolectric.buildActivity(Register.class, next).setup().get();
    // Eleven digits but rejected by the format check; lastPassword staying null shows that no
    // account was created on the server.
    type(reg, R.id.phonenum, "12345678901");
    reg.findViewById(R.id.btn_register).performClick();
    assertEquals("手机号码格式错误", toast());
    assertNull(AppServer.lastPassword("12345678901"));
    screenshot(reg, "personal_register");

    // A number unused so far, so the later non-null lastPassword can only come from this
    // registration.
    String phone = freshPhone();
    type(reg, R.id.phonenum, phone);
    reg.findViewById(R.id.btn_register).performClick();
    waitFor(reg::isFinishing, 10);
    assertEquals("注册成功", toast());
    // Only the phone is typed, so this password was generated and recorded by the server.
    assertNotNull(AppServer.lastPassword(phone));
  }

  @Test
  public void changePasswordChecksNewOneThenLoginTakesIt() {
    String phone = freshPhone();
    // Registers directly through GetDataMethod without the UI, then reads the password the server
    // issued so the current-password field can be filled correctly.
    GetDataMethod.register("token", phone, 1, "100000");
    String old = AppServer.lastPassword(phone);
    // Login state is stored before Change_Password is built, so the activity finds a signed-in
    // user.
    CommonVariable.saveLoginState(app, 1L, "", phone, old);

    Change_Password cp = Robolectric.buildActivity(Change_Password.class).setup().get();
    type(cp, R.id.edt_current_pwd, old);
    // Five characters fail the length check first; the mismatch check only shows once the length
    // passes, as the next click proves.
    type(cp, R.id.edt_new_pwd, "abc12");
    type(cp, R.id.edt_confirm_pwd, "abc12");
    cp.findViewById(R.id.head_right).performClick();
    assertEquals("请输入至少6位字符新密码", toast());
    type(cp, R.id.edt_new_pwd, "abc123");
    cp.findViewById(R.id.head_right).performClick();
    assertEquals("两次输入的密码不一致", toast());
    type(cp, R.id.edt_confirm_pwd, "abc123");
    screenshot(cp, "personal_change_pwd");
    cp.findViewById(R.id.head_right).performClick();
    waitFor(cp::isFinishing, 10);
    assertEquals("密码已修改", toast());

    // Logging in with the new password succeeds, which shows the change reached the server and not
    // just the stored state.
    Login login = login(phone, "abc123");
    waitFor(login::isFinishing, 10);
    assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());
  }

  @Test
  public void feedbackReachesServer() {
    // Feedback is sent as the seeded account, so its login state is stored before the activity is
    // built.
    CommonVariable.saveLoginState(app, 1001L, "", "13800138000", "123456");
    Feedback fb = Robolectric.buildActivity(Feedback.class).setup().get();
    // With no text typed, the click is refused on the device before the rating is looked at.
    fb.findViewById(R.id.head_right).performClick();
    assertEquals("反馈意见不能为空!", toast());
    ((RatingBar) fb.findViewById(R.id.rating_flight)).setRating(3);
    type(fb, R.id.feedback, "候机楼指示牌很清楚");
    screenshot(fb, "personal_feedback");
    fb.findViewById(R.id.head_right).performClick();
    waitFor(fb::isFinishing, 10);
    assertEquals("谢谢，您的意见，是我们前进的动力！", toast());
  }

  @Test
  public void personalCentreNeedsLoginAndOpensItsRows() {
    // Without a stored login, PersonalInfo starts Login for a result as soon as it is built; a
    // cancelled result closes the centre.
    PersonalInfo cancelled = Robolectric.buildActivity(PersonalInfo.class).setup().get();
    Intent signIn = shadowOf(cancelled).getNextStartedActivityForResult().intent;
    assertEquals(Login.class.getName(), signIn.getComponent().getClassName());
    shadowOf(cancelled).receiveResult(signIn, Activity.RESULT_CANCELED, null);
    assertTrue(cancelled.isFinishing());

    PersonalInfo pi = Robolectric.buildActivity(PersonalInfo.class).setup().get();
    signIn = shadowOf(pi).getNextStartedActivityForResult().intent;
    // Login state is saved before RESULT_OK is delivered, because the centre fills its first list,
    // the phone row included, when it gets the result.
    CommonVariable.saveLoginState(app, 1001L, "", "13800138000", "123456");
    shadowOf(pi).receiveResult(signIn, Activity.RESULT_OK, null);
    ListView first = pi.findViewById(R.id.list_first);
    assertEquals("手机号：13800138000", first.getAdapter().getItem(0));
    screenshot(pi, "personal_info");

    // Row 1 of the first list opens Change_Password; in the third list row 0 opens Feedback and
    // row 1 opens a chooser whose item 1 starts ACTION_DIAL, which needs no call permission.
    shadowOf(first).performItemClick(1);
    assertEquals(Change_Password.class.getName(),
        shadowOf(pi).getNextStartedActivity().getComponent().getClassName());
    ListView third = pi.findViewById(R.id.list_third);
    shadowOf(third).performItemClick(0);
    assertEquals(Feedback.class.getName(),
        shadowOf(pi).getNextStartedActivity().getComponent().getClassName());
    shadowOf(third).performItemClick(1);
    AlertDialog chooser = ShadowAlertDialog.getLatestAlertDialog();
    shadowOf(chooser).clickOnItem(1);
    Intent dial = shadowOf(pi).getNextStartedActivity();
    assertEquals(Intent.ACTION_DIAL, dial.getAction());
    assertEquals("tel:010-0000-0000", dial.getDataString());

    // The header's right button logs out: the login flag is cleared and the centre finishes.
    pi.findViewById(R.id.head_right).performClick();
    assertFalse(CommonVariable.isLogin(app));
    assertTrue(pi.isFinishing());
  }
}
