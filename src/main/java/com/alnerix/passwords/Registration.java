/*
 * Sets up the master password: the user types it twice, and on a match it is stored through
 * DatabaseHelper and Home opens in place of this screen.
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

public class Registration extends AppCompatActivity implements View.OnClickListener {
    EditText et_master, et_confirmMaster;
    TextView tv_error_message;
    Button btn_register;

    @Override

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_registration);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        et_master = (EditText) findViewById(R.id.et_master);
        et_confirmMaster = (EditText) findViewById(R.id.et_confirmmaster);
        tv_error_message = (TextView) findViewById(R.id.tv_error_message);

        btn_register = (Button) findViewById(R.id.btn_registration);
        btn_register.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Both entries are trimmed before comparing, so surrounding spaces neither affect a match
        // nor get stored.
        String masterPassword = et_master.getText().toString().trim();
        String confirmMasterPassword = et_confirmMaster.getText().toString().trim();
        String error_message;

        // The error line is shown up front and hidden again on every path except a mismatch.
        tv_error_message.setVisibility(View.VISIBLE);
        if (v == btn_register) {
            //Checks if field is empty
            if (masterPassword.length() == 0) {
                // An empty master password is ignored: no message, nothing saved.
                tv_error_message.setVisibility(View.GONE);
            } else if (!masterPassword.equals(confirmMasterPassword)) {
                error_message = "Password mismatch";
                tv_error_message.setText(error_message);
            } else {
                tv_error_message.setVisibility(View.GONE);
                DatabaseHelper databaseHelper = new DatabaseHelper(this);
                // Saved only when both trimmed entries are equal and non-empty.
                databaseHelper.addPassword(masterPassword);

                Intent intent = new Intent(this, Home.class);
                startActivity(intent);
                // Finishing removes registration from the back stack, so back from Home doesn't
                // return here.
                finish();
            }
        }
    }
}
