/*
 * Inserts one incoming chat message through the DataBaseChatMessage instance and reads it back by
 * sender and receiver id, checking that the content is unchanged and the time comes back as the
 * full millisecond long.
 */
package com.brirolia.flyairport.database;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import com.brirolia.flyairport.chat.ChatMsgEntity;

import java.util.LinkedList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The local stores keep and return what is put in. */
@RunWith(RobolectricTestRunner.class)
public class StoresTest {
  private final Context context = RuntimeEnvironment.getApplication();

  @Test
  public void chatMessagesKeepTheirMillisecondTime() {
    ChatMsgEntity m = new ChatMsgEntity();
    m.setMsgId("5");
    m.setSenderId("501");
    m.setReceiveId("1001");
    m.setContent("您好");
    // The time is given as a string; 1797260000000 is larger than the int maximum of 2147483647,
    // so storing or reading it as an int would change it.
    m.setTime("1797260000000");
    m.setIsInComingMeg(1);
    DataBaseChatMessage db = DataBaseChatMessage.getInstance(context);
    db.insertChatMsg(m);
    // The sender 501 and receiver 1001 given here match the inserted ids; the store is closed
    // before the result is checked.
    LinkedList<ChatMsgEntity> got = db.getChatMsg(501, 1001);
    db.close();
    assertEquals(1797260000000L, got.get(0).getTime());
    assertEquals("您好", got.get(0).getContent());
  }
}
