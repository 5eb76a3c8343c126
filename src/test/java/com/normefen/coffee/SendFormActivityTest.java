/*
 * These tests check the reading form. Photos are fed in by answering the pick intent with PNGs
 * registered under content URIs. Each click on send must show the first unmet requirement, in a
 * fixed order: three photos, gender, work, status, name, then birth date. With all of them set,
 * the form starts ChoixReaderActivity with the fields as extras and the photos as Base64 images,
 * shrunk when large. The tests also check that the camera capture starts only when the camera
 * permission is granted.
 */
package com.normefen.coffee;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.Base64;
import android.widget.EditText;
import android.widget.Spinner;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

public class SendFormActivityTest extends AppTest {

    /**
     * This makes a PNG of the given size, serves it at a URI, clicks the image view, and answers
     * the pick intent with that URI.
     */
    private void pickPhoto(SendFormActivity form, int image, int width, int height) {
        Bitmap photo = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        photo.compress(Bitmap.CompressFormat.PNG, 100, png);
        // The URI ends with the view's id, so each of the three photos has its own URI.
        Uri uri = Uri.parse("content://media/external/images/media/" + image);
        // The supplier gives a new stream on each open, so the form can read the same photo more
        // than once.
        shadowOf(form.getContentResolver()).registerInputStreamSupplier(uri, () -> new ByteArrayInputStream(png.toByteArray()));

        // The view's id is also the id of the image view to click.
        form.findViewById(image).performClick();
        Intent pick = shadowOf(form).getNextStartedActivity();
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        shadowOf(form).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(uri));
    }

    private String sendAndGetMessage(SendFormActivity form) {
        form.send.performClick();
        return lastMessage();
    }

    private void choose(Spinner spinner, int position) {
        // The selection is reported through a callback posted to the main looper, so idling lets
        // the form see it.
        spinner.setSelection(position);
        shadowOf(getMainLooper()).idle();
    }

    @Test
    public void formChecksEachFieldInOrderThenOpensTheReaderChoice() {
        SendFormActivity form = Robolectric.setupActivity(SendFormActivity.class);
        // Work posted during setup runs before the first send.
        shadowOf(getMainLooper()).idle();

        assertEquals("يجب إضافة ثلاث صور لفنجانك", sendAndGetMessage(form));
        pickPhoto(form, R.id.img1, 800, 600);
        pickPhoto(form, R.id.img2, 40, 30);
        // Two photos out of three still fail the first check.
        assertEquals("يجب إضافة ثلاث صور لفنجانك", sendAndGetMessage(form));
        pickPhoto(form, R.id.img3, 40, 30);
        assertEquals("يجب إختيار الجنس", sendAndGetMessage(form));
        // The positions chosen give the values later sent as g, t and r.
        choose(form.gender, 2);
        assertEquals("يجب إختيار العمل", sendAndGetMessage(form));
        choose(form.travail, 1);
        assertEquals("يجب إختيار الحالة الإجتماعية", sendAndGetMessage(form));
        choose(form.relation, 2);
        // The expected message ends with a space, as the form shows it.
        assertEquals("يجب إضافة الإسم ", sendAndGetMessage(form));
        ((EditText) form.findViewById(R.id.nom)).setText("سلمى");
        assertEquals("يجب إضافة تاريخ الميلاد", sendAndGetMessage(form));

        form.datenaissance.performClick();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // Confirming leaves the picker's preset date, which the form shows as day/month/year.
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(getMainLooper()).idle();
        assertEquals("01/01/2002", form.datenaissance.getText().toString());

        form.send.performClick();
        Intent next = shadowOf(form).getNextStartedActivity();
        assertEquals(ChoixReaderActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("سلمى", next.getStringExtra("nom"));
        assertEquals("01/01/2002", next.getStringExtra("datenaissances"));
        assertEquals("أنثى", next.getStringExtra("g"));
        assertEquals("أعمل", next.getStringExtra("t"));
        assertEquals("متزوج", next.getStringExtra("r"));
        // The large photo is sent reduced to at most 240000 pixels, its shape kept.
        byte[] jpeg = Base64.decode(next.getStringExtra("i1"), Base64.DEFAULT);
        Bitmap sent = BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length);
        // 800×600 is 480000 pixels, so the ratio is √2 ≈ 1.414, giving about 565×424 = 239560,
        // which is at most 240000.
        assertTrue(sent.getWidth() * sent.getHeight() <= 240000);
        assertEquals(4.0 / 3, (double) sent.getWidth() / sent.getHeight(), 0.01);
        // A 40×30 photo is already under the limit, so it is sent at its own width.
        assertEquals(40, BitmapFactory.decodeByteArray(Base64.decode(next.getStringExtra("i2"), 0), 0,
                Base64.decode(next.getStringExtra("i2"), 0).length).getWidth());
    }

    @Test
    public void grantedCameraPermissionStartsTheCapture() {
        SendFormActivity form = Robolectric.setupActivity(SendFormActivity.class);

        // Request code 100 is the camera permission's request; a denial starts nothing.
        form.onRequestPermissionsResult(100, new String[]{Manifest.permission.CAMERA}, new int[]{PackageManager.PERMISSION_DENIED});
        assertNull(shadowOf(form).getNextStartedActivity());
        form.onRequestPermissionsResult(100, new String[]{Manifest.permission.CAMERA}, new int[]{PackageManager.PERMISSION_GRANTED});
        // A grant must start the capture intent.
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, shadowOf(form).getNextStartedActivity().getAction());
    }
}
