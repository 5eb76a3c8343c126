/*
 * Shows three offers, defined by the server, that turn the user's balance (totalrasid) into cups
 * (totalcup), plus a share button that earns one cup. onCreate inflates the screen into the
 * inherited content container and wires the click handlers. It then calls getData, which fetches
 * the offer list with Volley behind a blocking progress dialog and fills the cost and point fields
 * that the offer handlers read. Each balance change is written to the inherited fields first. It
 * is pushed through updateScore only when iduser is set and connected is true.
 */
package com.normefen.coffee;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonArrayRequest;
import com.android.volley.toolbox.Volley;

import org.json.JSONArray;
import org.json.JSONException;

public class TakaliffajinActivity extends BaseActivity {
    LinearLayout share,offre1,offre2,offre3;
    TextView text1,text2,text3;
    ProgressDialog progressDialog;
    TextView title1,subtitle1,valeur1,title2,subtitle2,valeur2,title3,subtitle3,valeur3,title4,subtitle4,valeur4;

    /**
     * Parsed counts and costs that the offer handlers compare against and add to the balances.
     * Being ints, they hold zero until a response has been parsed, so a tap before then deducts
     * and adds nothing.
     */
    int points1,points2,points3;
    /**
     * Raw strings from the response, kept so the value labels show the server's text exactly as
     * received rather than a reformatted number.
     */
    String fanajin1,fanajin2,fanajin3,costText1,costText2,costText3;
    int cost1,cost2,cost3;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
        View contentView = inflater.inflate(R.layout.activity_takaliffajin,null, false);
        // Index 0 places this screen ahead of any views the base layout has already put in
        // content.
        content.addView(contentView, 0);

        share = findViewById(R.id.share);
        offre1 = findViewById(R.id.offre1);
        offre2 = findViewById(R.id.offre2);
        offre3 = findViewById(R.id.offre3);
        text1 = findViewById(R.id.text1);
        text2 = findViewById(R.id.text2);
        text3 = findViewById(R.id.text3);
        title1 = findViewById(R.id.title1);
        valeur1 = findViewById(R.id.valeur1);
        subtitle1 = findViewById(R.id.subtitle1);
        title2 = findViewById(R.id.title2);
        valeur2 = findViewById(R.id.valeur2);
        subtitle2 = findViewById(R.id.subtitle2);
        title3 = findViewById(R.id.title3);
        valeur3 = findViewById(R.id.valeur3);
        subtitle3 = findViewById(R.id.subtitle3);

