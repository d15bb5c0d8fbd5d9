/*
 * Adds a new password record or edits an existing one, depending on whether the launching intent
 * carries extras. onCreate wires the form fields and toolbar buttons, picks "add" or "edit" mode,
 * and pre-fills the form when editing. onClick routes button taps to saving, toggling password
 * visibility, generating a random password or closing. insertUpdateData reads the trimmed fields
 * and either inserts a row through DatabaseHelper or updates the row with the stored id and
 * reopens DisplayRecord.
 */
package com.alnerix.passwords;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import java.security.SecureRandom;
import java.util.Random;

public class AddRecord  extends  AppCompatActivity implements View.OnClickListener {
    EditText et_title,et_account,et_password,et_username,et_website,et_description;
    TextView textViewError;
    /**
     * SecureRandom is used so generated passwords come from a cryptographic source instead of a
     * predictable seed.
     */
    Random random = new SecureRandom();
    /**
     * Holds "add" or "edit"; insertUpdateData branches on this value, so it must be set in
     * onCreate before any save tap.
     */
    String command;
    /**
     * Only meaningful in edit mode, where it names the row that updateList rewrites.
     */
    int id;
    /**
     * False means the password field is masked; each tap on the eye button flips it, so the first
     * tap reveals the text.
     */
    boolean isChecked = false;
    /**
     * 46 characters: indices 0-25 are letters, 26-35 digits, 36-45 symbols.
     */
    private static final String _CHAR = "ABCDEFGHIJKLMNOPQRSTUVWXYZ1234567890!@#$%^&*()";
    private static final int RANDOM_STR_LENGTH = 10;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The display-record layout is reused for input, so its open-website icon is hidden below
        // because it has no use here.
        setContentView(R.layout.activity_display_record);
        et_title = (EditText)findViewById(R.id.et_title);
        et_account = (EditText)findViewById(R.id.et_account);
        et_password = (EditText)findViewById(R.id.et_password);
        et_username = (EditText)findViewById(R.id.et_username);
        et_website = (EditText)findViewById(R.id.et_website);
        et_description = (EditText)findViewById(R.id.et_description);
        textViewError = (TextView)findViewById(R.id.tv_error_message);

        ImageView open_web = (ImageView)findViewById(R.id.openWeb);
        open_web.setVisibility(View.GONE);


        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        // Only the custom view is shown, so the save, close and title views must be looked up
        // inside it rather than in the activity layout.
        getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        getSupportActionBar().setCustomView(R.layout.custom_toolbar_add);

        Button save = (Button) getSupportActionBar().getCustomView().findViewById(R.id.btn_save);
        ImageView close = (ImageView) getSupportActionBar().getCustomView().findViewById(R.id.img_close);

        save.setOnClickListener(this);
        close.setOnClickListener(this);

        TextView textview = (TextView) getSupportActionBar().getCustomView().findViewById(R.id.tv_title);
        textview.setText("New");
        command = "add";
        // Any extras at all switch to edit mode; a missing "id" extra would make getInt return 0.
        Bundle bundle = getIntent().getExtras();
        if(bundle != null)
        {
            command = "edit";
            textview.setText("Edit");
            id = bundle.getInt("id");
            et_title.setText(bundle.getString("title"));
            et_account.setText(bundle.getString("account"));
            et_password.setText(bundle.getString("password"));
            et_username.setText(bundle.getString("username"));
            et_website.setText(bundle.getString("website"));
            et_description.setText(bundle.getString("description"));


        }
        ImageButton viewPass = (ImageButton) findViewById(R.id.viewPass);
        viewPass.setOnClickListener(this);

        ImageButton genPass = (ImageButton) findViewById(R.id.genPass);
        genPass.setOnClickListener(this);

    }

    @Override
    public void onClick(View view) {
        switch (view.getId())
        {
            case R.id.btn_save: insertUpdateData();
                break;
            case R.id.viewPass:
                // HideReturnsTransformationMethod shows the text as typed, while
                // PasswordTransformationMethod masks it with dots.
                if (isChecked) {
                    isChecked = false;
                    et_password.setTransformationMethod(PasswordTransformationMethod.getInstance());
                } else {
                    isChecked = true;
                    et_password.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                }
                break;
            case R.id.genPass: {
                // Replaces whatever the user typed with a fresh 10-character value.
                et_password.setText(getRandomString());
            }
            break;
            case R.id.img_close: finish();
                break;

            default: finish();
        }
    }

    private void insertUpdateData() {

        String title = et_title.getText().toString().trim();
        String account = et_account.getText().toString().trim();
        String password = et_password.getText().toString().trim();
        String username = et_username.getText().toString().trim();
        String website = et_website.getText().toString().trim();
        String description = et_description.getText().toString().trim();
        // The error view is made visible on every save attempt; its text is only set when the
        // title is empty.
        textViewError.setVisibility(View.VISIBLE);

        // Title is the only required field; the others may be empty strings.
        if (title.length() == 0) {
            textViewError.setText("Please enter title");
        } else {
            DatabaseHelper databaseHelper = new DatabaseHelper(this);
            if(command.equals("edit")){
                // After updating, DisplayRecord is started with the values just saved, so it shows
                // the edited record without reading it back from the database.
                databaseHelper.updateList(id,title, account, password,username,website,description);
                Intent intent = new Intent(AddRecord.this, DisplayRecord.class);
                intent.putExtra("id", id);
                intent.putExtra("title", title);
                intent.putExtra("account", account);
                intent.putExtra("password", password);
                intent.putExtra("username", username);
                intent.putExtra("website", website);
                intent.putExtra("description", description);
                Toast.makeText(getApplicationContext(), "Record updated successfully", Toast.LENGTH_SHORT).show();
                startActivity(intent);
                finish();
            }else {
                // A new record returns to the previous screen by finishing, without starting any
                // activity.
                databaseHelper.addList(title, account, password, username, website, description);
                Toast.makeText(this, "Entry is successfully saved", Toast.LENGTH_SHORT).show();
                finish();
            }

        }

    }

    /**
     * Builds the string one character at a time; for example indices 0, 26 and 36 give 'A', '1'
     * and '!'.
     */
    public String getRandomString() {
        StringBuffer randStr = new StringBuffer();
        for (int i = 0; i < RANDOM_STR_LENGTH; i++) {
            int number = getRandomNumber();
            char ch = _CHAR.charAt(number);
            randStr.append(ch);
        }
        return randStr.toString();
    }

    private int getRandomNumber() {
        // nextInt(46) returns 0 to 45, always a valid index into _CHAR.
        return random.nextInt(_CHAR.length());
    }
}
