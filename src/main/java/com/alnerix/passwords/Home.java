/*
 * Lists every stored record sorted by title, with a coloured first-letter badge and a title-prefix
 * search, and opens the screens to add, view, back up and secure records. onCreate builds the list
 * from DatabaseHelper, and onResume rebuilds it from the database each time the screen returns, so
 * adds, edits and deletes made in other activities show up. Two lists are kept: recordList feeds
 * the adapter and is cut down by the search filter, while newRecordList holds the full copy the
 * filter rebuilds from. Destroying the activity updates the stored status and closes the helper.
 */
package com.alnerix.passwords;

import android.app.SearchManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.FloatingActionButton;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

public class Home extends AppCompatActivity {

    /**
     * One helper serves the whole activity lifetime and is closed in onDestroy through logout.
     */
    DatabaseHelper databaseHelper;
    /**
     * Backs the adapter; filter clears and refills it, so it holds only matching records while a
     * search is active.
     */
    List<Record> recordList;
    ListView listView;
    /**
     * Full copy of the loaded records; filter reads from it, so it must be refreshed whenever
     * recordList is reloaded.
     */
    ArrayList<Record> newRecordList;
    CustomAdapter customAdapter;
    TextView textViewNoEntry;

    /**
     * True for 2000 ms after a first back press; a second press in that window exits.
     */
    boolean doubleBackToExitPressedOnce = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
        setContentView(R.layout.activity_home);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setHomeButtonEnabled(true);

        textViewNoEntry = (TextView) findViewById(R.id.textViewNoEntry);
        listView = (ListView) findViewById(R.id.listview);

