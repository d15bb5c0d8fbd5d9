/*
 * A menu screen for backup and restore. It sets its toolbar title, then sends each of its two
 * buttons to its own screen: BackupData writes the entries out and RestoreData reads them back in.
 */
package com.alnerix.passwords;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Button;

public class Backup extends AppCompatActivity implements View.OnClickListener {
    private Button btn_backup, btn_restore;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_backup);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle("Backup and restore");

        btn_backup = (Button) findViewById(R.id.btn_backup);
        btn_restore = (Button) findViewById(R.id.btn_restore);
        btn_backup.setOnClickListener(this);
        btn_restore.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // The buttons are told apart by identity against the fields kept from onCreate, so a click
        // from any other view starts nothing.
        if (v == btn_backup) {
            startActivity(new Intent(this, BackupData.class));
        } else if (v == btn_restore) {
            startActivity(new Intent(this, RestoreData.class));
        }
    }
}
