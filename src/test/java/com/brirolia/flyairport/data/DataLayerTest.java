package com.brirolia.flyairport.data;

import static org.junit.Assert.assertEquals;

import android.app.Activity;

import com.brirolia.flyairport.testutil.Screens;
import com.brirolia.stubs.appserver.AppServer;

import java.util.Map;
import java.util.function.Function;
import java.util.function.Supplier;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** The data layer as the screens use it, against the app server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class DataLayerTest {
  private Activity activity;

  /** A request as the screens make one: getData and parseResult on a worker, the result on the UI thread. */
  static class Request extends BaseDataHandler {
    final Supplier<Map<String, Object>> get;
    final Function<String, Map<String, Object>> parse;
    boolean done;

    Request(Activity a, Supplier<Map<String, Object>> get, Function<String, Map<String, Object>> parse) {
      super(a);
      this.get = get;
      this.parse = parse;
    }

    @Override public Map<String, Object> getData() { return get.get(); }
    @Override public Map<String, Object> parseResult(String s) { return parse_Result = parse.apply(s); }
    @Override protected void onParseDataSuccess() {}
    @Override public void handleMessage(android.os.Message msg) { super.handleMessage(msg); done = true; }

    Request run() {
      process(false);
      Screens.waitFor(() -> done, 60);
      return this;
    }
  }

  @Before
  public void setUp() {
    AppServer.ensureStarted();
    activity = Robolectric.buildActivity(Activity.class).setup().get();
  }

  @Test
  public void unreachableServerGivesTheNetworkError() {
    String url = System.getProperty("flyairport.web_url");
    System.setProperty("flyairport.web_url", "http://127.0.0.1:1/flyairport");
    try {
      new Request(activity, () -> GetDataMethod.disclaimer("token"), s -> null).run();
    } finally {
      System.setProperty("flyairport.web_url", url);
    }
    assertEquals("网络不可达,请检查网络连接", ShadowToast.getTextOfLatestToast());
  }
}
