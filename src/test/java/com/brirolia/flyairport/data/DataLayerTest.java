/*
 * Tests the error toasts the data layer shows when a request fails at the network or HTTP level.
 * Request turns a fetch and a parser into a BaseDataHandler, and run() blocks until handleMessage
 * has run. toastOfRequestTo points the flyairport.web_url system property at a given base URL for
 * one request, restores it, and returns the latest toast. serverAnswering opens a loopback server
 * that replies with fixed bytes or holds each connection open without replying.
 */
package com.brirolia.flyairport.data;

import static org.junit.Assert.assertEquals;

import android.app.Activity;

import com.brirolia.flyairport.testutil.Screens;
import com.brirolia.stubs.appserver.AppServer;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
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
    /**
     * Set only after super.handleMessage returns, so waitFor sees it after any error toast has
     * been shown.
     */
    boolean done;

    Request(Activity a, Supplier<Map<String, Object>> get, Function<String, Map<String, Object>> parse) {
      super(a);
      this.get = get;
      this.parse = parse;
    }

    @Override public Map<String, Object> getData() { return get.get(); }
    /**
     * Also stores the map in the inherited parse_Result field as well as returning it.
     */
    @Override public Map<String, Object> parseResult(String s) { return parse_Result = parse.apply(s); }
    @Override protected void onParseDataSuccess() {}
    @Override public void handleMessage(android.os.Message msg) { super.handleMessage(msg); done = true; }

    Request run() {
      process(false);
      // Waits up to 60 so the timeout case has time to fail.
      Screens.waitFor(() -> done, 60);
      return this;
    }
  }

  @Before
  public void setUp() {
    AppServer.ensureStarted();
    activity = Robolectric.buildActivity(Activity.class).setup().get();
  }

  /** The toast that a request to the given server shows. */
  private String toastOfRequestTo(String webUrl) {
    String url = System.getProperty("flyairport.web_url");
    // The property is restored in finally, so a failing request does not leave later tests aimed
    // at a test server.
    System.setProperty("flyairport.web_url", webUrl);
    try {
      // The parser returns null because only the failure paths are checked; a simple disclaimer
      // request is enough to reach them.
      new Request(activity, () -> GetDataMethod.disclaimer("token"), s -> null).run();
    } finally {
      System.setProperty("flyairport.web_url", url);
    }
    return ShadowToast.getTextOfLatestToast();
  }

  /** A server on this machine that reads each request and answers it with the given bytes, or (null) never. */
  private static String serverAnswering(byte[] answer) throws IOException {
    // Port 0 picks any free port, with a backlog of 50 and loopback only.
    ServerSocket server = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
    List<Socket> open = new ArrayList<>();
    Thread t = new Thread(() -> {
      try {
        while (true) {
          Socket s = server.accept();
          // Accepted sockets stay referenced here, including ones that are never answered.
          open.add(s);
          BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream(), StandardCharsets.UTF_8));
          // Reads header lines up to the blank line that ends them; a request body is never read.
          for (String line = in.readLine(); line != null && !line.isEmpty(); line = in.readLine()) {}
          // With a null answer the socket is neither written nor closed, so the client waits until
          // it times out.
          if (answer != null) {
            s.getOutputStream().write(answer);
            s.close();
          }
        }
      } catch (IOException e) {
        // the test is over
      }
    });
    // A daemon thread, so the endless accept loop does not keep the JVM alive after the tests.
    t.setDaemon(true);
    t.start();
    return "http://127.0.0.1:" + server.getLocalPort() + "/flyairport";
  }

  @Test
  public void unreachableServerGivesTheNetworkError() {
    // Nothing listens on loopback port 1, so the connection is refused.
    assertEquals("网络不可达,请检查网络连接", toastOfRequestTo("http://127.0.0.1:1/flyairport"));
  }

  @Test
  public void failedStatusSilentServerAndCutOffBodyGiveTheirErrors() throws IOException {
    byte[] status500 = "HTTP/1.1 500 Internal Server Error\r\nContent-Length: 0\r\nConnection: close\r\n\r\n"
        .getBytes(StandardCharsets.UTF_8);
    assertEquals("服务器返回代码错误", toastOfRequestTo(serverAnswering(status500)));
    assertEquals("网络链接超时，请检查网络连接", toastOfRequestTo(serverAnswering(null)));
    // Declares 200 body bytes but sends far fewer and closes, so the read fails partway through
    // and gives the same message as a refused connection.
    byte[] cutOff = ("HTTP/1.1 200 OK\r\nContent-Type: application/json\r\nContent-Length: 200\r\n"
        + "Connection: close\r\n\r\n{\"code\":\"0\",\"msg\":\"").getBytes(StandardCharsets.UTF_8);
    assertEquals("网络不可达,请检查网络连接", toastOfRequestTo(serverAnswering(cutOff)));
  }
}
