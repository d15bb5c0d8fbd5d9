/*
 * Exports all stored records to a CSV file in a folder the user picks by browsing external
 * storage. The browser starts in the public Downloads directory, lists its entries through
 * BackUpMyAdapter, and each tap on a folder or ".." rebuilds the list for the new path shown in
 * tv_path. The path text view is the only record of the current folder: the item-click handler
 * reads it to navigate, and onClick reads it to build the target file path. Saving writes one CSV
 * line per record and refuses to overwrite an existing file.
 */
package com.alnerix.passwords;

import android.content.Context;
import android.os.Bundle;
import android.os.Environment;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class BackupData extends AppCompatActivity implements View.OnClickListener {
    private Toolbar toolbar;
    /**
     * The adapter is replaced with a new one on every navigation, so this field always points at
     * the current folder's list.
     */
    private ListView lv_bk;
    private EditText et_fileName;
    private Button btn_save;
    private BackupData.BackUpMyAdapter myAdapter;
    private TextView tv_path;
    private ImageView location;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_backup_data);

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        lv_bk = (ListView) findViewById(R.id.lst_bk);
        et_fileName = (EditText) findViewById(R.id.file_name);
        btn_save = (Button) findViewById(R.id.btn_save);
        tv_path = (TextView) findViewById(R.id.tv_dir);
        location = (ImageView) findViewById(R.id.location);

        // default backup file name, editable by the user
        et_fileName.setText("Passwords.csv");
        btn_save.setOnClickListener(this);

        setSupportActionBar(toolbar);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle("Save to");

        List<Recordset> fileNames = new ArrayList<Recordset>();
        int tempStatus;

        // get the details of files in download folder
        File f = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
        // Each entry's icon follows its type: file icon for files, folder icon for directories.
        int source = R.drawable.ic_expand_less_black_24dp;
        tv_path.setText(f.getPath());

        // listFiles returns null when the directory cannot be read, in which case the list stays
        // empty and the starting folder has no ".." entry.
        if (f.isDirectory() && f.listFiles() != null) {
            for (File file : f.listFiles()) {
                if (file.isFile()) {
                    // Status 0 marks files, 1 directories; with the descending sort, directories
                    // are listed before files.
                    tempStatus = 0;
                    source = R.drawable.ic_file_outline_black_24dp;
                } else if (file.isDirectory()) {
                    tempStatus = 1;
                    source = R.drawable.ic_folder_black_24dp;
                } else
                    tempStatus = 1;
                fileNames.add(new Recordset(tempStatus, file.getName(), source));
            }
        }

        // the adapter sorts the items
        myAdapter = new BackUpMyAdapter(getApplicationContext(), R.layout.br_listview, fileNames);
        lv_bk.setAdapter(myAdapter);
        lv_bk.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                List<Recordset> fileNames = new ArrayList<Recordset>();
                String newpath = "";
                // The current folder is taken from the path label, not from any stored field.
                String data = tv_path.getText().toString();

                // The tapped entry's name is read back from the row's text view rather than from
                // the adapter's list.
                TextView pane = (TextView) view.findViewById(R.id.new_text);
                String itemData = pane.getText().toString();
                if (itemData.equals("..")) {
                    // Going up drops the last path segment, for example
                    // "/storage/emulated/0/Download" becomes "/storage/emulated/0".
                    newpath = data.substring(0, data.lastIndexOf("/"));
                } else {
                    newpath = data + "/" + itemData;
                }

                int source = R.drawable.ic_expand_less_black_24dp;
                File folder = new File(newpath);
                // Tapping a file builds a path that is not a directory, so nothing changes; the
                // path label and list are only updated when the target can be listed.
                if (folder.isDirectory() && folder.listFiles() != null) {
                    fileNames.clear();
                    // The ".." entry gets status 2, the highest value, so the descending sort
                    // always puts it first.
                    fileNames.add(new Recordset(2, "..", R.drawable.ic_expand_less_black_24dp));
                    int tempStatus;
                    for (File file : folder.listFiles()) {
                        if (file.isFile()) {
                            tempStatus = 0;
                            source = R.drawable.ic_file_outline_black_24dp;
                        } else if (file.isDirectory()) {
                            tempStatus = 1;
                            source = R.drawable.ic_folder_black_24dp;
                        } else
                            tempStatus = 1;
                        fileNames.add(new Recordset(tempStatus, file.getName(), source));
                    }

                    tv_path.setText(newpath);
                    myAdapter = new BackUpMyAdapter(getApplicationContext(), R.layout.br_listview, fileNames);
                    lv_bk.setAdapter(myAdapter);

                }

            }
        });

    }

    @Override
    public void onClick(View v) {
        FileWriter fw;
        // The target is the currently shown folder plus the typed name, for example
        // "/storage/emulated/0/Download/Passwords.csv".
        String f = tv_path.getText().toString() + "/" + et_fileName.getText().toString();

        if (v == btn_save) {
            try {
                File makeFile = new File(f);
                // An existing file is never opened, so a previous backup cannot be overwritten;
                // the user must pick another name.
                if (makeFile.exists() == false) {
                    fw = new FileWriter(makeFile);
                    DatabaseHelper db1 = new DatabaseHelper(getApplicationContext());

                    List<Record> record = db1.getList();
                    for (int i = 0; i < record.size(); i++) {
                        // Fields are written in the order title, account, password, username,
                        // website, description, with no header line; the reader must expect
                        // exactly this order.
                        String data = csvField(record.get(i).getTitle()) + "," +
                                csvField(record.get(i).getAccount()) + "," +
                                csvField(record.get(i).getPassword()) + "," +
                                csvField(record.get(i).getUsername()) + "," +
                                csvField(record.get(i).getWebsite()) + "," +
                                csvField(record.get(i).getDescription()) + "\n";


                        fw.append(data);
                    }
                    fw.flush();
                    fw.close();

                    Toast.makeText(getApplicationContext(), "File saved", Toast.LENGTH_SHORT).show();
                    // The screen closes only after a successful write; on an IOException it stays
                    // open with a toast.
                    finish();
                } else {
                    Toast.makeText(getApplicationContext(), "File already exists", Toast.LENGTH_SHORT).show();
                }

            } catch (IOException e) {
                e.printStackTrace();
                Toast.makeText(getApplicationContext(), "File not saved", Toast.LENGTH_SHORT).show();
            }
        }
    }

    // A field with a comma, a quote or a line break goes in double quotes, its quotes doubled, so
    // that RestoreData reads it back whole.
    private String csvField(String field) {
        // For example a,b becomes "a,b" and say "hi" becomes "say ""hi""" including the outer
        // quotes.
        if (field.contains(",") || field.contains("\"") || field.contains("\n") || field.contains("\r")) {
            return "\"" + field.replace("\"", "\"\"") + "\"";
        }
        return field;
    }

    /**
     * Returns true for every item; only the home arrow closes the screen.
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

    /**
     * One row of the folder list: status is 0 for a file, 1 for a directory and 2 for the ".."
     * entry, and imageId is the drawable resource shown beside the name.
     */
    public class Recordset {
        private Integer status;
        private String fileName;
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

    /**
     * Backs the folder list; the constructor sorts the passed list in place, so the caller's list
     * order changes too.
     */
    private class BackUpMyAdapter extends ArrayAdapter<Recordset> {
        private Context context;
        List<Recordset> fileList;
        private LayoutInflater mLayoutInflater;

        public BackUpMyAdapter(Context context, int resource, List<Recordset> fileList) {
            super(context, resource, fileList);
            // sort by status descending, then by file name
            Collections.sort(fileList, new Comparator<Recordset>() {
                @Override
                public int compare(Recordset lhs, Recordset rhs) {
                    // Comparing rhs to lhs gives descending status, so ".." (2) comes first, then
                    // directories (1), then files (0); equal status falls back to case-sensitive
                    // name order.
                    int result = rhs.getStatus().compareTo(lhs.getStatus());
                    if (result == 0)
                        result = lhs.getFileName().compareTo(rhs.getFileName());
                    return result;
                }
            });

            this.fileList = fileList;
            this.context = context;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            final BackupData.ViewHolder1 mViewHolder;
            mLayoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            if (convertView == null) {
                mViewHolder = new BackupData.ViewHolder1();
                convertView = mLayoutInflater.inflate(R.layout.br_listview, null);
                mViewHolder.new_text = (TextView) convertView.findViewById(R.id.new_text);
                mViewHolder.new_folder = (ImageView) convertView.findViewById(R.id.new_folder);
                convertView.setTag(mViewHolder);

            } else {
                mViewHolder = (BackupData.ViewHolder1) convertView.getTag();
            }
            mViewHolder.new_text.setText(fileList.get(position).getFileName());
            mViewHolder.new_folder.setImageResource(fileList.get(position).getImageId());

            return convertView;
        }


    }

    /**
     * Caches a row's icon and name views in the row's tag so getView can rebind a recycled row
     * without searching it again.
     */
    static class ViewHolder1 {
        ImageView new_folder;
        TextView new_text;
    }
}
