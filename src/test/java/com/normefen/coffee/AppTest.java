package com.normefen.coffee;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.database.Cursor;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import org.junit.Before;
import org.junit.rules.ExternalResource;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.IOException;
import java.time.Duration;
import java.util.List;
import java.util.function.BooleanSupplier;

import fanajin.ApiServer;

/** What the tests share: a fresh session, a signed-in user, and the dialogs that the screens show. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

    @Before
    public void signOut() {
        BaseActivity.iduser = null;
        BaseActivity.connected = false;
        BaseActivity.totalcup = 0;
        BaseActivity.totalrasid = 0;
    }

    /** Leaves what a sign-in leaves: iduser, connected, the user's row and the totals loaded from it. */
    static void signIn(String code, int cups, int rasid) {
        new DbManager(RuntimeEnvironment.getApplication()).getWritableDatabase().execSQL(
                "insert into users (code, totalcup, totalrasid, ismembergold, ismemberplatinuim) values (?, ?, ?, 1, 0)",
                new Object[]{code, cups, rasid});
        BaseActivity.iduser = code;
        BaseActivity.connected = true;
        BaseActivity.totalcup = cups;
        BaseActivity.totalrasid = rasid;
    }

    /** For one test, the API stand-in on a free port, with the app's "api_url" setting pointing at it. */
    static class ApiStandIn extends ExternalResource {
        ApiServer server;

        @Override
        protected void before() throws IOException {
            server = new ApiServer(0);
            RuntimeEnvironment.getApplication().getSharedPreferences("settings", Context.MODE_PRIVATE)
                    .edit().putString("api_url", server.url()).commit();
        }

        @Override
        protected void after() {
            server.stop();
        }
    }

    /** The cups and the rasid saved in the user's row. */
    static int[] savedTotals(String code) {
        Cursor cursor = new DbManager(RuntimeEnvironment.getApplication()).getReadableDatabase()
                .rawQuery("select totalcup, totalrasid from users where code=?", new String[]{code});
        cursor.moveToFirst();
        int[] totals = {cursor.getInt(0), cursor.getInt(1)};
        cursor.close();
        return totals;
    }

    /** Runs the main looper until the condition holds, while a request is under way. */
    static void idleUntil(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 400 && !condition.getAsBoolean(); i++) {
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(25));
            Thread.sleep(25);
        }
        assertTrue(condition.getAsBoolean());
    }

    /** The message of the latest message dialog shown, or null. */
    static String lastMessage() {
        List<Dialog> dialogs = ShadowDialog.getShownDialogs();
        for (int i = dialogs.size() - 1; i >= 0; i--) {
            if (dialogs.get(i) instanceof AlertDialog) {
                return ((TextView) dialogs.get(i).findViewById(android.R.id.message)).getText().toString();
            }
        }
        return null;
    }
}
