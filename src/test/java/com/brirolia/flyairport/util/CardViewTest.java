package com.brirolia.flyairport.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.brirolia.flyairport.R;
import com.brirolia.flyairport.testutil.Screens;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CardViewTest {

  public static class Page extends Fragment {
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle state) {
      TextView v = new TextView(getActivity());
      v.setText(getArguments().getString("name"));
      return v;
    }
  }

  private static Page page(String name) {
    Page p = new Page();
    Bundle args = new Bundle();
    args.putString("name", name);
    p.setArguments(args);
    return p;
  }

  /** The texts of the pages in the card, in order (the footer image is not a page). */
  private static String pages(ViewGroup card) {
    StringBuilder sb = new StringBuilder();
    for (int i = 0; i < card.getChildCount(); i++) {
      View child = card.getChildAt(i);
      if (child instanceof TextView) sb.append(((TextView) child).getText());
      else if (child instanceof ViewGroup) sb.append(pages((ViewGroup) child));
    }
    return sb.toString();
  }

  @Test
  public void applyRotationLeavesExactlyTheToPageAboveTheFooter() {
    FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
    CardView card = new CardView(activity);
    card.setId(R.id.cardview);
    activity.setContentView(card);
    card.setFooterImage(R.drawable.cardview_page_bg);
    Page a = page("A");
    Page b = page("B");
    activity.getSupportFragmentManager().beginTransaction().add(R.id.cardview, a).commit();
    Screens.waitFor(() -> pages(card).equals("A"), 5);

    card.applyRotation(activity.getSupportFragmentManager().beginTransaction(), a, b);
    Screens.waitFor(() -> b.isAdded(), 5);
    assertEquals("B", pages(card));
    assertFalse(a.isAdded());
    assertTrue(card.getChildAt(card.getChildCount() - 1) instanceof android.widget.ImageView);

    // A page shown before comes back in place of the current one.
    card.applyRotation(activity.getSupportFragmentManager().beginTransaction(), b, a);
    Screens.waitFor(() -> a.isAdded(), 5);
    assertEquals("A", pages(card));
    assertFalse(b.isAdded());
  }
}
