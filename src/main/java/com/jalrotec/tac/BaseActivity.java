package com.jalrotec.tac;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Base of the app's activities that host fragments (HomeActivity, TutorialActivity).
 */
public class BaseActivity extends AppCompatActivity {
}
