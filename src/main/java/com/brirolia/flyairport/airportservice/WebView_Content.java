/*
 * Shows one web page in a WebView, with the page URL and title taken from the starting intent and,
 * optionally, the current airport's name as subtitle. A progress dialog is shown before loading,
 * and WebViewC cancels it when the page finishes.
 */
package com.brirolia.flyairport.airportservice;

import android.app.Activity;
import android.app.ProgressDialog;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.brirolia.flyairport.R;
import com.brirolia.flyairport.entity.LocationInfoEntity;
import com.brirolia.flyairport.main.ApplicationCrash;

public class WebView_Content extends Activity {
  private WebView webView;
  private ProgressDialog dialog;
  private TextView title;

  /**
   * Intent extra keys that callers use when starting this screen.
   */
  public static final String KEY_SUBTITLE = "key_show_subtitle";
  public static final String KEY_TITLE = "key_title";
  public static final String KEY_URL = "key_url";

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.webview_content);

    init();
  }

  private void init() {
    ApplicationCrash application = (ApplicationCrash) getApplication();
    LocationInfoEntity lie = application.getLocationInfo();

    String titleName = getIntent().getStringExtra(KEY_TITLE);
    String url = getIntent().getStringExtra(KEY_URL);
    // When the extra is missing, the subtitle is shown; callers pass false to hide it.
    boolean show_subtitle = getIntent().getBooleanExtra(KEY_SUBTITLE, true);
    if (show_subtitle) {
      TextView subtitle = (TextView) findViewById(R.id.subtitle);
      subtitle.setText(lie.getAirportName());
      subtitle.setVisibility(View.VISIBLE);
    }

    title = (TextView) findViewById(R.id.title);
    webView = (WebView) findViewById(R.id.webview);
    dialog = new ProgressDialog(this);
    dialog.setMessage("正在获取内容");
    dialog.show();

    WebSettings webSettings = webView.getSettings();
    webSettings.setJavaScriptEnabled(true);
    webSettings.setBuiltInZoomControls(true);

    title.setText(titleName);
    // The client is set before loadUrl so that the first page's finish reaches WebViewC and closes
    // the dialog.
    webView.setWebViewClient(new WebViewC());

    webView.loadUrl(url);
    webView.setBackgroundColor(Color.TRANSPARENT);

  }

  class WebViewC extends WebViewClient {

    @Override
    public void onPageFinished(WebView view, String url) {
      // onPageFinished can run more than once for one load; the isShowing check lets later calls
      // pass without touching the dialog.
      if (dialog.isShowing()) {
        dialog.cancel();
      }
      super.onPageFinished(view, url);
    }
  }
}
