/*
 * Robolectric tests check that TakaliffajinActivity's offer and share buttons change the static
 * cup and rasid totals in BaseActivity, the totals saved for the user, and the message shown. Each
 * test signs in through AppTest, opens the activity with open(), clicks a button, then asserts.
 */
package com.normefen.coffee;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import org.junit.Rule;
import org.junit.Test;
import org.robolectric.Robolectric;

public class TakaliffajinActivityTest extends AppTest {
    @Rule
    public final ApiStandIn api = new ApiStandIn();

    /**
     * Waits until valeur3 has text, so the tests read fields and click buttons only after the
     * activity has filled them.
     */
    private TakaliffajinActivity open() throws InterruptedException {
        TakaliffajinActivity wallet = Robolectric.setupActivity(TakaliffajinActivity.class);
        idleUntil(() -> wallet.valeur3.getText().length() > 0);
        return wallet;
    }

    @Test
    public void offersTradeRasidForCupsWhileTheBalanceLasts() throws InterruptedException {
        signIn("u1", 0, 2);
        TakaliffajinActivity wallet = open();
        assertEquals("عرض متوسط-3 فناجين ", wallet.title2.getText().toString());
        assertEquals("2 نقطة رصيد ", wallet.valeur2.getText().toString());

        // 2 rasid and the daily bonus of 1 buy the offer of 3 cups for 2.
        wallet.offre2.performClick();
        // The static totals and the totals saved for u1 are both checked, so an update must reach
        // both.
        assertEquals(6, BaseActivity.totalcup);
        assertEquals(1, BaseActivity.totalrasid);
        assertArrayEquals(new int[]{6, 1}, savedTotals("u1"));

        // The second offer is refused: the insufficient-balance message shows and both totals stay
        // as they were after the first purchase.
        wallet.offre3.performClick();
        assertEquals("ليس لديك رصيد كافي", lastMessage());
        assertEquals(6, BaseActivity.totalcup);
        assertEquals(1, BaseActivity.totalrasid);
    }

    @Test
    public void aCompletedShareAddsACup() throws InterruptedException {
        signIn("u1", 0, 0);
        TakaliffajinActivity wallet = open();

        wallet.share.performClick();
        Intent chooser = shadowOf(wallet).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // Share targets set no result, so the chooser comes back cancelled after a share too.
        shadowOf(wallet).receiveResult(chooser, Activity.RESULT_CANCELED, null);
        // The cancelled chooser result still adds the cup and saves it, which matches the existing
        // comment above.
        assertEquals(4, BaseActivity.totalcup);
        assertArrayEquals(new int[]{4, 1}, savedTotals("u1"));
        assertEquals("تمت إضافة فنجان إلى رصيدك بنجاح", lastMessage());
    }
}
