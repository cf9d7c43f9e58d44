/*
 * Helpers for Robolectric's paused main looper: waitFor alternates running queued main-thread work
 * with checking a condition until a real-time deadline, and screenshot renders an activity into a
 * PNG.
 */
package com.brirolia.flyairport.testutil;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;
import java.util.function.BooleanSupplier;

/** Shared test helpers: wait for work that other threads post to the main looper, and screenshots. */
public final class Screens {
  private Screens() {}

  /** Runs the main looper until the condition holds; fails after the given seconds. */
  public static void waitFor(BooleanSupplier condition, int seconds) {
    // Uses a wall-clock deadline instead of the looper's clock, because background threads need
    // real time to post their results.
    long end = System.currentTimeMillis() + seconds * 1000L;
    while (true) {
      // Runs everything queued so far; work posted later by other threads is picked up on the next
      // pass.
      shadowOf(Looper.getMainLooper()).idle();
      if (condition.getAsBoolean()) {
        return;
      }
      if (System.currentTimeMillis() > end) {
        throw new AssertionError("condition not met within " + seconds + " s");
      }
      // The pause gives background threads time to post; after the deadline the condition is still
      // checked once more before the failure is thrown.
      SystemClock.sleep(20);
    }
  }

  /** Draws the activity's window into target/screens/NAME.png (needs @GraphicsMode(NATIVE)). */
  public static File screenshot(Activity activity, String name) {
    View root = activity.getWindow().getDecorView();
    // A fixed 480 x 800 frame; measuring and laying out the decor view here makes the image
    // independent of any earlier layout.
    int width = 480;
    int height = 800;
    root.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
        View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
    root.layout(0, 0, width, height);
    Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
    root.draw(new Canvas(bitmap));
    File file = new File("target/screens/" + name + ".png");
    // Creates target/screens when missing; a file with the same name is overwritten.
    file.getParentFile().mkdirs();
    try (FileOutputStream out = new FileOutputStream(file)) {
      bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
    } catch (java.io.IOException e) {
      throw new AssertionError(e);
    }
    return file;
  }
}
