/*
 * A screen that takes all of its behaviour from BaseActivity and adds none.
 */
package com.normefen.coffee;

public class HelpActivity extends BaseActivity {
}
