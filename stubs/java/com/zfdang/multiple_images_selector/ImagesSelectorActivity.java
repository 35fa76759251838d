/*
 * STAND-IN for the multiple-images-selector library's picker activity (com.zfdang), which no
 * registry serves. Own code, written from the app's single caller (EventDetailsFragment): it
 * lists the image files on the device's shared storage (Pictures and DCIM, walked recursively),
 * keeps the ones of at least "selector_min_image_size" bytes, starts with
 * "selector_initial_selected_list" ticked, lets at most "selector_max_image_number" be ticked and
 * returns their paths in "selector_results". The camera ("selector_show_camera") is a device and
 * is not offered.
 */
package com.zfdang.multiple_images_selector;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.util.SparseBooleanArray;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;

/**
 * Shows image paths as a checkable text list rather than the library's thumbnail grid.
 */
public class ImagesSelectorActivity extends Activity {
    private final ArrayList<String> paths = new ArrayList<>();
    private ListView listView;
    private Button doneButton;
    private int maxCount;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        maxCount = intent.getIntExtra("selector_max_image_number", 9);
        long minSize = intent.getIntExtra("selector_min_image_size", 0);
        ArrayList<String> initial = intent.getStringArrayListExtra("selector_initial_selected_list");
        if (initial == null) {
            initial = new ArrayList<>();
        }
        // Walks only Pictures and DCIM on disk, where the library reads images from the media
        // store, so images kept in other folders are not offered.
        collect(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), minSize);
        collect(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), minSize);
        Collections.sort(paths);
        for (String path : initial) {
            if (!paths.contains(path)) {
                paths.add(path);
            }
        }

        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        listView = new ListView(this);
        listView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
        listView.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_multiple_choice, paths));
        for (String path : initial) {
            listView.setItemChecked(paths.indexOf(path), true);
        }
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (listView.isItemChecked(position) && selected().size() > maxCount) {
                    listView.setItemChecked(position, false);
                    Toast.makeText(ImagesSelectorActivity.this, "At most " + maxCount + " images", Toast.LENGTH_SHORT).show();
                }
                showCount();
            }
        });
        doneButton = new Button(this);
        doneButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setResult(RESULT_OK, new Intent().putStringArrayListExtra("selector_results", selected()));
                finish();
            }
        });
        showCount();
        root.addView(doneButton, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        root.addView(listView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1f));
        setContentView(root);
    }

    private void collect(File dir, long minSize) {
        File[] files = dir == null ? null : dir.listFiles();
        if (files == null) {
            return;
        }
        for (File file : files) {
            String name = file.getName().toLowerCase();
            if (file.isDirectory()) {
                collect(file, minSize);
            } else if ((name.endsWith(".jpg") || name.endsWith(".jpeg") || name.endsWith(".png")) && file.length() >= minSize) {
                paths.add(file.getAbsolutePath());
            }
        }
    }

    private ArrayList<String> selected() {
        ArrayList<String> result = new ArrayList<>();
        SparseBooleanArray checked = listView.getCheckedItemPositions();
        for (int i = 0; i < paths.size(); i++) {
            if (checked.get(i)) {
                result.add(paths.get(i));
            }
        }
        return result;
    }

    private void showCount() {
        doneButton.setText("Done (" + selected().size() + "/" + maxCount + ")");
    }
}
