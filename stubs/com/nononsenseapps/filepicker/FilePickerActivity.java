package com.nononsenseapps.filepicker;

import android.app.ListActivity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.io.File;
import java.io.FileFilter;

/**
 * Stand-in for the file picker library's activity: lists the folders under the start path and
 * returns the picked one as a file Uri.
 */
public class FilePickerActivity extends ListActivity {
    private File[] folders;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        folders = new File(getIntent().getStringExtra("nononsense.intent.START_PATH")).listFiles(new FileFilter() {
            @Override
            public boolean accept(File file) {
                return file.isDirectory();
            }
        });
        if (folders == null) folders = new File[0];
        setListAdapter(new ArrayAdapter<File>(this, android.R.layout.simple_list_item_1, folders));
    }

    @Override
    protected void onListItemClick(ListView list, View view, int position, long id) {
        setResult(RESULT_OK, new Intent().setData(Uri.fromFile(folders[position])));
        finish();
    }
}