        title.setText("محفظة الفناجين");
        share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                shareApp();
            }
        });

        offre1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Worked example: with totalrasid 30, cost1 20 and points1 5, the balance becomes
                // 10 and totalcup grows by 5. With a balance of 15, only the message is shown and
                // nothing changes. Offers 2 and 3 repeat this logic with their own fields.
                if (totalrasid >= cost1) {
                    totalrasid = totalrasid - cost1;
                    totalcup = totalcup + points1;
                    // When there is no user id or no connection, the new totals exist only in the
                    // fields and nothing is sent.
                    if (iduser == null || !connected) {
                    } else {
                        updateScore(iduser);
                    }
                } else {
                    showMessage("ليس لديك رصيد كافي");
                }
            }
        });
        offre2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (totalrasid >= cost2) {
                    totalrasid = totalrasid - cost2;
                    totalcup = totalcup + points2;
                    if (iduser == null || !connected) {
                    } else {
                        updateScore(iduser);
                    }
                } else {
                    showMessage("ليس لديك رصيد كافي");
                }
            }
        });
        offre3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (totalrasid >= cost3) {
                    totalrasid = totalrasid - cost3;
                    totalcup = totalcup + points3;
                    if (iduser == null || !connected) {
                    } else {
                        updateScore(iduser);
                    }
                } else {
                    showMessage("ليس لديك رصيد كافي");
                }
            }
        });
        getData();
    }
    /**
     * The message joins a fixed text with the store listing for this app's package name. Request
     * code 0 links the chooser to the matching branch in onActivityResult.
     */
    public void shareApp() {
        String appPackageName = getApplicationContext().getPackageName();
        String msg = "تطبيق لقراءة فنجانك  " + "https://play.google.com/store/apps/details?id=" + appPackageName;
        Intent sendIntent = new Intent(Intent.ACTION_SEND);
        sendIntent.setType("text/plain");
        sendIntent.putExtra(Intent.EXTRA_SUBJECT, getResources().getString(R.string.app_name));
        sendIntent.putExtra(Intent.EXTRA_TEXT, msg);
        startActivityForResult(Intent.createChooser(sendIntent, "Share link:"), 0);
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 0 is the share chooser; a completed share earns one cup. Share targets set no
        // result, so the chooser returns RESULT_CANCELED after a completed share too.
        if (requestCode == 0) {
            if (resultCode == RESULT_OK || resultCode == RESULT_CANCELED) {
                // Either accepted result code adds exactly one cup. The new total is then synced
                // under the same iduser and connected rule as the offers.
                totalcup++;
                if (iduser != null && connected) {
                    updateScore(iduser);
                }
                showDialog("تمت إضافة فنجان إلى رصيدك بنجاح");
            } else {
                showDialog("حصل خطأ أثناء تلبية طلبك");
            }
        }
    }
    /**
     * Unlike showMessage, the OK button here opens HomeActivity, so the share-result and
     * load-error paths lead back home. Because the dialog is cancelable, closing it with back or
     * an outside tap stays on this screen.
     */
    public void showDialog(String msg) {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(TakaliffajinActivity.this);
        alertDialogBuilder.setMessage(msg);
        alertDialogBuilder.setCancelable(true);
        alertDialogBuilder.setPositiveButton(getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Intent intent = new Intent(TakaliffajinActivity.this, HomeActivity.class);
                startActivity(intent);
            }
        });
        AlertDialog alertDialog = alertDialogBuilder.create();
        alertDialog.show();
    }
    /**
     * Plain acknowledgement dialog, used here for the insufficient-balance case; OK only dismisses
     * it.
     */
    @Override
    public void showMessage(String msg) {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
        alertDialogBuilder.setMessage(msg);
        alertDialogBuilder.setCancelable(true);
        alertDialogBuilder.setPositiveButton(getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        AlertDialog alertDialog = alertDialogBuilder.create();
        alertDialog.show();
    }
    /**
     * Loads the offer definitions. The base URL comes from the "api_url" preference in "settings",
     * with a built-in default, and the fanajins action is appended as a query parameter.
     */
    void getData() {
        RequestQueue queue = Volley.newRequestQueue(TakaliffajinActivity.this);
        String url = getSharedPreferences("settings", MODE_PRIVATE).getString("api_url", "https://fanajin-api.example/ApiFanajin/Api.php") + "?action=fanajins";

        JsonArrayRequest jsonArrayRequest = new JsonArrayRequest(Request.Method.GET, url, null, new Response.Listener<JSONArray>() {
            @Override
            public void onResponse(JSONArray response) {
                Log.i("fgfg", "onResponse: " + response.toString());
                // The dialog is dismissed before parsing, so an empty array or a parse failure
                // still clears it.
                progressDialog.dismiss();

                // Only the first object of the array is read, and its keys are numbered per offer.
                // An empty array leaves every label and field as it was.
                if (response.length() > 0) {
                    try {
                        text1.setText(response.getJSONObject(0).getString("text1"));
                        text2.setText(response.getJSONObject(0).getString("text2"));
                        text3.setText(response.getJSONObject(0).getString("text3"));
                        String t1 = response.getJSONObject(0).getString("title1");
                        fanajin1 = response.getJSONObject(0).getString("fenejin1");
                        points1 = Integer.parseInt(fanajin1);
                        subtitle1.setText(response.getJSONObject(0).getString("subtitle1"));
                        costText1 = response.getJSONObject(0).getString("rasid1");
                        cost1 =  Integer.parseInt(costText1);

                        String t2 = response.getJSONObject(0).getString("title2");
                        fanajin2 = response.getJSONObject(0).getString("fenejin2");
                        points2 = Integer.parseInt(fanajin2);
                        subtitle2.setText(response.getJSONObject(0).getString("subtitle2"));
                        costText2 = response.getJSONObject(0).getString("rasid2");
                        cost2 =  Integer.parseInt(costText2);

                        String t3 = response.getJSONObject(0).getString("title3");
                        fanajin3 = response.getJSONObject(0).getString("fenejin3");
                        points3 = Integer.parseInt(fanajin3);

                        // Each title becomes the server title, a dash, the cup count and the cup
                        // word. For example, title1 "X" with fenejin1 "5" gives "X-5" followed by
                        // that word.
                        t3 = t3 + "-" + fanajin3 + " فناجين ";
                        t2 = t2 + "-" + fanajin2 + " فناجين ";
                        t1 = t1 + "-" + fanajin1 + " فناجين ";

                        title1.setText(t1);
                        title2.setText(t2);
                        title3.setText(t3);

                        subtitle3.setText(response.getJSONObject(0).getString("subtitle3"));
                        costText3 = response.getJSONObject(0).getString("rasid3");
                        cost3 =  Integer.parseInt(costText3);

                        valeur1.setText(costText1 + " نقطة رصيد ");
                        valeur2.setText(costText2 + " نقطة رصيد ");
                        valeur3.setText(costText3 + " نقطة رصيد ");

                    } catch (JSONException e) {
                        // A missing key stops the fill at that point. Views and fields assigned
                        // before it keep their new values, and later ones keep their previous
                        // values.
                        e.printStackTrace();
                    }
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // This is the same dismissal as the success path. showDialog then routes back to
                // HomeActivity when OK is pressed.
                progressDialog.dismiss();
                showDialog(getResources().getString(R.string.error));
            }
        }) {
            @Override
            protected Response<JSONArray> parseNetworkResponse(NetworkResponse response) {
                return super.parseNetworkResponse(response);
            }
        };


        // Each attempt gets a 50000 ms timeout, with 5 retries, and the 1.0 multiplier keeps the
        // timeout constant. Up to six attempts could therefore take about 300 seconds before the
        // error listener runs.
        jsonArrayRequest.setRetryPolicy(new DefaultRetryPolicy(50000, 5, 1.0f));

        queue.add(jsonArrayRequest);

        // Creating the dialog after queue.add is sound because Volley delivers its callbacks on
        // the main thread, which cannot run them until this method returns. progressDialog is
        // therefore set before either listener uses it. Being non-cancelable, the dialog keeps the
        // offers from being tapped while their zero defaults are still in place.
        progressDialog = new ProgressDialog(TakaliffajinActivity.this);
        progressDialog.setMessage(getResources().getString(R.string.loading));
        progressDialog.setCancelable(false);
        progressDialog.show();
    }

}
