package com.valbetec.dms.view;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Common parent of the app's screens. It adds nothing to AppCompatActivity: the screens use its
 * support action bar, delegate and fragment manager directly.
 */
public class BaseActivity extends AppCompatActivity {
}
