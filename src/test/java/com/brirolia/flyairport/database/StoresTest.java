package com.brirolia.flyairport.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.brirolia.flyairport.chat.ChatMsgEntity;
import com.brirolia.flyairport.entity.AirportTrafficEntity;
import com.brirolia.flyairport.entity.FlightEntity;
import com.brirolia.flyairport.entity.PhoneEntity;

import java.util.ArrayList;
import java.util.Date;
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
  public void followedFlightsSplitIntoCurrentAndHistory() {
    FlightEntity f = new FlightEntity();
    f.setFlightId("1002");
    f.setFlightNo("MU5102");
    f.setFlightDate(new Date(2026 - 1900, 11, 14));
    f.setDepTime("13:30");
    f.setDesTime("15:45");
    f.setSubscribeFlightId("7");
    f.setUnreadNum("2");
    ArrayList<FlightEntity> list = new ArrayList<>();
    list.add(f);
    DataBase_Subscribe_Flight db = DataBase_Subscribe_Flight.getInstance(context);
    db.insertFlightList(list, false);
    FlightEntity got = db.getFlightListRecord(false).get(0);
    assertTrue(db.getFlightListRecord(true).isEmpty());
    db.close();
    assertEquals("MU5102", got.getFlightNo());
    assertEquals(f.getDepTime(), got.getDepTime());
    assertEquals(7, got.getSubscribeFlightId());
    assertEquals(2, got.getUnreadNum());
  }

  private static PhoneEntity phone(String name, String number) {
    PhoneEntity p = new PhoneEntity();
    p.setName(name);
    p.setPhoneNumber(number);
    return p;
  }

  @Test
  public void recentContactsKeepOneRowPerNumberNewestFirst() {
    DataBase_Recent_Contact db = new DataBase_Recent_Contact(context);
    db.insertContact(phone("张三", "13800000001"));
    db.insertContact(phone("李四", "13800000002"));
    db.insertContact(phone("张三丰", "13800000001"));
    db.close();
    db = new DataBase_Recent_Contact(context);
    ArrayList<PhoneEntity> got = db.getContacts();
    assertEquals(2, got.size());
    assertEquals("张三丰", got.get(0).getName());
    db.removeContact(phone(null, "13800000002"));
    assertEquals(1, db.getContacts().size());
    db.close();
  }

  @Test
  public void chatMessagesKeepTheirMillisecondTime() {
    ChatMsgEntity m = new ChatMsgEntity();
    m.setMsgId("5");
    m.setSenderId("501");
    m.setReceiveId("1001");
    m.setContent("您好");
    m.setTime("1797260000000");
    m.setIsInComingMeg(1);
    DataBaseChatMessage db = DataBaseChatMessage.getInstance(context);
    db.insertChatMsg(m);
    LinkedList<ChatMsgEntity> got = db.getChatMsg(501, 1001);
    db.close();
    assertEquals(1797260000000L, got.get(0).getTime());
    assertEquals("您好", got.get(0).getContent());
  }

  @Test
  public void trafficLinesAreKeptPerAirport() {
    AirportTrafficEntity e = new AirportTrafficEntity();
    e.setTrafficType("1");
    e.setDirection("0");
    e.setName("机场快轨");
    e.setMidwayPoint("T3航站楼,三元桥");
    e.setTel("");
    ArrayList<AirportTrafficEntity> list = new ArrayList<>();
    list.add(e);
    DataBaseAIrportTraffic db = DataBaseAIrportTraffic.getInstance(context);
    db.isExpire();
    db.insertDatas(list, "PEK");
    AirportTrafficEntity got = db.getList("PEK").get(0);
    assertNull(db.getList("PVG"));
    db.close();
    assertEquals(1, got.getTrafficType());
    assertEquals("机场快轨", got.getName());
    assertEquals("T3航站楼,三元桥", got.getMidwayPoint());
  }
}