        databaseHelper = new DatabaseHelper(this);
        recordList = databaseHelper.getList();
        newRecordList = new ArrayList<Record>();
        newRecordList.addAll(recordList);
        // The adapter constructor sorts recordList in place by title before it is shown.
        customAdapter = new CustomAdapter(this, R.layout.listview, recordList);
        listView.setAdapter(customAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The id comes from the row's tv_id text rather than the position, so it matches
                // the record even after sorting and filtering.
                String selectedId = ((TextView) view.findViewById(R.id.tv_id)).getText().toString();
                String selectedTitle = ((TextView) view.findViewById(R.id.tv_title)).getText().toString();
                // The record is re-read by id so DisplayRecord gets the current stored values;
                // parseInt relies on tv_id holding the number getView wrote.
                Record record = databaseHelper.getRecord(selectedId);
                Intent intent = new Intent(getApplicationContext(), DisplayRecord.class);
                intent.putExtra("id", Integer.parseInt(selectedId));
                intent.putExtra("title", record.getTitle());
                intent.putExtra("account", record.getAccount());
                intent.putExtra("password", record.getPassword());
                intent.putExtra("username", record.getUsername());
                intent.putExtra("website", record.getWebsite());
                intent.putExtra("description", record.getDescription());
                startActivity(intent);
            }
        });

        FloatingActionButton fab = (FloatingActionButton) findViewById(R.id.fab);
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Started without extras, unlike the edit path from DisplayRecord, which passes a
                // "command" of "edit".
                Intent intent = new Intent(getApplicationContext(), AddRecord.class);
                startActivity(intent);
            }
        });


    }

    @Override
    protected void onResume() {
        // Re-reads the database on every return and refreshes the unfiltered copy before the new
        // adapter re-sorts recordList.
        recordList = databaseHelper.getList();
        newRecordList.clear();
        newRecordList.addAll(recordList);
        listView.setAdapter(new CustomAdapter(this, R.layout.listview, recordList));
        // Visibility is reset first and then corrected, so a count of 0 shows the no-entry text
        // instead of an empty list.
        listView.setVisibility(View.VISIBLE);
        textViewNoEntry.setVisibility(View.GONE);

        if (listView.getCount() == 0) {
            listView.setVisibility(View.GONE);
            textViewNoEntry.setVisibility(View.VISIBLE);
        }

        super.onResume();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_main, menu);
        SearchManager searchManager = (SearchManager) getSystemService(Context.SEARCH_SERVICE);
        SearchView searchView = (SearchView) menu.findItem(R.id.menu_search).getActionView();
        searchView.setSearchableInfo(searchManager.getSearchableInfo(getComponentName()));
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {

            @Override
            public boolean onQueryTextSubmit(String query) {
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                // Filters on every keystroke; submit returns false, leaving the search view's
                // default handling.
                customAdapter.filter(newText);
                return true;
            }
        });

        return true;
    }

    @Override
    public void onBackPressed() {

        // A second press inside the window falls through to the normal back handling, which
        // finishes the activity.
        if (doubleBackToExitPressedOnce) {
            super.onBackPressed();
        } else {
            doubleBackToExitPressedOnce = true;
            Toast.makeText(this, "Press again to exit App", Toast.LENGTH_SHORT).show();
            // Clears the flag after 2000 ms, so a later single press only shows the toast again.
            new Handler().postDelayed(new Runnable() {

                @Override
                public void run() {
                    doubleBackToExitPressedOnce = false;
                }
            }, 2000);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        switch (item.getItemId()) {
            case R.id.backup:
                Intent backup = new Intent(getApplicationContext(), Backup.class);
                startActivity(backup);
                break;
            case R.id.sec:
                Intent sec = new Intent(getApplicationContext(), AppSecurity.class);
                startActivity(sec);
                break;
            case R.id.more_apps:
                Uri apps = Uri.parse("http://www.appmaker.example/projects/android-apps");
                Intent moreApps = new Intent(Intent.ACTION_VIEW, apps);
                startActivity(moreApps);
                break;
            case R.id.aboutus:
                Intent about = new Intent(getApplicationContext(), Developers.class);
                startActivity(about);
                break;
        }
        // Items are launched and then still passed on to the superclass.
        return super.onOptionsItemSelected(item);
    }


    /**
     * Method to update password status
     */
    public void logout() {
        // After close this activity doesn't use the helper again, which is why this runs only from
        // onDestroy.
        databaseHelper.updateStatus();
        databaseHelper.close();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        logout();
    }

    /**
     * ArrayAdapter over the given list that sorts it by title on construction and binds each row's
     * letter badge, title and id.
     */
    class CustomAdapter extends ArrayAdapter<Record> {
        Context context;
        LayoutInflater layoutInflater;
        List<Record> records;

        public CustomAdapter(Context context, int resource, List<Record> objects) {
            super(context, resource, objects);
            this.context = context;
            //Sort records by title
            Collections.sort(objects, new Comparator<Record>() {
                @Override
                public int compare(Record lhs, Record rhs) {
                    // String.compareTo orders by character code, so upper-case titles sort before
                    // lower-case ones ("Zeta" before "apple").
                    return lhs.getTitle().compareTo(rhs.getTitle());
                }
            });
            // Holds the same list object the superclass draws from, so filter's changes to records
            // are what the adapter shows.
            this.records = objects;
        }

        /**
         * View Holder class
         */
        public class ViewHolder {
            TextView tv_alphabet;
            TextView tv_title;
            TextView tv_id;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            ViewHolder holder;
            // A recycled row already carries its holder in its tag, so the three lookups happen
            // only once per inflated row.
            if (convertView == null) {
                holder = new ViewHolder();
                layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                convertView = layoutInflater.inflate(R.layout.listview, null);
                holder.tv_alphabet = (TextView) convertView.findViewById(R.id.tv_alphabet);
                holder.tv_title = (TextView) convertView.findViewById(R.id.tv_title);
                holder.tv_id = (TextView) convertView.findViewById(R.id.tv_id);
                //Set tag
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            //Displays title first character
            // A restored entry may have no title, and then no letter.
            String alphabet = records.get(position).getTitle().isEmpty() ? ""
                    : records.get(position).getTitle().charAt(0) + "";
            holder.tv_alphabet.setText(alphabet);
            // The rounded circle is tinted with SRC_ATOP so the letter's colour fills only its
            // painted area.
            Drawable background = context.getResources().getDrawable(R.drawable.roundedcircle);
            background.setColorFilter(context.getResources().getColor(getLetterColor(alphabet)), PorterDuff.Mode.SRC_ATOP);
            holder.tv_alphabet.setBackgroundDrawable(background);
            holder.tv_title.setText(records.get(position).getTitle());
            // Written as text so the click listener can read it back as the record id.
            holder.tv_id.setText(records.get(position).getId() + "");
            return convertView;
        }

        // Filters records by title prefix
        public void filter(String charText) {
            // Lower-casing both query and title in the default locale makes the prefix match
            // case-insensitive: "ba" matches "Bank" but not "eBay".
            charText = charText.toLowerCase(Locale.getDefault());
            records.clear();
            // An empty query restores every record from the unfiltered copy.
            if (charText.length() == 0) {
                records.addAll(newRecordList);
            } else {
                for (Record record : newRecordList) {
                    if (record.getTitle().toLowerCase(Locale.getDefault()).startsWith(charText)) {
                        records.add(record);
                    }
                }
            }
            // A new adapter is installed over the filtered list, which re-sorts it by title.
            listView.setAdapter(new CustomAdapter(getApplicationContext(), R.layout.listview, records));
        }
    }

    /**
     * Method to change background color based on title first letter
     */
    private int getLetterColor(String alphabet) {
        int color;

        // Matches a single letter case-insensitively and returns a colour resource id, which
        // getView resolves with getColor.
        if (alphabet.equalsIgnoreCase("A")) {
            color = R.color.aplha_A;
        } else if (alphabet.equalsIgnoreCase("B")) {
            color = R.color.aplha_B;
        } else if (alphabet.equalsIgnoreCase("C")) {
            color = R.color.aplha_C;
        } else if (alphabet.equalsIgnoreCase("D")) {
            color = R.color.aplha_D;
        } else if (alphabet.equalsIgnoreCase("E")) {
            color = R.color.aplha_E;
        } else if (alphabet.equalsIgnoreCase("F")) {
            color = R.color.aplha_F;
        } else if (alphabet.equalsIgnoreCase("G")) {
            color = R.color.aplha_G;
        } else if (alphabet.equalsIgnoreCase("H")) {
            color = R.color.aplha_H;
        } else if (alphabet.equalsIgnoreCase("I")) {
            color = R.color.aplha_I;
        } else if (alphabet.equalsIgnoreCase("J")) {
            color = R.color.aplha_J;
        } else if (alphabet.equalsIgnoreCase("K")) {
            color = R.color.aplha_K;
        } else if (alphabet.equalsIgnoreCase("L")) {
            color = R.color.aplha_L;
        } else if (alphabet.equalsIgnoreCase("M")) {
            color = R.color.aplha_M;
        } else if (alphabet.equalsIgnoreCase("N")) {
            color = R.color.aplha_N;
        } else if (alphabet.equalsIgnoreCase("O")) {
            color = R.color.aplha_O;
        } else if (alphabet.equalsIgnoreCase("P")) {
            color = R.color.aplha_P;
        } else if (alphabet.equalsIgnoreCase("Q")) {
            color = R.color.aplha_Q;
        } else if (alphabet.equalsIgnoreCase("R")) {
            color = R.color.aplha_R;
        } else if (alphabet.equalsIgnoreCase("S")) {
            color = R.color.aplha_S;
        } else if (alphabet.equalsIgnoreCase("T")) {
            color = R.color.aplha_T;
        } else if (alphabet.equalsIgnoreCase("U")) {
            color = R.color.aplha_U;
        } else if (alphabet.equalsIgnoreCase("V")) {
            color = R.color.aplha_V;
        } else if (alphabet.equalsIgnoreCase("W")) {
            color = R.color.aplha_W;
        } else if (alphabet.equalsIgnoreCase("X")) {
            color = R.color.aplha_X;
        } else if (alphabet.equalsIgnoreCase("Y")) {
            color = R.color.aplha_Y;
        } else if (alphabet.equalsIgnoreCase("Z")) {
            color = R.color.aplha_Z;
        } else {
            // Digits, symbols, other letters and the empty badge of an untitled record all get the
            // Z colour.
            color = R.color.aplha_Z;
        }
        return color;
    }
}
