/*
 * These tests check that DetailActivity puts each intent extra in its own view and decodes the
 * "img" extra into a bitmap. A reading of "@" must be replaced by a waiting text.
 */
package com.normefen.coffee;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

public class DetailActivityTest extends AppTest {
    /**
     * This is a Base64 image, and its decoded bitmap must be 16 pixels wide.
     */
    private static final String CUP = "iVBORw0KGgoAAAANSUhEUgAAABAAAAAQCAIAAACQkWg2AAAAFklEQVR42mPozUsmCTGMahjVMHw1AAA8eF4Q9ML26gAAAABJRU5ErkJggg==";

    private DetailActivity open(String reading) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DetailActivity.class)
                .putExtra("nom", "سلمى").putExtra("gender", "أنثى").putExtra("travail", "أعمل")
                .putExtra("relation", "متزوج").putExtra("datenaissance", "07/03/1990")
                .putExtra("reading", reading).putExtra("img", CUP);
        // setup() runs the activity through creation and resume, so its views are filled before
        // the checks.
        return Robolectric.buildActivity(DetailActivity.class, intent).setup().get();
    }

    @Test
    public void showsEachFieldInItsOwnView() {
        DetailActivity detail = open("فنجانك يبشر بالخير");

        assertEquals("سلمى", detail.nom.getText().toString());
        assertEquals("أنثى", detail.gender.getText().toString());
        assertEquals("أعمل", detail.travail.getText().toString());
        assertEquals("متزوج", detail.relation.getText().toString());
        assertEquals("07/03/1990", detail.datenaissance.getText().toString());
        assertEquals("فنجانك يبشر بالخير", detail.reading.getText().toString());
        assertEquals(16, ((BitmapDrawable) detail.img.getDrawable()).getBitmap().getWidth());
    }

    @Test
    public void anUnreadCupShowsTheWaitingText() {
        // "@" marks a cup not yet read, and the screen must show the waiting text in its place
        // instead.
        assertTrue(open("@").reading.getText().toString().startsWith("الأخت قارئة الفنجان مشغولة الآن"));
    }
}
