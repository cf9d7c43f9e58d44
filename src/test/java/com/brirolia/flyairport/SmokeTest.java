package com.brirolia.flyairport;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SmokeTest {
  @Test
  public void loads() {
    assertEquals("正在加载…", RuntimeEnvironment.getApplication().getString(R.string.loading));
    assertEquals("com.brirolia.flyairport.main.ApplicationCrash", RuntimeEnvironment.getApplication().getClass().getName());
  }
}
