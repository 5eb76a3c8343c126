/*
 * These tests check what every screen gets from BaseActivity: the toolbar's back button, the
 * drawer with its counters and links, closing the keyboard on a touch, the daily bonus, and
 * loading and saving the cup and rasid totals. Each test starts signed out with zero totals,
 * because AppTest's signOut runs first. Only the bonus test fixes the clock, and it puts the
 * system clock back in a finally block so that later tests run on real time.
 */
package com.normefen.coffee;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.SystemClock;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import org.joda.time.DateTime;
import org.joda.time.DateTimeUtils;
import org.junit.Test;
import org.robolectric.Robolectric;

public class BaseActivityTest extends AppTest {

    @Test
    public void homeHidesBackAndItsButtonOpensTheForm() {
        HomeActivity home = Robolectric.setupActivity(HomeActivity.class);

        // Home is the root screen, so its back button is hidden.
        assertEquals(View.GONE, home.toolbarBack.getVisibility());
        home.content.getChildAt(0).performClick();
        assertEquals(SendFormActivity.class.getName(),
                shadowOf(home).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void drawerOpensEachScreenAndShowsTheCounters() throws InterruptedException {
        // The counters are set before the screen is built, and the drawer's items m3 and m4 must
        // show them as text in their action views.
        BaseActivity.totalcup = 5;
        BaseActivity.totalrasid = 2;
        MessageActivity screen = Robolectric.setupActivity(MessageActivity.class);

        screen.menuToggle.performClick();
        // The drawer slides in frame by frame as it is drawn, which Robolectric doesn't do by itself.
        idleUntil(() -> {
            // computeScroll moves the drawer one step of its slide on each try. Without it
            // isDrawerOpen stays false, and idleUntil fails after 400 tries of 25 ms each.
            screen.drawerLayout.computeScroll();
            return screen.drawerLayout.isDrawerOpen(Gravity.START);
        });
        assertEquals("5", ((TextView) screen.navigationView.getMenu().findItem(R.id.m3).getActionView()).getText());
        assertEquals("2", ((TextView) screen.navigationView.getMenu().findItem(R.id.m4).getActionView()).getText());

        // The two arrays are paired by index: item m1 must start HomeActivity, m6 must start
        // HelpActivity, and so on.
        int[] items = {R.id.m1, R.id.m2, R.id.m3, R.id.m4, R.id.m5, R.id.m6};
        Class<?>[] screens = {HomeActivity.class, MessageActivity.class, TakalifrasidActivity.class,
                TakaliffajinActivity.class, takaliffedhiaActivity.class, HelpActivity.class};
        for (int i = 0; i < items.length; i++) {
            screen.navigationView.getMenu().performIdentifierAction(items[i], 0);
            // getNextStartedActivity takes the intent off Robolectric's queue, so each turn of the
            // loop checks only the screen its own item started.
            assertEquals(screens[i].getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
        }
        // Item m7 starts no screen: it opens the channel link in a view intent.
        screen.navigationView.getMenu().performIdentifierAction(R.id.m7, 0);
        Intent link = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, link.getAction());
        assertEquals(Uri.parse("https://www.youtube.com/channel/EXAMPLE_CHANNEL_ID"), link.getData());

        screen.toolbarBack.performClick();
        assertTrue(screen.isFinishing());
    }

    @Test
    public void touchClosesTheKeyboard() {
        SendFormActivity form = Robolectric.setupActivity(SendFormActivity.class);
        EditText nom = form.findViewById(R.id.nom);
        // Robolectric neither focuses a view nor shows the keyboard by itself, so the focus and
        // the shown keyboard are set by hand before the touch.
        shadowOf(form).setCurrentFocus(nom);
        InputMethodManager imm = (InputMethodManager) form.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(nom, 0);
        assertTrue(shadowOf(imm).isSoftInputVisible());

        long now = SystemClock.uptimeMillis();
        // This is a single ACTION_DOWN at x=1, y=1 with no meta keys, and that alone must hide the
        // keyboard.
        form.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0));
        assertFalse(shadowOf(imm).isSoftInputVisible());
    }

    @Test
    public void dailyBonusIsGivenOncePerDayAcrossTheNewYear() {
        // Joda's clock is fixed at 2026-12-30, so setting up the screen grants the bonus once,
        // from 0 up to 3 cups and 1 rasid.
        DateTimeUtils.setCurrentMillisFixed(new DateTime(2026, 12, 30, 10, 0).getMillis());
        try {
            HomeActivity home = Robolectric.setupActivity(HomeActivity.class);
            assertEquals(3, BaseActivity.totalcup);
            assertEquals(1, BaseActivity.totalrasid);

            // A second call on the same day must add nothing.
            home.addScore();
            assertEquals(3, BaseActivity.totalcup);
            assertEquals(1, BaseActivity.totalrasid);

            // 2027-01-05 has day of year 5, which is below the first date's 364, but it is a later
            // day, so a second bonus brings the totals to 6 and 2.
            DateTimeUtils.setCurrentMillisFixed(new DateTime(2027, 1, 5, 10, 0).getMillis());
            home.addScore();
            assertEquals(6, BaseActivity.totalcup);
            assertEquals(2, BaseActivity.totalrasid);
        } finally {
            DateTimeUtils.setCurrentMillisSystem();
        }
    }

    @Test
    public void totalsAreLoadedFromAndSavedToTheUsersRow() {
        signIn("u1", 7, 2);
        // Setup adds the day's bonus to the signed-in totals: 7+3 cups and 2+1 rasid.
        HomeActivity home = Robolectric.setupActivity(HomeActivity.class);

        // updateScore writes the current static totals into the u1 row, giving {10, 3}.
        home.updateScore("u1");
        assertArrayEquals(new int[]{10, 3}, savedTotals("u1"));

        BaseActivity.totalcup = 0;
        BaseActivity.totalrasid = 0;
        // getScore reads the row back into the statics.
        home.getScore("u1");
        assertEquals(10, BaseActivity.totalcup);
        assertEquals(3, BaseActivity.totalrasid);

        // For a code that has no row, getScore leaves the statics as they were.
        home.getScore("nobody");
        assertEquals(10, BaseActivity.totalcup);
        assertEquals(3, BaseActivity.totalrasid);
    }
}
