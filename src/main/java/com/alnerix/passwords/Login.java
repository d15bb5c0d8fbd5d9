/*
 * Each launch is routed by the stored state before any layout is set, and then the typed master
 * password is checked against the one DatabaseHelper holds. Every branch that leaves calls finish,
 * so Login does not stay in the back stack behind the next screen.
 */
package com.alnerix.passwords;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

/**
 * The launcher: the first run registers a master password, a session still logged in goes
 * straight to Home, and otherwise the master password is asked for.
 */
public class Login extends AppCompatActivity implements View.OnClickListener {
    EditText et_master;
    TextView tv_error_message;
    DatabaseHelper databaseHelper;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        databaseHelper = new DatabaseHelper(this);
        // Zero from isUserRegistered means no master password is stored yet. Returning right after
        // finish keeps the rest of onCreate from running on a screen that is closing.
        if (databaseHelper.isUserRegistered() == 0) {
            startActivity(new Intent(this, Registration.class));
            finish();
            return;
        }
        // Registration is checked first, so the logged-in flag is only consulted once a master
        // password exists.
        if (databaseHelper.isUserLoggedIn()) {
            startActivity(new Intent(this, Home.class));
            finish();
            return;
        }
        setContentView(R.layout.activity_login);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        et_master = (EditText) findViewById(R.id.et_master);
        tv_error_message = (TextView) findViewById(R.id.tv_error_message);
        Button btn_login = (Button) findViewById(R.id.btn_login);
        btn_login.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Input is trimmed, so spaces around the password are ignored and all-space input counts
        // as empty. The comparison with getMasterPassword is exact and case-sensitive.
        String masterPassword = et_master.getText().toString().trim();
        // The error line is made visible up front and hidden again only on success, so either
        // failure message shows without repeating the call.
        tv_error_message.setVisibility(View.VISIBLE);
        if (masterPassword.length() == 0) {
            tv_error_message.setText("Please enter the password");
        } else if (!masterPassword.equals(databaseHelper.getMasterPassword())) {
            tv_error_message.setText("Password is incorrect");
        } else {
            tv_error_message.setVisibility(View.GONE);
            startActivity(new Intent(this, Home.class));
            finish();
        }
    }
}
