/*
 * Robolectric tests of chat: the contact grid in ChatActivity, sending and reloading in
 * ChatDetailActivity, and ChatMsgService fetching staff messages. setUp starts AppServer and puts
 * airport 12 on the application, and conversation() builds the intent ChatDetailActivity reads,
 * with the contact under "bundle_key_data_object". The tests reach straight into mAdapter,
 * chatObjectList, dataHandler, init and initData, so these must stay visible to this package. The
 * login saved through CommonVariable.saveLoginState sets the user id that sent and received
 * messages belong to.
 */
package com.brirolia.flyairport.chat;

import static com.brirolia.flyairport.testutil.Screens.screenshot;
import static com.brirolia.flyairport.testutil.Screens.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brirolia.flyairport.R;
import com.brirolia.flyairport.data.CommonVariable;
import com.brirolia.flyairport.data.GetDataMethod;
import com.brirolia.flyairport.entity.ChatObjectEntity;
import com.brirolia.flyairport.entity.LocationInfoEntity;
import com.brirolia.flyairport.main.ApplicationCrash;
import com.brirolia.flyairport.personalinfo.Login;
import com.brirolia.flyairport.util.ChatObjectView;
import com.brirolia.stubs.appserver.AppServer;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** Contacts, conversation and the message service against the app server stand-in. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ChatTest {
  /**
   * Taken in setUp and reused for login state, strings and the notification service.
   */
  private Application app;

  @Before
  public void setUp() {
    AppServer.ensureStarted();
    app = RuntimeEnvironment.getApplication();
    LocationInfoEntity pek = new LocationInfoEntity();
    pek.setAirportId("12");
    pek.setAirportName("北京首都国际机场");
    ((ApplicationCrash) app).setLocationInfo(pek);
  }

  /**
   * The image URL is empty and the status is "2" for every contact this builds, so contacts built
   * here share one image address.
   */
  private static Intent conversation(String connectId, String name) {
    ChatObjectEntity contact = new ChatObjectEntity();
    contact.setConnectId(connectId);
    contact.setAirportId("12");
    contact.setName(name);
    contact.setImageUrl("");
    contact.setStatus("2");
    return new Intent(RuntimeEnvironment.getApplication(), ChatDetailActivity.class)
        .putExtra("bundle_key_data_object", contact);
  }

  /**
   * Expects the dialog's custom view to be a LinearLayout whose first child is the message
   * TextView; a dialog layout change breaks this helper, not the screen.
   */
  private static String dialogText(AlertDialog dialog) {
    return ((TextView) ((LinearLayout) shadowOf(dialog).getView()).getChildAt(0)).getText().toString();
  }

  @Test
  public void contactGridOpensConversationsAndDialogs() {
    ChatActivity a = Robolectric.buildActivity(ChatActivity.class).setup().get();
    LinearLayout pages = a.findViewById(R.id.chat_activity_chatObjects);
    // One page of contacts is expected, and each page holds four tiles found by position id.
    waitFor(() -> pages.getChildCount() == 1, 10);
    ChatObjectView[] tiles = new ChatObjectView[4];
    int[] ids = {R.id.chat_objects_view_position1, R.id.chat_objects_view_position2,
        R.id.chat_objects_view_position3, R.id.chat_objects_view_position4};
    for (int i = 0; i < 4; i++) {
      tiles[i] = pages.getChildAt(0).findViewById(ids[i]);
    }
    // Only the first three tiles get images; the fourth is an empty slot whose name is checked
    // instead.
    waitFor(() -> tiles[0].isImageSet() && tiles[1].isImageSet() && tiles[2].isImageSet(), 10);
    assertEquals("问询服务台", ((TextView) tiles[0].findViewById(R.id.base_chat_object_view_object_name)).getText().toString());
    assertEquals("虚位以待", ((TextView) tiles[3].findViewById(R.id.base_chat_object_view_object_name)).getText().toString());
    screenshot(a, "chat_activity");

    // Tile 2 is not open yet and shows the available-soon dialog.
    tiles[2].performClick();
    assertEquals(app.getString(R.string.chat_avaliable_soon), dialogText(ShadowAlertDialog.getLatestAlertDialog()));

    tiles[3].performClick();
    // The negative button of the empty slot's dialog dials; idling the main looper runs the
    // click's posted work before the started activity is read.
    ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
    shadowOf(Looper.getMainLooper()).idle();
    assertEquals("tel:400-000-0000", shadowOf(a).getNextStartedActivity().getDataString());

    // Without a login, tile 0 starts Login for a result; receiveResult with RESULT_OK plays back a
    // sign-in, after which the conversation with contact 501 opens.
    tiles[0].performClick();
    Intent signIn = shadowOf(a).getNextStartedActivityForResult().intent;
    assertEquals(Login.class.getName(), signIn.getComponent().getClassName());
    shadowOf(a).receiveResult(signIn, Activity.RESULT_OK, null);
    Intent chat = shadowOf(a).getNextStartedActivity();
    assertEquals(ChatDetailActivity.class.getName(), chat.getComponent().getClassName());
    assertEquals(501, ((ChatObjectEntity) chat.getParcelableExtra("bundle_key_data_object")).getConnectId());
  }

  @Test
  public void sentMessagesReachServerAndShow() {
    // Logged in as user 1001 before the activity is built, so the conversation can load and send.
    CommonVariable.saveLoginState(app, 1001L, "", "13800138000", "123456");
    ChatDetailActivity d = Robolectric.buildActivity(ChatDetailActivity.class, conversation("502", "失物招领")).setup().get();
    // The conversation already holds one message when it opens.
    assertEquals(1, d.mAdapter.getCount());
    EditText input = d.findViewById(R.id.et_sendmessage);
    d.findViewById(R.id.btn_send).performClick(); // empty: not sent
    input.setText("我的背包丢了");
    // One message goes through the send button and one through the keyboard send action, so both
    // paths must post.
    d.findViewById(R.id.btn_send).performClick();
    input.setText("黑色，在T3");
    input.onEditorAction(android.view.inputmethod.EditorInfo.IME_ACTION_SEND);
    // Sending is asynchronous and the order is not fixed, so the two new rows are compared as a
    // set.
    waitFor(() -> d.mAdapter.getCount() == 3, 10);
    Set<String> shown = new HashSet<>();
    for (int i = 1; i < 3; i++) {
      shown.add(d.mAdapter.getItem(i).getContent());
    }
    assertEquals(Set.of("我的背包丢了", "黑色，在T3"), shown);
    screenshot(d, "chat_detail_sent");

    // Reads the conversation back from the server with GetDataMethod, so this proves delivery and
    // not just local display.
    String atServer = (String) GetDataMethod.getCommunicationMessage("token", "502").get(CommonVariable.KEY_DATA_RESULT);
    assertTrue(atServer, atServer.contains("我的背包丢了") && atServer.contains("黑色，在T3"));
    // Reloading replaces the rows with what is stored, two rather than three, without showing any
    // toast.
    d.initData();
    assertEquals(2, d.mAdapter.getCount());
    assertEquals(0, ShadowToast.shownToastCount());
  }

  @Test
  public void contactsSharingAnImageAddressEachGetTheImage() {
    ChatActivity a = Robolectric.buildActivity(ChatActivity.class).setup().get();
    LinearLayout pages = a.findViewById(R.id.chat_activity_chatObjects);
    waitFor(() -> pages.getChildCount() == 1, 10);
    // Both contacts share the same empty image address; after init rebuilds the page each tile
    // must still get its own image.
    a.chatObjectList = new ArrayList<>();
    a.chatObjectList.add(conversation("501", "问询服务台").getParcelableExtra("bundle_key_data_object"));
    a.chatObjectList.add(conversation("502", "失物招领").getParcelableExtra("bundle_key_data_object"));
    a.init();
    ChatObjectView first = pages.getChildAt(0).findViewById(R.id.chat_objects_view_position1);
    ChatObjectView second = pages.getChildAt(0).findViewById(R.id.chat_objects_view_position2);
    waitFor(() -> first.isImageSet() && second.isImageSet(), 10);
  }

  @Test
  public void serviceFetchesStaffMessagesIntoOpenConversationOrNotification() {
    // User 7001 is the receiver named in sendStaffMessage below.
    CommonVariable.saveLoginState(app, 7001L, "", "13900007001", "x");
    ActivityController<ChatDetailActivity> open =
        Robolectric.buildActivity(ChatDetailActivity.class, conversation("501", "问询服务台")).setup();
    // The service is only created, not started; each process(false, false) call runs one fetch on
    // demand.
    ServiceController<ChatMsgService> service = Robolectric.buildService(ChatMsgService.class).create();

    // A message from 501 while its conversation is open goes straight into that adapter as view
    // type 1.
    AppServer.sendStaffMessage("501", "7001", "请到问询台领取登机牌");
    service.get().dataHandler.process(false, false);
    ChatMsgViewAdapter adapter = open.get().mAdapter;
    waitFor(() -> adapter.getCount() == 1 && "请到问询台领取登机牌".equals(adapter.getItem(0).getContent()), 10);
    assertEquals(1, adapter.getItemViewType(0));
    screenshot(open.get(), "chat_detail_received");

    // Once paused, the conversation no longer takes messages, so a message from 502 becomes a
    // notification whose tap intent names sender 502 under CHAT_SENDERID.
    open.pause();
    NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
    AppServer.sendStaffMessage("502", "7001", "您的背包已找到");
    service.get().dataHandler.process(false, false);
    waitFor(() -> shadowOf(nm).getNotification(ChatMsgService.NOTIFICATION_ID) != null, 10);
    Notification n = shadowOf(nm).getNotification(ChatMsgService.NOTIFICATION_ID);
    Intent tap = shadowOf(n.contentIntent).getSavedIntent();
    assertEquals(502, tap.getIntExtra(CommonVariable.CHAT_SENDERID, 0));
    service.destroy();
    open.destroy();

    // The contact is not in this run's cache, so the conversation closes instead of failing.
    ChatDetailActivity unknown = Robolectric.buildActivity(ChatDetailActivity.class, tap).setup().get();
    // Tapping that notification opens a conversation that must finish itself.
    assertTrue(unknown.isFinishing());
  }
}
