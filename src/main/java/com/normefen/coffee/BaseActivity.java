/*
 * Base screen that the app's activities extend. It sets up the toolbar, the navigation drawer with
 * two counters, drawer navigation, a once-a-day bonus, and SQLite load and save of two totals. The
 * totals live in static fields, so every subclass instance in the process sees the same counts.
 * getScore replaces them with the row in table "users" whose code matches the given id, and
 * addScore raises them in memory. updateScore writes them back to that row, so the stored totals
 * change only when it is called.
 */
package com.normefen.coffee;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.navigation.NavigationView;

import org.joda.time.DateTime;

/**
 * Static fields here act as process-wide state: a count changed on one screen is seen by the next
 * screen created, not just by this instance.
 */
public class BaseActivity  extends AppCompatActivity {
    protected TextView title;
    protected Toolbar toolbar;
    protected ImageView menuToggle;
    protected DrawerLayout drawerLayout;
    protected static String iduser;
    protected TextView rasids;
    protected TextView fanajins;
    protected TextView hadayas;
    protected NavigationView  navigationView;
    protected ImageView actionBarIcon;
    protected ActionBarDrawerToggle actionBarDrawerToggle;
    protected ImageView find;
    protected Activity currentActivity;
    protected ImageView toolbarBack;
    protected View navHeader;
    protected ImageView youtube;
    protected ImageView snapchat;
    protected ImageView tweeter;
    protected  ImageView facebook;
    protected ImageView logo;
    protected Dialog noInternetDialog;
    protected BottomNavigationView bottomNavigationView;
    protected ScrollView content;
    protected static int ttc=0;
    protected static int ttr=0;
    /**
     * Running count loaded by getScore, raised by 1 per day in addScore, saved by updateScore, and
     * shown beside drawer item m4.
     */
    protected static int totalrasid=0;
    /**
     * Running count that follows the same path as totalrasid but grows by 3 per daily bonus, and
     * is shown beside drawer item m3.
     */
    protected static int totalcup=0;
    protected static boolean connected;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must supply every id looked up below; the drawer, toolbar and content views
        // all come from it.
        setContentView(R.layout.activity_base);
        currentActivity= this;
        content=findViewById(R.id.content);
        toolbar = findViewById(R.id.toolbar);
        menuToggle=findViewById(R.id.toolbarMenu);
        toolbarBack=findViewById(R.id.toolbarBack);
        title=findViewById(R.id.title);
        // HomeActivity hides the back arrow; on every other screen the arrow stays visible and its
        // listener finishes the current activity, returning to whatever is beneath it.
        if(currentActivity instanceof HomeActivity){
            this.toolbarBack.setVisibility(View.GONE);
        }
        drawerLayout=findViewById(R.id.activity_base);
        menuToggle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                drawerLayout.openDrawer(Gravity.START);
            }
        });

            this.toolbarBack.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    currentActivity.finish();
                }
            });

        navigationView= findViewById(R.id.navigation_view);
        LayoutInflater layoutInflater = LayoutInflater.from(this);
        // The counters are inflated without a parent because they are attached as action views of
        // menu items, which places each number beside its drawer entry.
        rasids= (TextView) layoutInflater.inflate(R.layout.counter_rasid,null);
        fanajins= (TextView) layoutInflater.inflate(R.layout.couter_fenjen,null);
        hadayas= (TextView)   layoutInflater.inflate(R.layout.counter_hadaya,null);
        // The texts take the static totals at this moment, before addScore runs at the end of
        // onCreate, so a bonus granted during this call is not reflected in these views.
        fanajins.setText(""+totalcup);
        rasids.setText(""+totalrasid);
        navigationView.getMenu().findItem(R.id.m3).setActionView(fanajins);
        navigationView.getMenu().findItem(R.id.m4).setActionView(rasids);

        navigationView.setNavigationItemSelectedListener(new NavigationView.OnNavigationItemSelectedListener() {
            @Override
            public boolean onNavigationItemSelected(@NonNull MenuItem item) {
                int id=item.getItemId();
                // Every branch returns true, so the tapped item is treated as handled. Screens
                // open without a transition animation and the current one is not finished, so it
                // stays on the back stack. m7 hands a URL to whatever app handles ACTION_VIEW.
                switch(id){
                    case R.id.m1:
                        startActivity(new Intent(BaseActivity.this,HomeActivity.class).addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION));
                        return  true;

                    case R.id.m2:
                        startActivity(new Intent(BaseActivity.this,MessageActivity.class).addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION));
                        return  true;
                    case R.id.m3:
                        startActivity(new Intent(BaseActivity.this, TakalifrasidActivity.class).addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION));
                        return  true;
                    case R.id.m4:
                        startActivity(new Intent(BaseActivity.this,TakaliffajinActivity.class).addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION));
                        return  true;
                    case R.id.m5:
                        startActivity(new Intent(BaseActivity.this, takaliffedhiaActivity.class).addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION));
                        return  true;
                    case R.id.m6:
                        startActivity(new Intent(BaseActivity.this, HelpActivity.class).addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION));
                        return  true;
                    case R.id.m7:
                        startActivity(new Intent(Intent.ACTION_VIEW,
                                Uri.parse("https://www.youtube.com/channel/EXAMPLE_CHANNEL_ID")));
                        break;
                    default:return true;
                }
                return  true;
            }
        });
        // Runs on each creation of any subclass. The stored day number makes repeat calls on the
        // same day change nothing.
        addScore();
    }

    // Grants the daily bonus once per day
    public void addScore(){
        // Load SharedPreferences
        SharedPreferences lastPref = getSharedPreferences("date_free", MODE_PRIVATE);
        // 0 means no day has been stored yet. The day is stored as year * 1000 + day of the year
        // (1 to 366), so a stored day is never 0 and a new year's days come after the old year's.
        Long lastSaveTime=lastPref.getLong("last_save",0);
        Log.i("lastSaveTime", "addScore: "+lastSaveTime.intValue());
        DateTime curDate=DateTime.now();
        int jourannee=curDate.getYear()*1000+curDate.getDayOfYear();
        if(lastSaveTime==0){
            totalcup=totalcup+3;
            totalrasid=totalrasid+1;
            SharedPreferences.Editor editor = getSharedPreferences("date_free", MODE_PRIVATE).edit();
            editor.putLong("last_save", jourannee);
            editor.commit();
            editor.apply();
        }else {
            Log.i("fdfd", "addScore: " +lastSaveTime);
            Log.i("fdfd", "addScore: " +jourannee);
            // The stored value is a day number, not a timestamp. For example, if 2026040 was saved
            // and today is 2026041, the bonus is granted: cups go from 5 to 8 and rasids from 2 to 3.
            // When both are 2026041, nothing changes.
            if(lastSaveTime<jourannee){
                totalcup=totalcup+3;
                totalrasid=totalrasid+1;
                SharedPreferences.Editor editor = getSharedPreferences("date_free", MODE_PRIVATE).edit();
                editor.putLong("last_save", jourannee);
                editor.commit();
                editor.apply();
            }
        }
    }

    /**
     * Reads the row whose code equals iduser and copies its totals into the static fields. With no
     * matching row or an SQLiteException, the fields keep their current values. Since it replaces
     * the in-memory totals, a bonus from addScore that updateScore has not yet written is replaced
     * by the stored numbers.
     */
    protected void getScore(String iduser){

        try {

            DbManager dbManager = new DbManager(this.getApplicationContext());
            SQLiteDatabase db = dbManager.getReadableDatabase();
            Cursor cursor = db.query("users", null, "code=?", new String[]{iduser}, null, null, null);
            // Only the first matching row is read if several share the same code.
            if (cursor.getCount() > 0) {
                cursor.moveToFirst();
                totalrasid = cursor.getInt(cursor.getColumnIndex("totalrasid"));
                totalcup = cursor.getInt(cursor.getColumnIndex("totalcup"));
            }

            cursor.close();
            dbManager.close();
        }catch (SQLiteException se){

        }
    }
    /**
     * Writes both static totals, passed as strings, into the row whose code equals iduser. If no
     * row matches, the update changes nothing and raises no error. A failure is only logged, so
     * the caller cannot tell whether the save happened.
     */
    protected void updateScore(String iduser){

        try {

            DbManager dbManager = new DbManager(this.getApplicationContext());
            SQLiteDatabase db = dbManager.getWritableDatabase();
            db.execSQL("update  users set  totalcup=? ,totalrasid = ? where code=?;",
                    new Object[]{String.valueOf(totalcup), String.valueOf(totalrasid), iduser});
            dbManager.close();
        }catch (SQLiteException se){
            Log.i("eureur",se.getMessage());
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // Any touch while a view has focus hides the soft keyboard. The event is still passed on
        // afterwards, so the touched view responds as usual.
        View view = getCurrentFocus();
        if (view != null) {
            InputMethodManager imm = (InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
        }
        return super.dispatchTouchEvent( event );
    }
    /**
     * Shows msg in a dialog with a single OK button that dismisses it. setCancelable(true) also
     * lets the back button close it.
     */
    public void showMessage(String msg)
    {
        AlertDialog.Builder alert = new AlertDialog.Builder(this);

        alert.setMessage(msg);
        alert.setCancelable(true);

        alert.setPositiveButton(getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.dismiss();
            }
        });

        AlertDialog alertDialog = alert.create();
        alertDialog.show();
    }
}
