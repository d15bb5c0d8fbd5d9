/*
 * Shows one stored record read-only and lets the user reveal its password, open its website, hand
 * it to AddRecord for editing, or delete it. onCreate copies the extras sent by Home into disabled
 * fields and routes the toolbar's edit and delete icons, plus the page buttons, to the single
 * onClick, which dispatches on view id. The record id from the extras is kept in a field because
 * both the edit and delete branches need it after onCreate returns.
 */
package com.alnerix.passwords;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

public class DisplayRecord extends AppCompatActivity implements View.OnClickListener {
    /**
     * Filled from the launching Intent's extras; they are the only source of the values forwarded
     * on edit.
     */
    EditText et_title, et_account, et_password, et_username, et_website, et_description;
    /**
     * Database id of the shown record; stays 0 when the activity starts without extras.
     */
    int id;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_display_record);

        et_title = (EditText) findViewById(R.id.et_title);
        et_account = (EditText) findViewById(R.id.et_account);
        et_password = (EditText) findViewById(R.id.et_password);
        et_username = (EditText) findViewById(R.id.et_username);
        et_website = (EditText) findViewById(R.id.et_website);
        et_description = (EditText) findViewById(R.id.et_description);

        ImageButton imgBtnGenPass = (ImageButton) findViewById(R.id.genPass);
        // The shared layout's generate button is hidden, since a password is only generated on the
        // edit screen.
        imgBtnGenPass.setVisibility(View.GONE);

        ImageView imgViewOpenWeb = (ImageView) findViewById(R.id.openWeb);
        imgViewOpenWeb.setOnClickListener(this);
        ImageButton imgBtnViewPass = (ImageButton) findViewById(R.id.viewPass);
        imgBtnViewPass.setOnClickListener(this);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        getSupportActionBar().setCustomView(R.layout.custom_toolbar);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // The edit and delete icons live in the custom toolbar layout, so they are looked up
        // through the action bar's custom view rather than the activity.
        ImageView imgViewEdit = (ImageView) getSupportActionBar().getCustomView().findViewById(R.id.img_edit);
        ImageView imgViewDelete = (ImageView) getSupportActionBar().getCustomView().findViewById(R.id.img_delete);
        imgViewEdit.setOnClickListener(this);
        imgViewDelete.setOnClickListener(this);

        TextView tv_title = (TextView) getSupportActionBar().getCustomView().findViewById(R.id.tv_menutitle);

        Bundle getBundle = this.getIntent().getExtras();
        if (getBundle != null) {
            id = getBundle.getInt("id");
            // The title is shown in the toolbar instead; the hidden field still receives the text
            // so the edit branch can forward it.
            et_title.setVisibility(View.GONE);
            et_title.setText(getBundle.getString("title"));
            tv_title.setText(getBundle.getString("title"));
            et_account.setText(getBundle.getString("account"));
            et_password.setText(getBundle.getString("password"));
            et_username.setText(getBundle.getString("username"));
            et_website.setText(getBundle.getString("website"));
            et_description.setText(getBundle.getString("description"));
            // Disabling the fields keeps this screen read-only; changes go through AddRecord.
            et_account.setEnabled(false);
            et_password.setEnabled(false);
            et_username.setEnabled(false);
            et_website.setEnabled(false);
            et_description.setEnabled(false);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                break;
        }
        // Returns true for every item, so no item reaches the superclass handler.
        return true;
    }

    /**
     * False means the password is masked; each press on the eye button flips it and swaps the
     * transformation to match.
     */
    boolean isChecked = false;

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.viewPass:
                if (isChecked) {
                    isChecked = false;
                    et_password.setTransformationMethod(PasswordTransformationMethod.getInstance());
                } else {
                    isChecked = true;
                    // HideReturnsTransformationMethod shows the characters in clear.
                    et_password.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                }
                break;
            case R.id.openWeb: {
                String web = et_website.getText().toString();
                if (web.length() != 0) {
                    String prefix = web.startsWith("https://") ? "https://www." : "http://www.";
                    web = web.replaceAll("^https?://www\\.", "");
                    web = web.replaceAll("^https?://", "");
                    web = web.replaceAll("^www\\.", "");
                    Uri url = Uri.parse(prefix + web);
                    Intent intent = new Intent(Intent.ACTION_VIEW, url);
                    startActivity(intent);
                }
                break;
            }
            case R.id.img_edit:
                // Sends every field plus the id and the "edit" command so AddRecord can prefill
                // and update the same row.
                Intent intent = new Intent(DisplayRecord.this, AddRecord.class);
                intent.putExtra("id", id);
                intent.putExtra("command", "edit");
                intent.putExtra("title", et_title.getText().toString());
                intent.putExtra("account", et_account.getText().toString());
                intent.putExtra("password", et_password.getText().toString());
                intent.putExtra("username", et_username.getText().toString());
                intent.putExtra("website", et_website.getText().toString());
                intent.putExtra("description", et_description.getText().toString());
                startActivity(intent);
                // Finishing here means leaving AddRecord returns to the activity below instead of
                // to this now-stale copy.
                finish();
                break;
            case R.id.img_delete:
                // Deletion waits for confirmation; only the "yes" button touches the database.
                AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
                alertDialogBuilder.setMessage("Remove this entry?");
                alertDialogBuilder.setPositiveButton("yes", new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        DatabaseHelper databaseHelper = new DatabaseHelper(getApplicationContext());
                        // Removes the row by the id from the extras, then closes so the user lands
                        // back on the list.
                        databaseHelper.deleteData(id);
                        Toast.makeText(getApplicationContext(), "Record deleted", Toast.LENGTH_SHORT).show();
                        finish();
                    }
                });

                // The empty "no" handler just lets the dialog close with nothing changed.
                alertDialogBuilder.setNegativeButton("no", new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                });

                AlertDialog deleteDialog = alertDialogBuilder.create();
                deleteDialog.show();
                break;
        }
    }
}
