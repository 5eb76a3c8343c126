package com.normefen.coffee;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import org.junit.Rule;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.Map;

public class ChoixReaderActivityTest extends AppTest {
    @Rule
    public final ApiStandIn api = new ApiStandIn();

    /** The reader choice with the readers loaded, as the form opens it. */
    private ChoixReaderActivity open(String nom) throws InterruptedException {
        // The three image extras are short Base64 strings, and the other extras repeat the form's
        // fields under the keys the form uses.
        Intent reading = new Intent(RuntimeEnvironment.getApplication(), ChoixReaderActivity.class)
                .putExtra("i1", "aW1nMQ==").putExtra("i2", "aW1nMg==").putExtra("i3", "aW1nMw==")
                .putExtra("nom", nom).putExtra("datenaissances", "07/03/1990")
                .putExtra("g", "أنثى").putExtra("t", "أعمل").putExtra("r", "متزوج");
        ChoixReaderActivity screen = Robolectric.buildActivity(ChoixReaderActivity.class, reading).setup().get();
        // The third reader's name is filled only once the readers request has answered.
        idleUntil(() -> screen.nomreader3.getText().length() > 0);
        return screen;
    }

    @Test
    public void signedInUserSendsAReadingAndPaysTheReader() throws InterruptedException {
        signIn("u1", 10, 0);
        ChoixReaderActivity screen = open("سلمى");
        assertEquals("الأخت ليلى", screen.nomreader2.getText().toString());
        assertEquals("3 فناجين", screen.nombrefenjen2.getText().toString());
        assertEquals(16, screen.imagereader2.getDrawable().getIntrinsicWidth());

        screen.reader2.setChecked(true);
        screen.send.performClick();
        idleUntil(() -> "تمت إضافة قرائتكم بنجاح".equals(lastMessage()));

        Map<String, String> sent = api.server.readings().get(0);
        assertEquals("u1", sent.get("code"));
        assertEquals("2", sent.get("reader"));
        assertEquals("سلمى", sent.get("nom"));
        assertEquals("متزوج", sent.get("relation"));
        assertEquals("1", sent.get("ismembergold"));
        // The reading is posted as "@", which DetailActivity shows as the waiting text.
        assertEquals("@", sent.get("reading"));
        // 10 cups and the daily bonus of 3, less the reader's 3.
        assertEquals(10, BaseActivity.totalcup);
        // Once the reading succeeds, the row is saved with 10 cups and the bonus rasid, 0+1.
        assertArrayEquals(new int[]{10, 1}, savedTotals("u1"));
    }

    @Test
    public void tooFewCupsSendNothing() throws InterruptedException {
        signIn("u1", 0, 0);
        ChoixReaderActivity screen = open("سلمى");

        // Reader 2 (3 cups) would do, reader 3 (5 cups) is too dear: the last box ticked is the one picked.
        screen.reader2.setChecked(true);
        screen.reader3.setChecked(true);
        // Ticking reader3 unticks reader2, so only one reader is ever picked.
        assertTrue(screen.reader3.isChecked());
        assertFalse(screen.reader2.isChecked());
        screen.send.performClick();
        assertEquals("ليس لديك رصيد كافي من الفناجين", lastMessage());
        Thread.sleep(200);
        assertTrue(api.server.readings().isEmpty());
        // 0 cups plus the bonus of 3 leaves 3, and nothing is taken.
        assertEquals(3, BaseActivity.totalcup);
    }

    @Test
    public void aRefusedReadingShowsTheErrorAndCostsNothing() throws InterruptedException {
        signIn("u1", 10, 0);
        ChoixReaderActivity screen = open("");

        screen.reader1.setChecked(true);
        screen.send.performClick();
        idleUntil(() -> "لقد حصل خطأ أثناء تلبية طلبك الرجاء إعادة الطلب لاحقا".equals(lastMessage()));
        assertTrue(api.server.readings().isEmpty());
        // No charge is made: 10+3 cups stay, and the row still holds the signed-in 10 and 0, since
        // a refusal saves nothing.
        assertEquals(13, BaseActivity.totalcup);
        assertArrayEquals(new int[]{10, 0}, savedTotals("u1"));
    }

    @Test
    public void withoutSignInTheScreenAsksToSignInFirst() throws InterruptedException {
        open("سلمى");
        assertEquals("يجب تسجيل الدخول إلى حسابك أولا لضمان حفظ قرائتك", lastMessage());
    }
}
