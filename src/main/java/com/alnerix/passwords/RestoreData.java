/*
 * Lists the public Downloads directory and lets the user browse folders and open a CSV file, then
 * imports that file's rows into the database through DatabaseHelper after a confirm dialog. The
 * current folder is stored only as the text of tv_path; each tap reads that text, builds the next
 * path and, if it is a readable directory, rewrites the text and the list. Every listing is a list
 * of Recordset entries handed to a new MyAdapter, which sorts them before display. On "yes",
 * RestoreDialog reads the file line by line, rejoins lines that a quoted field spans, and passes
 * the six fields from splitLine to addList.
 */
package com.alnerix.passwords;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class RestoreData extends AppCompatActivity implements View.OnClickListener {

    private Toolbar toolbar;
    /**
     * Besides showing the path, this view's text is the browser's only record of the current
     * folder, so onItemClick depends on it matching the listed directory.
     */
    private TextView tv_path;
    private ImageView location;
    private ListView lst_rs;
    private MyAdapter myAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_restore_data);

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        tv_path = (TextView) findViewById(R.id.path);
        location = (ImageView) findViewById(R.id.location);
        lst_rs = (ListView) findViewById(R.id.lst_rs);

        setSupportActionBar(toolbar);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle("Restore");

        List<Recordset> fileNames = new ArrayList<Recordset>();
        // The first listing has no ".." entry, unlike the listings built when a folder is tapped.
        File Root = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
        tv_path.setText(Root.getPath());
        int source = R.drawable.ic_expand_less_black_24dp;
        // listFiles() returns null for a directory that cannot be read, so the loop is skipped and
        // the list starts empty.
        if (Root.isDirectory() && Root.listFiles() != null) {
            for (File file : Root.listFiles()){
                // Status 0 marks a file and 1 a folder; MyAdapter sorts on this value.
                Integer tempStatus = 1;
                if (file.isFile()){
                    tempStatus = 0;
                    source = R.drawable.ic_file_outline_black_24dp;
                }else if (file.isDirectory()){
                    tempStatus = 1;
                    source = R.drawable.ic_folder_black_24dp;
                }
                fileNames.add(new Recordset(tempStatus, file.getName(), source));
            }
        }

        // The constructor sorts fileNames in place before the list shows it.
        myAdapter = new MyAdapter(getApplicationContext(), R.layout.br_listview,fileNames);
        lst_rs.setAdapter(myAdapter);

        lst_rs.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                List<Recordset> fileNames = new ArrayList<Recordset>();
                File Root;
                String newpath = tv_path.getText().toString();
                // The name is read from the tapped row's TextView rather than from the adapter's
                // item.
                String itemData = ((TextView) view.findViewById(R.id.new_text)).getText().toString();

                String fileNameData;
                // fileNameData is the extension with its dot, for example "a.tar.csv" gives
                // ".csv"; a name without a dot is kept whole.
                if (itemData.lastIndexOf(".") != -1) {
                    fileNameData = itemData.substring(itemData.lastIndexOf("."), itemData.length());
                } else {
                    fileNameData = itemData;
                }

                // ".." drops the last path segment, so "/a/b/c" becomes "/a/b"; any other name is
                // appended, even a file's.
                if (itemData.equals("..")) {
                    newpath = newpath.substring(0, newpath.lastIndexOf("/"));
                } else {
                    newpath = newpath + "/" + itemData;
                }
                Root = new File(newpath);
                int source = R.drawable.ic_expand_less_black_24dp;
                // Only a readable directory replaces the listing and the shown path, so tapping a
                // file leaves tv_path on its folder, which the CSV check below relies on.
                if (Root.isDirectory() && Root.listFiles() != null) {
                    fileNames.clear();
                    // Status 2 keeps ".." above folders and files under the descending sort.
                    fileNames.add(new Recordset(2, "..", R.drawable.ic_expand_less_black_24dp));
                    for (File file : Root.listFiles()){
                        Integer tempStatus = 1;
                        if (file.isFile()){
                            tempStatus = 0;
                            source = R.drawable.ic_file_outline_black_24dp;
                        }else if (file.isDirectory()){
                            tempStatus = 1;
                            source = R.drawable.ic_folder_black_24dp;
                        }
                        fileNames.add(new Recordset(tempStatus, file.getName(), source));
                    }

                    tv_path.setText(newpath);
                    myAdapter = new RestoreData.MyAdapter(getApplicationContext(),R.layout.br_listview,fileNames);
                    lst_rs.setAdapter(myAdapter);
                }

                // The comparison is case-sensitive, so a name ending in ".CSV" does not open the
                // dialog.
                if(fileNameData.equals(".csv")){
                    // The folder and file name are passed separately and joined with "/" when the
                    // import runs.
                    DialogFragment alertDialog = RestoreDialog.newInstance(tv_path.getText().toString(),itemData);
                    alertDialog.show(getSupportFragmentManager(), "restore");
                }
            }
        });
    }

    /**
     * Confirmation dialog for the import; its inputs travel in the argument bundle set by
     * newInstance and are read back in onCreateDialog.
     */
    public static class RestoreDialog extends DialogFragment {
        String itemData, path;

        /**
         * The only checkbox; checking it sets overwrite.
         */
        final CharSequence[] myList = {"Overwrite data"};
        /**
         * 1 means every existing row is deleted before the import.
         */
        Integer overwrite = 0;

        // Whether the text that splitLine split last ended inside a quoted field.
        boolean quoted;

        static RestoreDialog newInstance(String path, String item) {
            RestoreDialog r = new RestoreDialog();

            Bundle args = new Bundle();
            args.putString("itemData", item);
            args.putString("path", path);
            r.setArguments(args);

            return r;
        }

        // Splits a CSV line on commas into six fields, dropping newline characters outside quotes.
        // A field in double quotes keeps its commas and line breaks, and "" in it is one quote.
        // Commas after the fifth stay in the last field, and fields that are missing are empty.
        public String[] splitLine(String text) {
            // j is the index of the field being filled; it stops at 5, so later commas land in the
            // last field.
            String test[] = {"", "", "", "", "", ""};
            int j = 0;
            String temp = "";
            // quoted is reset on each call, so the caller must pass the whole joined record again
            // rather than only the new line.
            quoted = false;
            int size = text.length();
            for (int i = 0; i < size; i++) {
                char ch = text.charAt(i);
                // A doubled quote inside quotes adds one quote and skips the second: "a""b",c
                // gives a"b and c.
                if (ch == '"' && quoted && i + 1 < size && text.charAt(i + 1) == '"') {
                    temp = temp + ch;
                    i++;
                } else if (ch == '"' && (quoted || temp.length() == 0)) {
                    quoted = !quoted;
                } else if (ch == ',' && !quoted && j < 5) {
                    test[j] = temp;
                    j++;
                    temp = "";
                } else {
                    if (ch != '\n' || quoted) {
                        temp = temp + ch;
                    }
                }
            }
            // The last field is stored after the loop, so x,y gives x, y and four empty fields,
            // and a line without commas fills only the first.
            test[j] = temp;
            return test;
        }

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);

            itemData = getArguments().getString("itemData");
            path = getArguments().getString("path");

            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getActivity());
            alertDialogBuilder.setTitle("Restore !!!");
            // A null checked array starts the box unchecked, matching overwrite's initial 0.
            alertDialogBuilder.setMultiChoiceItems(myList, null, new DialogInterface.OnMultiChoiceClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which, boolean isChecked) {
                    if (isChecked) {
                        overwrite = 1;
                    } else {
                        overwrite = 0;
                    }
                }
            });
            alertDialogBuilder.setPositiveButton("yes", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    DatabaseHelper db1 = new DatabaseHelper(getActivity());
                    String test = path + "/" + itemData;
                    // try-with-resources closes the stream on every path, and a missing file
                    // throws FileNotFoundException, an IOException, so it reaches the failure
                    // toast.
                    try (InputStream instream = new FileInputStream(test)) {
                        // When overwrite is checked, every existing row is deleted once the file
                        // is open, before the import starts.
                        if (overwrite == 1) {
                            db1.deleteDataAll();
                        }
                        if (instream != null) {
                            InputStreamReader inputreader = new InputStreamReader(instream);
                            BufferedReader buffreader = new BufferedReader(inputreader);
                            String line, more;
                            String[] s;
                            // The loop ends once readLine returns null.
                            do {
                                line = buffreader.readLine();
                                if (line != null) {
                                    s = splitLine(line);
                                    // A quoted field may hold line breaks: the lines after it are
                                    // joined until its quotes close.
                                    while (quoted && (more = buffreader.readLine()) != null) {
                                        line = line + "\n" + more;
                                        s = splitLine(line);
                                    }
                                    // Lines with no comma, such as blank lines, are skipped; the
                                    // test is on the raw text, so a comma inside quotes also
                                    // counts.
                                    if (line.indexOf(",") != -1) {
                                        db1.addList(s[0], s[1], s[2], s[3], s[4], s[5]);
                                    }
                                }
                            } while (line != null);
                            buffreader.close();
                            // Rows added before an IOException stay in the database, and a
                            // deletion done for overwrite is not undone on failure.
                            Toast.makeText(getActivity(), "Restore successfully", Toast.LENGTH_SHORT).show();
                        }
                    }catch(IOException ex){
                        ex.printStackTrace();
                        Toast.makeText(getActivity(), "Restore failed", Toast.LENGTH_SHORT).show();
                    }
                }
            });
            // "No" only dismisses the dialog; nothing is read or deleted.
            alertDialogBuilder.setNegativeButton("No", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {

                }
            });

            return alertDialogBuilder.create();
        }
    }

    @Override
    public void onClick(View v) {

    }
    /**
     * One list row: a name, its icon resource and a status of 0 for a file, 1 for a folder or 2
     * for "..".
     */
    public class Recordset {
        private String fileName;
        private Integer status;
        private Integer imageId;

        public Recordset(Integer status, String fileName, Integer imageId) {
            this.status = status;
            this.fileName = fileName;
            this.imageId = imageId;
        }
        public Integer getStatus() {
            return status;
        }

        public String getFileName() {
            return fileName;
        }

        public Integer getImageId() {
            return imageId;
        }
    }

    private class MyAdapter extends ArrayAdapter<RestoreData.Recordset>{
        private Context context;
        private LayoutInflater mLayoutInflater;
        List<RestoreData.Recordset> fileList;

        public MyAdapter(Context context, int resource, List<RestoreData.Recordset> fileList){
            super(context, resource, fileList);
            // Orders by status descending, then by name with case-sensitive compareTo, so ".."
            // comes first, then folders, then files, and "Zeta" sorts before "alpha".
            Collections.sort(fileList, new Comparator<Recordset>() {
                @Override
                public int compare(Recordset record1, Recordset record2) {
                    int c = record2.getStatus().compareTo(record1.getStatus());
                    if(c == 0)
                        c = record1.getFileName().compareTo(record2.getFileName());
                    return c;
                }
            });
            // This is the same list given to the superclass, so positions in getView match the
            // adapter's items.
            this.fileList = fileList;
            this.context = context;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent){
            ViewHolder1 mViewHolder;
            mLayoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // A new row is inflated and its views cached in a tagged holder; a recycled row reuses
            // its holder instead of searching its views again.
            if (convertView == null){
                mViewHolder = new ViewHolder1();
                // The layout is fixed here, so the resource passed to the constructor only reaches
                // the superclass.
                convertView = mLayoutInflater.inflate(R.layout.br_listview,null);
                mViewHolder.new_text = (TextView) convertView.findViewById(R.id.new_text);
                mViewHolder.new_folder = (ImageView) convertView.findViewById(R.id.new_folder);
                convertView.setTag(mViewHolder);
            }else{
                mViewHolder = (ViewHolder1)convertView.getTag();
            }

            mViewHolder.new_text.setText(fileList.get(position).getFileName());
            mViewHolder.new_folder.setImageResource(fileList.get(position).getImageId());
            return convertView;
        }
    }

    /**
     * Caches a row's two views so recycled rows skip findViewById.
     */
    static class ViewHolder1{
        TextView new_text;
        ImageView new_folder;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's up arrow finishes the activity; true is returned for every item, handled
        // or not.
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                break;
        }
        return true;
    }
}
