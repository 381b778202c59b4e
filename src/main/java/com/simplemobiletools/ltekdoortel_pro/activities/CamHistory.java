/*
 * Lists the files in the DoorTelPro folder on external storage as a history, newest first, each
 * with a date label read from its file name. onCreate does all the work. It copies the directory
 * listing into a list, sorts it oldest to newest by last-modified time, and builds one
 * DAOCamHistory.CAMHistory per file from its absolute path and label. It then reverses that list
 * and hands it to a CamHistoryTile adapter on a vertical RecyclerView.
 */
package com.simplemobiletools.ltekdoortel_pro.activities;

import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.simplemobiletools.ltekdoortel_pro.R;
import com.simplemobiletools.ltekdoortel_pro.adapters.CamHistoryTile;
import com.simplemobiletools.ltekdoortel_pro.models.DAOCamHistory;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

public class CamHistory extends AppCompatActivity {

    RecyclerView recyclerview;
    ImageView imageView_back;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Window window = getWindow();
        // Lets the window draw under a translucent status bar.
        window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        setContentView(R.layout.activity_cam_history);

        recyclerview = findViewById(R.id.listView);
        imageView_back = findViewById(R.id.img_back_cam_history);
        imageView_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        ArrayList<DAOCamHistory.CAMHistory> list = new ArrayList<>();
        try {
            String path = Environment.getExternalStorageDirectory().toString() + "/DoorTelPro";
            Log.d("Files", "Path: " + path);
            File directory = new File(path);
            // listFiles returns null when the folder is missing or unreadable. Reading
            // files.length then throws, the outer catch swallows it, and the RecyclerView is left
            // without an adapter.
            File[] files = directory.listFiles();
            List<File> filesTemp = new ArrayList<>();

            // The array is copied into a List so that List.sort can order it.
            for (int i = 0; i < files.length; i++) {
                filesTemp.add(files[i]);
            }
            filesTemp.sort(new Comparator<File>() {
                @Override
                public int compare(File f1, File f2) {
                    // Ascending order, so the oldest file comes first until the list is reversed
                    // below.
                    return Long.compare(f1.lastModified(), f2.lastModified());
                }
            });


            Log.d("Files", "Size: " + files.length);
            for (int i = 0; i < filesTemp.size(); i++) {
                // This stays empty when the name cannot be parsed, so such a file still gets a
                // row, with a blank label.
                String currentDateandTime = "";

                try {
                    // File names carry a millisecond timestamp after a three-character prefix
                    String timestamp = filesTemp.get(i).getName().split("\\.")[0];
                    // For example, "IMG1234.jpg" becomes "IMG1234" after the split and "1234"
                    // after the substring. That value is then read as epoch milliseconds.
                    timestamp = timestamp.substring(3);

                    Date d2 = new Date(Long.parseLong(timestamp));
                    SimpleDateFormat sdf = new SimpleDateFormat("dd-MM-yyyy    HH:mm");
                    currentDateandTime = sdf.format(d2);
                }catch(Exception e ){

                }

                DAOCamHistory.CAMHistory photo = new DAOCamHistory.CAMHistory(filesTemp.get(i).getAbsolutePath(), currentDateandTime);
                list.add(photo);
            }
            // Reversing the oldest-first order puts the most recently modified file at the top.
            Collections.reverse(list);
            Log.d("LTEK", "onCreate: TOTAL LIST ITEMS:" + list.size());
            CamHistoryTile simpleAdapter = new CamHistoryTile(this, list);
            simpleAdapter.bindData();
            recyclerview.setLayoutManager(new LinearLayoutManager(this));
            recyclerview.setAdapter(simpleAdapter);
        } catch (Exception ex) {
        }

    }
}
