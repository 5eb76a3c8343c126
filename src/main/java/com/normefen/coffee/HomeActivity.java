/*
 * Home screen: on creation it puts one button at the top of BaseActivity's content area, and a
 * click on that button starts SendFormActivity.
 */
package com.normefen.coffee;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

/**
 * The home screen and the launcher: its button opens the reading form.
 */
public class HomeActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Button read = new Button(this);
        read.setText("إقرأ فنجانك");
        read.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(HomeActivity.this, SendFormActivity.class));
            }
        });
        // Index 0 puts the button ahead of any child that content already holds, and
        // BaseActivityTest reaches it through getChildAt(0).
        content.addView(read, 0);
    }
}
