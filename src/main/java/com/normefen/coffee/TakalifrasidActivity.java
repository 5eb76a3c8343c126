/*
 * A screen with no code of its own beyond what BaseActivity gives.
 */
package com.normefen.coffee;

public class TakalifrasidActivity extends BaseActivity {
}
