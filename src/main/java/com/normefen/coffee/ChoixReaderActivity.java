/*
 * Lets the user pick one of three coffee-cup readers and submit a reading request for them.
 * onCreate copies the profile and up to three Base64 images from the Intent extras, loads
 * membership flags from the local database when connected, and calls getData, which fills each
 * reader's name, text, cup price and picture from the API. The three checkboxes set readerNumber
 * and reader. The send button compares the inherited totalcup balance with the chosen reader's
 * price before send posts the request. On a successful post, send deducts the price and refreshes
 * the score. The price fields stay 0 until getData's response arrives, so a tap before then passes
 * the balance check whenever totalcup is not negative.
 */
package com.normefen.coffee;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.util.Base64;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonArrayRequest;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;

public class ChoixReaderActivity extends BaseActivity {
    /**
     * The three checkboxes act as one radio group: each listener clears the other two when its own
     * box becomes checked, so at most one stays checked.
     */
    CheckBox reader1,reader2,reader3;
    TextView nomreader1,textreader1,nombrefenjen1;
    ImageView imagereader1;
    TextView nomreader2,textreader2,nombrefenjen2;
    ImageView imagereader2;
    TextView nomreader3,textreader3,nombrefenjen3;
    ImageView imagereader3;
    Button send;
    /**
     * Sent as the "reader" POST parameter; it keeps this label text until a checkbox is checked,
     * which replaces it with "1", "2" or "3".
     */
    String reader="قارئة الفنجان";
    String nom,datenaissances,gender,travail,relation,img1,img2,img3;
    /**
     * Filled by getMembership from the local users table; both stay 0 when the user is not
     * connected, no row matches or the query fails, and they are posted as "0"/"1"-style strings.
     */
    int membergold,memberplatinum;
    /**
     * Defaults to 1, so with no box checked the balance check uses reader 1's price.
     */
    int readerNumber=1;
    /**
     * Shared by getData and send: each call replaces it with a new dialog, and each response
     * dismisses whichever dialog the field holds at that moment.
     */
    ProgressDialog progressDialog;
    String type="قرائة فنجان";
    String n1,n2,n3;
    /**
     * Prices in cups parsed from n1..n3 by getData and read by the send button's balance check and
     * by send's deduction.
     */
    int nmbrfanajin1,nmbrfanajin2,nmbrfanajin3;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LayoutInflater inflater = (LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        final View contentEventView = inflater.inflate(R.layout.activity_choix_reader, null, false);
        // Index 0 places this screen's layout first inside the inherited content container.
        content.addView(contentEventView, 0);
        reader1=findViewById(R.id.reader1);
        reader2=findViewById(R.id.reader2);
        reader3=findViewById(R.id.reader3);
        nomreader1=findViewById(R.id.nomreader1);
        textreader1=findViewById(R.id.textreader1);
        nombrefenjen1=findViewById(R.id.nombrefenjen1);
        imagereader1=findViewById(R.id.imagereader1);
        nomreader2=findViewById(R.id.nomreader2);
        textreader2=findViewById(R.id.textreader2);
        nombrefenjen2=findViewById(R.id.nombrefenjen2);
        imagereader2=findViewById(R.id.imagereader2);
        nomreader3=findViewById(R.id.nomreader3);
        textreader3=findViewById(R.id.textreader3);
        nombrefenjen3=findViewById(R.id.nombrefenjen3);
        imagereader3=findViewById(R.id.imagereader3);
        send=findViewById(R.id.send);
        title.setText("قراءة البخت");
        Intent intent=getIntent();
        // Extras are stored unchanged and later posted as-is by getParams; an absent extra leaves
        // the field null.
        nom=intent.getStringExtra("nom");
        datenaissances=intent.getStringExtra("datenaissances");
        gender=intent.getStringExtra("g");
        travail=intent.getStringExtra("t");
        relation=intent.getStringExtra("r");
        img1=intent.getStringExtra("i1");
        img2=intent.getStringExtra("i2");
        img3=intent.getStringExtra("i3");

        reader1.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Unchecking does nothing here; checking clears the other two boxes, whose
                // listeners then receive false and return without changing reader or readerNumber.
                if (reader1.isChecked()){
                    reader2.setChecked(false);
                    reader3.setChecked(false);
                    reader="1";
                    readerNumber=1;
                }
            }
        });

        reader2.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (!isChecked) return;
                reader1.setChecked(false);
                reader3.setChecked(false);
                reader="2";
                readerNumber=2;
            }
        });

        reader3.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (!isChecked) return;
                reader1.setChecked(false);
                reader2.setChecked(false);
                reader="3";
                readerNumber=3;
            }
        });

        // A user who is not logged in gets a dialog whose OK button leaves for HomeActivity, and
        // the membership lookup is skipped, but getData still runs below.
        if (!connected){
            showDialog("يجب تسجيل الدخول إلى حسابك أولا لضمان حفظ قرائتك");
        }else {
            getMembership(iduser);
        }
        send.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Example: readerNumber 2, totalcup 3, nmbrfanajin2 5 gives 3 < 5, so the shortage
                // dialog appears; with totalcup 5 the values are equal and send() runs.
                if (readerNumber==1 && totalcup<nmbrfanajin1){
                    showDialog("ليس لديك رصيد كافي من الفناجين");
                }else if (readerNumber==2 && totalcup<nmbrfanajin2){
                    showDialog("ليس لديك رصيد كافي من الفناجين");
                }else if (readerNumber==3 && totalcup<nmbrfanajin3){
                    showDialog("ليس لديك رصيد كافي من الفناجين");
                }else {
                    send();
                }
            }
        });

        getData();

    }

    void send() {
        // A new request queue is created on each call rather than reused.
        RequestQueue requestQueue = Volley.newRequestQueue(getApplicationContext());
        // The endpoint is the "api_url" value from the "settings" preferences, or the built-in
        // default, with "?action=insert" appended.
        StringRequest request = new StringRequest(Request.Method.POST, getSharedPreferences("settings", MODE_PRIVATE).getString("api_url", "https://backend.example/ApiFanajin/Api.php") + "?action=insert",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Log.i("response", "onResponse: "+response);
                        progressDialog.dismiss();
                        JSONArray jsonArray= null;
                        try {
                            // A body that is not a JSON array leaves jsonArray null, which leads
                            // to the generic error dialog below.
                            jsonArray = new JSONArray(response);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        if (jsonArray == null){
                            showDialog(getResources().getString(R.string.error));
                            return;
                        }

                        try {
                            // matches() tests the whole string against the pattern, so only a
                            // "success" value of exactly "1" counts as success; a missing key or
                            // empty array throws JSONException and shows the error dialog.
                            if (jsonArray.getJSONObject(0).getString("success").matches("1")){
                                if (readerNumber==1){
                                    // The balance is lowered locally first, so updateScore sees
                                    // the new value. updateScore also needs a non-null iduser,
                                    // while getScore runs whenever connected is true.
                                    totalcup=totalcup-nmbrfanajin1;
                                    if (iduser!=null && connected){
                                        updateScore(iduser);
                                    }
                                    if (connected){
                                        getScore(iduser);
                                    }
                                }
                                if (readerNumber==2){
                                    totalcup=totalcup-nmbrfanajin2;
                                    if (iduser!=null && connected){
                                        updateScore(iduser);
                                    }
                                    if (connected){
                                        getScore(iduser);
                                    }
                                }
                                if (readerNumber==3){
                                    totalcup=totalcup-nmbrfanajin3;
                                    if (iduser!=null && connected){
                                        updateScore(iduser);
                                    }
                                    if (connected){
                                        getScore(iduser);
                                    }
                                }
                                // The success message, like every dialog from showDialog, returns
                                // to HomeActivity when OK is pressed.
                                showDialog("تمت إضافة قرائتكم بنجاح");
                            }else {
                                showDialog("لقد حصل خطأ أثناء تلبية طلبك الرجاء إعادة الطلب لاحقا");
                            }
                        } catch (JSONException e) {
                            showDialog(getResources().getString(R.string.error));
                        }

                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                progressDialog.dismiss();
                Log.i("cxxc", "onErrorResponse: "+error.getMessage());
                showDialog(getResources().getString(R.string.error));
            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> headers = new HashMap<>();
                // The form content type is set both as a header and through getBodyContentType.
                headers.put("Content-Type", "application/x-www-form-urlencoded;");
                return headers;
            }
            @Override
            public Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<>();

                // Locale.US keeps the day-month-year digits in Western form whatever the device
                // language is.
                DateFormat dateFormat = new SimpleDateFormat("dd-MM-yyyy", Locale.US);
                Date date = new Date();
                String currentdate = dateFormat.format(date);
                // the POST parameters:
                params.put("code",iduser);
                params.put("nom",nom);
                params.put("type",type);
                params.put("datenaissance",datenaissances);
                params.put("gender",gender);
                params.put("relation",relation);
                params.put("studies",travail);
                params.put("ismembergold", String.valueOf(membergold));
                params.put("isplatinium", String.valueOf(memberplatinum));
                // A new request is posted as unread with "@" as its reading; DetailActivity shows
                // a waiting message instead of the text when the reading equals "@".
                params.put("isreaded","0");
                params.put("datereading",currentdate);
                params.put("reading","@");
                params.put("img1",img1);
                params.put("img2",img2);
                params.put("img3",img3);
                // Either "1" to "3" from a checkbox or the initial label text if no box was ever
                // checked.
                params.put("reader",reader);
                Log.i("fdfd", "getParams: "+params.toString());
                return params;
            }

            @Override
            public String getBodyContentType() {
                return "application/x-www-form-urlencoded;";
            }
        };
        // 50-second timeout, zero retries, backoff multiplier 1: a timeout goes straight to the
        // error listener instead of posting the insert again.
        request.setRetryPolicy(new DefaultRetryPolicy(50000, 0, 1));
        requestQueue.add(request);
        // Volley delivers responses on the main thread, which this method is still running on, so
        // the dialog exists before either listener can dismiss it.
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage(getResources().getString(R.string.loading));
        progressDialog.setCancelable(false);
        progressDialog.show();
    }

    /**
     * The dialog cannot be cancelled, and its only button always starts HomeActivity. Errors,
     * success and the login warning therefore all end on the home screen.
     */
    public void showDialog(String message) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(message);
        builder.setCancelable(false);
        builder.setPositiveButton(getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                Intent intent=new Intent(ChoixReaderActivity.this,HomeActivity.class);
                startActivity(intent);
            }
        });

        AlertDialog alertDialog = builder.create();
        alertDialog.show();
    }

    public void getMembership(String code) {
        try {
            DbManager mdb = new DbManager(getApplicationContext());
            SQLiteDatabase db = mdb.getReadableDatabase();
            // Looks up the row whose code equals the given user code; only the first matching row
            // is read.
            Cursor cursor = db.query("users", null, "code=?", new String[]{code}, null, null, null);
            if (cursor.getCount()>0){
                cursor.moveToFirst();
                membergold=cursor.getInt(cursor.getColumnIndex("ismembergold"));
                memberplatinum=cursor.getInt(cursor.getColumnIndex("ismemberplatinuim"));
            }
            cursor.close();
            mdb.close();
        } catch (SQLiteException e) {
        }
    }

    void getData() {
        RequestQueue requestQueue = Volley.newRequestQueue(this);
        JsonArrayRequest request = new JsonArrayRequest(Request.Method.GET,
                getSharedPreferences("settings", MODE_PRIVATE).getString("api_url", "https://backend.example/ApiFanajin/Api.php") + "?action=readers", null,
                new Response.Listener<JSONArray>() {
                    @Override
                    public void onResponse(JSONArray response) {
                        Log.i("fgfg", "onResponse: "+response.toString());
                        progressDialog.dismiss();
                        // An empty array leaves the labels, prices and images unchanged, so every
                        // price stays 0.
                        if (response.length()>0){
                            try {
                                nomreader1.setText(response.getJSONObject(0).getString("nomreader1"));
                                nomreader2.setText(response.getJSONObject(0).getString("nomreader2"));
                                nomreader3.setText(response.getJSONObject(0).getString("nomreader3"));
                                textreader1.setText(response.getJSONObject(0).getString("textreader1"));
                                textreader2.setText(response.getJSONObject(0).getString("textreader2"));
                                textreader3.setText(response.getJSONObject(0).getString("textreader3"));
                                n1=response.getJSONObject(0).getString("nombrefenjen1");
                                n2=response.getJSONObject(0).getString("nombrefenjen2");
                                n3=response.getJSONObject(0).getString("nombrefenjen3");
                                // These parsed prices drive both the balance check and the
                                // deduction in send; the raw strings n1..n3 are used only for the
                                // labels.
                                nmbrfanajin1=Integer.parseInt(n1);
                                nmbrfanajin2=Integer.parseInt(n2);
                                nmbrfanajin3=Integer.parseInt(n3);
                                // For example, n1 "3" becomes "3" followed by a space and the cups
                                // word.
                                String f1=n1+" فناجين";
                                String f2=n2+" فناجين";
                                String f3=n3+" فناجين";
                                nombrefenjen1.setText(f1);
                                nombrefenjen2.setText(f2);
                                nombrefenjen3.setText(f3);
                                // The Base64 text is decoded to bytes and then to a bitmap; if the
                                // bytes are not a decodable image, BitmapFactory returns null and
                                // the ImageView shows nothing.
                                byte[] bytes = Base64.decode(response.getJSONObject(0).getString("imagereader1"), Base64.DEFAULT);
                                Bitmap bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
                                imagereader1.setImageBitmap(bitmap);
                                byte[] bytes1 = Base64.decode(response.getJSONObject(0).getString("imagereader2"), Base64.DEFAULT);
                                Bitmap bitmap1 = BitmapFactory.decodeByteArray(bytes1, 0, bytes1.length);
                                imagereader2.setImageBitmap(bitmap1);
                                byte[] bytes2 = Base64.decode(response.getJSONObject(0).getString("imagereader3"), Base64.DEFAULT);
                                Bitmap bitmap2 = BitmapFactory.decodeByteArray(bytes2, 0, bytes2.length);
                                imagereader3.setImageBitmap(bitmap2);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }

                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                progressDialog.dismiss();
                showDialog(getResources().getString(R.string.error));
            }
        }) {
            @Override
            protected Response<JSONArray> parseNetworkResponse(NetworkResponse response) {
                return super.parseNetworkResponse(response);
            }
        };
        // Unlike send's single attempt, this read-only GET allows 5 retries of 50 seconds each
        // with no backoff growth.
        request.setRetryPolicy(new DefaultRetryPolicy(50000, 5, 1));
        requestQueue.add(request);
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage(getResources().getString(R.string.loading));
        progressDialog.setCancelable(false);
        progressDialog.show();

    }
}
