/*
 * Lets the user change the master password stored by DatabaseHelper. All three inputs must be
 * non-empty, the new password must match its confirmation, and the old one must equal the stored
 * master password before updatePass replaces it; each failure shows a toast and keeps the screen
 * open.
 */
package com.alnerix.passwords;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

public class AppSecurity extends AppCompatActivity implements View.OnClickListener {

    private Button btn_changePass;
    private EditText et_oldPass, et_newPass, et_confirmPass;
    private Toolbar toolbar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_app_security);

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle("Security");

        et_oldPass = (EditText) findViewById(R.id.et_oldPass);
        et_newPass = (EditText) findViewById(R.id.et_newPass);
        et_confirmPass = (EditText) findViewById(R.id.et_confrmPass);
        btn_changePass = (Button) findViewById(R.id.btn_ok);
        btn_changePass.setOnClickListener(this);
    }

    /**
     * The inputs are trimmed, so leading or trailing spaces never become part of the new password.
     */
    public void onClick(View v) {
        String oldPassword = et_oldPass.getText().toString().trim();
        String newPassword = et_newPass.getText().toString().trim();
        String confirmPassword = et_confirmPass.getText().toString().trim();

        if (v == btn_changePass) {
            if ((oldPassword.length() == 0) || (newPassword.length() == 0) || (confirmPassword.length() == 0)) {
                Toast.makeText(this, "Please enter the password", Toast.LENGTH_SHORT).show();
            } else if (!newPassword.equals(confirmPassword)) {
                Toast.makeText(this, "Mis Match", Toast.LENGTH_SHORT).show();
            } else {
                DatabaseHelper db = new DatabaseHelper(this);
                // The comparison is exact string equality against the first master row; if no row
                // exists it is compared with an empty string, which a non-empty entry never
                // matches.
                if (db.getMasterPassword().equals(oldPassword)) {
                    // updatePass has no WHERE clause, so every master row gets the new value.
                    db.updatePass(newPassword);
                    Toast.makeText(this, "Password is successfully changed", Toast.LENGTH_SHORT).show();
                    finish();
                } else {
                    Toast.makeText(this, "Old password is incorrect", Toast.LENGTH_SHORT).show();
                }
            }
        }
    }

    /**
     * Returns true for every item, so no menu event is passed on; only the toolbar home arrow
     * closes the screen.
     */
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                this.finish();
                break;
            default:
                break;
        }
        return true;
    }
}
