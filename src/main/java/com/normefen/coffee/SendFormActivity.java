/*
 * Gathers a fortune-reading request: three photos picked from the gallery, a gender, work and
 * relationship status chosen from spinners, a name and a birth date, then checks them and starts
 * ChoixReaderActivity with every value as an Intent extra. Tapping an image view starts a gallery
 * pick whose request code (1, 2 or 3) tells onActivityResult which slot to fill. That slot gets a
 * rounded preview and a shrunken, JPEG-compressed base64 string. Spinner listeners and the date
 * picker write into the string fields that the send button checks, and each check that fails is
 * reported through showMessage.
 */
package com.normefen.coffee;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Base64;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.graphics.BitmapCompat;
import androidx.core.graphics.drawable.RoundedBitmapDrawable;
import androidx.core.graphics.drawable.RoundedBitmapDrawableFactory;

import com.bruce.pickerview.popwindow.DatePickerPopWin;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class SendFormActivity extends BaseActivity {

    /**
     * Starts validation and hands the collected values to the next screen; its listener reads only
     * the string fields below, not the widgets, except for the name box.
     */
    Button send;
    /**
     * Option lists for the three spinners, filled in onCreate; index 0 of each is a prompt entry
     * with id "0" that can never become a stored value.
     */
    List<Places> genderList;
    List<Places> travailList;
    List<Places> relationList;

    ProgressDialog progressDialog;

    EditText datenaissance;
    EditText nom;

    ImageView img1 ;
    ImageView img2 ;
    ImageView img3 ;
    /**
     * Request code checked in onRequestPermissionsResult; on a grant, a camera capture is started
     * with CAMERA_REQUEST as its request code.
     */
    private static final int MY_CAMERA_PERMISSION_CODE = 100;
    private static final int CAMERA_REQUEST = 1888;
    Spinner gender ;
    Spinner travail ;
    Spinner relation ;
    /**
     * Base64 text of the compressed JPEG for each photo slot; "" means no photo has been decoded
     * for that slot yet, which the send check treats as missing.
     */
    String image1Base64 = "";
    String image2Base64 = "";
    String image3Base64 = "";
    /**
     * Title of the chosen spinner entry, set only when a position above 0 is selected, so it stays
     * "" while the prompt is showing.
     */
    String genderValue = "";
    String travailValue = "";
    String relationValue = "";
    /**
     * Birth date as dd/MM/yyyy once the picker's result parses; the send check only tests it for
     * emptiness.
     */
    String datenaissances = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        View contentView = inflater.inflate(R.layout.activity_send_form, null, false);
        // The form is inflated without a parent and inserted at index 0 of the inherited content
        // container, so it sits before any views that container already holds.
        content.addView(contentView, 0);

        genderList = new ArrayList<>();
        travailList = new ArrayList<>();
        relationList = new ArrayList<>();

        img1 =  findViewById(R.id.img1);
        img2 =  findViewById(R.id.img2);
        img3 =  findViewById(R.id.img3);
        title.setText("قرائة البخت");

        gender = findViewById(R.id.gendre);
        travail = findViewById(R.id.travail);
        relation = findViewById(R.id.relation);

        send = findViewById(R.id.send);

        datenaissance = findViewById(R.id.datenaissance);
        nom = findViewById(R.id.nom);

        // Each image view uses a different request code (1, 2, 3) so the gallery result lands in
        // the matching image field and preview.
        img1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                startActivityForResult(intent, 1);
            }
        });
        img2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                startActivityForResult(intent, 2);
            }
        });
        img3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                startActivityForResult(intent, 3);
            }
        });

        datenaissance.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The picker is built anew on every tap, limited to the years 1940 to 2002 and
                // starting at 2002-01-01.
                new DatePickerPopWin.Builder(getApplicationContext(), new DatePickerPopWin.OnDatePickedListener() {
                    @Override
                    public void onDatePickCompleted(int year, int month, int day, String dateDesc) {

                        // Builds an unpadded date, then round-trips it through SimpleDateFormat to
                        // get zero-padded output: for example 1990, 5, 3 gives "1990-5-3", which
                        // parses as yyyy-MM-dd and is formatted as "03/05/1990".
                        datenaissances = year + "-" + month + "-" + day;

                        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
                        SimpleDateFormat simpleDateFormat1 = new SimpleDateFormat("dd/MM/yyyy");

                        // If parsing throws, datenaissances still holds the raw y-m-d string from
                        // the line above and the text box is left unchanged.
                        try {
                            Date myDate = simpleDateFormat.parse(datenaissances);
                            datenaissances = simpleDateFormat1.format(myDate);
                            datenaissance.setText(datenaissances);
                        } catch (ParseException e) {
                            e.printStackTrace();
                        }

                    }
                })
                        .textConfirm("CONFIRMER") //text of confirm button
                        .textCancel("Annuler") //text of cancel button
                        .btnTextSize(16) // button text size
                        .viewTextSize(35) // pick view text size
                        .colorCancel(Color.parseColor("#24548C")) //color of cancel button
                        .colorConfirm(Color.parseColor("#24548C"))//color of confirm button
                        .minYear(1940) //min year in loop
                        .maxYear(2002) // max year in loop
                        .showDayMonthYear(true) // shows like dd mm yyyy
                        .dateChose("2002-01-01") // date chose when init popwindow
                        .build()
                        .showPopWin(SendFormActivity.this);

            }
        });

        // For the real entries id and title are the same string, so the value taken with
        // getTitle() in the listeners is that text whichever of the two it returns.
        genderList.add(0, new Places("0","إختر الجنس"));
        genderList.add(1, new Places("ذكر","ذكر"));
        genderList.add(2, new Places("أنثى","أنثى"));

        travailList.add(0, new Places("0","إختر العمل"));
        travailList.add(1, new Places("أعمل","أعمل"));
        travailList.add(2, new Places("أدرس","أدرس"));
        travailList.add(3, new Places("أبحث عن عمل","أبحث عن عمل"));
        travailList.add(4, new Places("لا أهتم","لا أهتم"));

        relationList.add(0, new Places("0","إختر الحالة الإجتماعية"));
        relationList.add(1, new Places("لاعلاقة","لاعلاقة"));
        relationList.add(2, new Places("متزوج","متزوج"));
        relationList.add(3, new Places("مطلق","مطلق"));
        relationList.add(4, new Places("أرمل","أرمل"));
        relationList.add(5, new Places("توجد علاقة","توجد علاقة"));
        relationList.add(6, new Places("مخطوب","مخطوب"));
        relationList.add(7, new Places("حب من طرف واحد","حب من طرف واحد"));
        relationList.add(8, new Places("منفصل","منفصل"));

        send.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Checks run in a fixed order (photos, gender, work, status, name, date) and only
                // the first failing one shows a message. matches("") is a regex match against the
                // empty pattern, true only for an empty string, so a name of just spaces passes.
                if(image1Base64.matches("") || image2Base64.matches("") || image3Base64.matches("")){
                    showMessage("يجب إضافة ثلاث صور لفنجانك");
                }else if(genderValue.matches("")){
                    showMessage("يجب إختيار الجنس");
                }else if(travailValue.matches("")){
                    showMessage("يجب إختيار العمل");

                }else if (relationValue.matches("")){
                    showMessage("يجب إختيار الحالة الإجتماعية");
                }else if(nom.getText().toString().matches("")){
                    showMessage("يجب إضافة الإسم ");
                }else if(datenaissances.matches("")){
                    showMessage("يجب إضافة تاريخ الميلاد");
                }else{
                    // Three base64 images travel as extras along with the text values; the short
                    // keys i1, i2, i3, g, t and r are what the receiving activity must read.
                    Intent intent = new Intent(SendFormActivity.this, ChoixReaderActivity.class)
                            .putExtra("i1",image1Base64)
                            .putExtra("i2",image2Base64)
                            .putExtra("i3",image3Base64)
                            .putExtra("nom",nom.getText().toString())
                            .putExtra("datenaissances",datenaissances)
                            .putExtra("g",genderValue)
                            .putExtra("t",travailValue)
                            .putExtra("r",relationValue);
                    startActivity(intent);

                }


            }
        });

        // The prompt at position 0 is disabled in the dropdown and drawn grey, so once the user
        // picks a real entry they cannot reselect the prompt.
        ArrayAdapter<Places> genderAdapter = new ArrayAdapter<Places>(this.getApplicationContext(), R.layout.spinner_item, genderList) {

            @Override
            public boolean isEnabled(int position) {
                if (position == 0) {
                    return false;
                } else {
                    return true;
                }
            }

            @Override
            public View getDropDownView(int position, View convertView, ViewGroup parent) {
                View view = super.getDropDownView(position, convertView, parent);
                TextView tv = (TextView) view;
                if (position == 0) {
                    tv.setTextColor(Color.GRAY);
                } else {
                    tv.setTextColor(Color.BLACK);
                }
                return view;
            }
        };

        // The same layout is used for the closed spinner and its dropdown rows, and both
        // getDropDownView and the listener cast the row to TextView, so spinner_item must be a
        // TextView.
        genderAdapter.setDropDownViewResource(R.layout.spinner_item);
        gender.setAdapter(genderAdapter);

        // onItemSelected also fires for the initial position 0; the selected text is greyed first
        // and turned black only for a real choice, and genderValue is written only then.
        gender.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                Places place = (Places) parent.getItemAtPosition(position);
                ((TextView) gender.getSelectedView()).setTextColor(Color.GRAY);
                String itemValue = place.getTitle();

                if (position > 0) {
                    ((TextView) gender.getSelectedView()).setTextColor(Color.BLACK);
                    genderValue = itemValue ;
                }
            }

            @Override

            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        // Same pattern as the gender spinner: position 0 is a disabled grey prompt and the other
        // rows are black.
        ArrayAdapter<Places> travailAdapter = new ArrayAdapter<Places>(this.getApplicationContext(), R.layout.spinner_item, travailList) {

            @Override
            public boolean isEnabled(int position) {
                if (position == 0) {
                    return false;
                } else {
                    return true;
                }
            }

            @Override
            public View getDropDownView(int position, View convertView, ViewGroup parent) {
                View view = super.getDropDownView(position, convertView, parent);
                TextView tv = (TextView) view;
                if (position == 0) {
                    tv.setTextColor(Color.GRAY);
                } else {
                    tv.setTextColor(Color.BLACK);
                }
                return view;
            }
        };

        travailAdapter.setDropDownViewResource(R.layout.spinner_item);
        travail.setAdapter(travailAdapter);

        // Stores the chosen work title in travailValue only for positions above 0, with the same
        // grey-then-black colouring of the shown row.
        travail.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                Places place = (Places) parent.getItemAtPosition(position);
                ((TextView) travail.getSelectedView()).setTextColor(Color.GRAY);
                String itemValue = place.getTitle();

                if (position > 0) {
                    ((TextView) travail.getSelectedView()).setTextColor(Color.BLACK);
                    travailValue = itemValue ;
                }
            }

            @Override

            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        // Same disabled-prompt adapter as the other two spinners, over the nine relationship
        // entries.
        ArrayAdapter<Places> relationAdapter = new ArrayAdapter<Places>(this.getApplicationContext(), R.layout.spinner_item, relationList) {

            @Override
            public boolean isEnabled(int position) {
                if (position == 0) {
                    return false;
                } else {
                    return true;
                }
            }

            @Override
            public View getDropDownView(int position, View convertView, ViewGroup parent) {
                View view = super.getDropDownView(position, convertView, parent);
                TextView tv = (TextView) view;
                if (position == 0) {
                    tv.setTextColor(Color.GRAY);
                } else {
                    tv.setTextColor(Color.BLACK);
                }
                return view;
            }
        };

        relationAdapter.setDropDownViewResource(R.layout.spinner_item);
        relation.setAdapter(relationAdapter);

        // Stores the chosen status title in relationValue only for positions above 0; the prompt
        // leaves it unchanged.
        relation.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                Places place = (Places) parent.getItemAtPosition(position);
                ((TextView) relation.getSelectedView()).setTextColor(Color.GRAY);
                String itemValue = place.getTitle();

                if (position > 0) {
                    ((TextView) relation.getSelectedView()).setTextColor(Color.BLACK);
                    relationValue= itemValue ;
                }
            }

            @Override

            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

    }


    /**
     * Only MY_CAMERA_PERMISSION_CODE is handled, and only the first grant result is examined; on a
     * grant a camera capture is started, otherwise the denial is just logged.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == MY_CAMERA_PERMISSION_CODE) {
            if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                Log.i("", "onRequestPermissionsResult: Granted");
                Intent cameraIntent = new Intent(android.provider.MediaStore.ACTION_IMAGE_CAPTURE);
                startActivityForResult(cameraIntent, CAMERA_REQUEST);
            } else {
                Log.i("", "onRequestPermissionsResult: Denied");
            }
        }

    }


    /**
     * Each branch runs only for its own request code with RESULT_OK, so a cancelled pick leaves
     * that slot's image and base64 text as they were.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent imageReturnedIntent) {
        super.onActivityResult(requestCode, resultCode, imageReturnedIntent);
        Bitmap photo;
        if (requestCode == 1 && resultCode==RESULT_OK ) {
            try {
                final Uri imageUri = imageReturnedIntent.getData();
                // Only IOException is caught here. In that case the slot's base64 string
                // keeps its earlier value, or "" if none was set.
                final InputStream imageStream = getApplicationContext().getContentResolver().openInputStream(imageUri);
                // The stream is closed right after decoding; the full-size bitmap is then reused
                // for both the preview and the upload copy.
                photo = BitmapFactory.decodeStream(imageStream);
                imageStream.close();
                // The preview is a square whose sides both equal the view's current height, so the
                // view must already be laid out with a non-zero height when the result arrives.
                RoundedBitmapDrawable imageDrawable = RoundedBitmapDrawableFactory.create(getResources(),
                        Bitmap.createScaledBitmap(photo, img1.getHeight(), img1.getHeight(), false));
                imageDrawable.setCornerRadius(10.0f);
                Log.i("fddf1", "onActivityResult: "+ BitmapCompat.getAllocationByteCount(photo));
                img1.setImageDrawable(imageDrawable);
                // The preview is built from the full decode, but the string that is sent comes
                // from this reduced copy, passed 240000 as its size limit.
                Bitmap reducedBmp = ImageResizer.reduceBitmapSize(photo,240000);
                ByteArrayOutputStream byteArrayBitmapStream = new ByteArrayOutputStream();
                // Quality 50 trades image detail for a shorter base64 string in the Intent extras.
                reducedBmp.compress(Bitmap.CompressFormat.JPEG, 50, byteArrayBitmapStream);
                // Base64.DEFAULT breaks the output into lines with newline characters, so the
                // receiver gets wrapped base64 text.
                image1Base64= Base64.encodeToString(byteArrayBitmapStream.toByteArray(), Base64.DEFAULT);
            } catch (IOException e) {
                e.printStackTrace();
                Log.i("dfdf", "onActivityResult: "+e.getMessage());
            }
        }
        // Same steps as slot 1, filling img2 and image2Base64, with the preview sized from img2's
        // height.
        if (requestCode == 2 && resultCode==RESULT_OK ) {
            try {
                final Uri imageUri = imageReturnedIntent.getData();
                final InputStream imageStream = getApplicationContext().getContentResolver().openInputStream(imageUri);
                photo = BitmapFactory.decodeStream(imageStream);
                imageStream.close();
                RoundedBitmapDrawable imageDrawable = RoundedBitmapDrawableFactory.create(getResources(),
                        Bitmap.createScaledBitmap(photo, img2.getHeight(), img2.getHeight(), false));
                imageDrawable.setCornerRadius(10.0f);
                Log.i("fddf1", "onActivityResult: "+ BitmapCompat.getAllocationByteCount(photo));
                img2.setImageDrawable(imageDrawable);
                Bitmap reducedBmp = ImageResizer.reduceBitmapSize(photo,240000);
                ByteArrayOutputStream byteArrayBitmapStream = new ByteArrayOutputStream();
                reducedBmp.compress(Bitmap.CompressFormat.JPEG, 50, byteArrayBitmapStream);
                image2Base64= Base64.encodeToString(byteArrayBitmapStream.toByteArray(), Base64.DEFAULT);
            } catch (IOException e) {
                e.printStackTrace();
                Log.i("dfdf", "onActivityResult: "+e.getMessage());
            }
        }
        // Same steps as slot 1 for img3 and image3Base64, except the preview square is sized from
        // img1's height.
        if (requestCode == 3 && resultCode==RESULT_OK ) {
            try {
                final Uri imageUri = imageReturnedIntent.getData();
                final InputStream imageStream = getApplicationContext().getContentResolver().openInputStream(imageUri);
                photo = BitmapFactory.decodeStream(imageStream);
                imageStream.close();
                RoundedBitmapDrawable imageDrawable = RoundedBitmapDrawableFactory.create(getResources(),
                        Bitmap.createScaledBitmap(photo, img1.getHeight(), img1.getHeight(), false));
                imageDrawable.setCornerRadius(10.0f);
                Log.i("fddf1", "onActivityResult: "+ BitmapCompat.getAllocationByteCount(photo));
                img3.setImageDrawable(imageDrawable);
                Bitmap reducedBmp = ImageResizer.reduceBitmapSize(photo,240000);
                ByteArrayOutputStream byteArrayBitmapStream = new ByteArrayOutputStream();
                reducedBmp.compress(Bitmap.CompressFormat.JPEG, 50, byteArrayBitmapStream);
                image3Base64= Base64.encodeToString(byteArrayBitmapStream.toByteArray(), Base64.DEFAULT);
            } catch (IOException e) {
                e.printStackTrace();
                Log.i("dfdf", "onActivityResult: "+e.getMessage());
            }
        }
    }


    /**
     * Overrides the inherited showMessage. Each call builds and shows a new cancelable dialog
     * whose single OK button dismisses it, so several quick calls stack several dialogs.
     */
    @Override
    public void showMessage(String message) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(message);
        builder.setCancelable(true);

        builder.setPositiveButton(
                getResources().getString(R.string.ok),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                    }
                });

        AlertDialog alertDialog = builder.create();
        alertDialog.show();
    }
}
