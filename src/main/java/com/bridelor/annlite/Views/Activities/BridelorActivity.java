package com.bridelor.annlite.Views.Activities;

import android.support.v7.app.AppCompatActivity;

/**
 * Common base of the app's activities.
 */
public class BridelorActivity extends AppCompatActivity {
}
