/*
 * Edits door-phone settings for up to three cameras and stores them in private SharedPreferences,
 * with some values shared and others kept per camera. Telephone, caller, DTMF and speaker values
 * use fixed keys, while port, domain, username, password and wifi use keys ending in the selected
 * camera's index, such as "Port0". Tapping a camera tab snapshots the on-screen camera fields into
 * prevCamera, highlights the tab, then reloads the fields for the new index. Copy pastes that
 * snapshot into the current camera, and nothing reaches storage until Save writes every field
 * under the current index.
 */
package com.simplemobiletools.ltekdoortel_pro.activities;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatButton;

import com.simplemobiletools.ltekdoortel_pro.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

public class MenuDialogActivity extends AppCompatActivity {
    private static final String TAG = "LTEK";
    /**
     * Number of camera tabs that the listener loop and the highlighting loop walk; it must not
     * exceed the size of cameras, or get(i) throws.
     */
    private static final int MAX_CAMERA = 3;
    ImageView imageView_back;
    ImageView imageView_main;
    LinearLayout ll_wifi;
    EditText  txtPort, txtDynDNS, txtUsername, txtPassword, txtCaller, txtTelNo, txtBtn1, txtBtn2;
    AppCompatButton save_btn, delete_btn, copy_btn;
    ImageView img_speaker, wifi_cross_img;
    LinearLayout btn_speaker;


    /**
     * Index of the camera whose fields are shown and saved. It starts at 0, so onCreate loads
     * camera 0's values.
     */
    int selectedCamera = 0;
    /**
     * Snapshot of the last camera's fields, keyed by field name. It holds nothing until the first
     * tab switch.
     */
    Map prevCamera = new HashMap();
    List<TextView> cameras = new ArrayList<TextView>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_menu_dialog);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);

        // Camera Buttons Initialized
        camera1 = findViewById(R.id.camera1);
        camera2 = findViewById(R.id.camera2);
        camera3 = findViewById(R.id.camera3);
        cameras.add(camera1);
        cameras.add(camera2);
        cameras.add(camera3);

        // Each listener captures its own copy of the index, so tab i always selects camera i.
        for (int i = 0; i < MAX_CAMERA; i++) {
            int finalI = i;
            try {
                cameras.get(finalI).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        System.out.println("image init" + finalI);
                        setCameraEnabled(finalI);
                    }
                });
            } catch (Exception e) {
                System.out.println("error::");
                System.out.println("error::" + e.getMessage());
                // If a tab view is missing, setOnClickListener throws, and the break leaves that
                // tab and any later ones without a listener.
                break;
            }


        }


        imageView_back = findViewById(R.id.img_back_menu_dialog);
        imageView_main = findViewById(R.id.img_back_main_menu_dialog);

        ll_wifi = findViewById(R.id.ll_wifi);
        txtTelNo = findViewById(R.id.et_telephone_no);
        txtCaller = findViewById(R.id.et_caller_id);
        txtSubDomain = findViewById(R.id.et_sub_dyn_dns_domain);
        txtPort = findViewById(R.id.et_port);
        txtDynDNS = findViewById(R.id.et_dyn_dns_domain);
        txtUsername = findViewById(R.id.et_username);
        txtPassword = findViewById(R.id.et_password);
        txtBtn1 = findViewById(R.id.et_switch_one_dtmf);
        txtBtn2 = findViewById(R.id.et_switch_two_dtmf);
        save_btn = findViewById(R.id.btnSaveDetail);
        delete_btn = findViewById(R.id.btnDeleteDetail);
        copy_btn = findViewById(R.id.btnCopyDetail);

        img_speaker = findViewById(R.id.img_speaker_view);
        btn_speaker = findViewById(R.id.img_speaker_btn);
        wifi_cross_img = findViewById(R.id.img_wifi);

        SharedPreferences sharedPreferences = getSharedPreferences("shared_pref_name", MODE_PRIVATE);

        txtTelNo.setText(sharedPreferences.getString("Telephone", ""));
        txtCaller.setText(sharedPreferences.getString("Caller", ""));
        // Only the four connection fields and wifi use indexed keys. Telephone, caller, DTMF and
        // speaker are the same for every camera.
        txtPort.setText(sharedPreferences.getString("Port" + selectedCamera, ""));
        txtDynDNS.setText(sharedPreferences.getString("SubDomain" + selectedCamera, ""));
        txtUsername.setText(sharedPreferences.getString("username" + selectedCamera, ""));
        txtPassword.setText(sharedPreferences.getString("password" + selectedCamera, ""));
        txtBtn1.setText(sharedPreferences.getString("DTMF1", ""));
        txtBtn2.setText(sharedPreferences.getString("DTMF2", ""));
        // Speaker and wifi states are held as image visibility and read back from it on save, so
        // the images act as the checkboxes.
        img_speaker.setVisibility(sharedPreferences.getBoolean("Speaker", false) ? View.VISIBLE : View.GONE);

        if (sharedPreferences.getBoolean("wifi" + selectedCamera, false)) {
            wifi_cross_img.setVisibility(View.VISIBLE);
        } else {
            wifi_cross_img.setVisibility(View.GONE);
        }


        save_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                SharedPreferences sharedPreferences = getSharedPreferences("shared_pref_name", MODE_PRIVATE);
                SharedPreferences.Editor editor = sharedPreferences.edit();

                editor.putString("Telephone", txtTelNo.getText().toString());
                editor.putString("Caller", txtCaller.getText().toString());
                editor.putString("SubDomain" + selectedCamera, txtDynDNS.getText().toString());
                editor.putString("Port" + selectedCamera, txtPort.getText().toString());
                editor.putString("username" + selectedCamera, txtUsername.getText().toString());
                editor.putString("password" + selectedCamera, txtPassword.getText().toString());
                editor.putString("DTMF1", txtBtn1.getText().toString());
                editor.putString("DTMF2", txtBtn2.getText().toString());
                editor.putBoolean("Speaker", img_speaker.getVisibility() == View.VISIBLE);
                // Wifi is saved as true for any visibility other than GONE, so INVISIBLE would
                // also count as on.
                editor.putBoolean("wifi" + selectedCamera, wifi_cross_img.getVisibility() != View.GONE);

                // commit writes synchronously, so the values are stored before the toast appears
                // and before a tab switch reads them.
                editor.commit();

                Toast.makeText(getApplicationContext(), "Settings Saved", Toast.LENGTH_SHORT).show();

            }
        });

        // Only the on-screen camera fields and the wifi mark are cleared. Stored values stay until
        // Save overwrites them, and switching tabs first reloads them.
        delete_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                txtDynDNS.setText("");
                txtUsername.setText("");
                txtPassword.setText("");
                txtPort.setText("");
                wifi_cross_img.setVisibility(View.GONE);
            }
        });

        copy_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Copy acts only when all four camera fields are empty, so it never overwrites
                // text the user has entered.
                if (txtDynDNS.getText().toString().equals("") &&
                        txtUsername.getText().toString().equals("") &&
                        txtPassword.getText().toString().equals("") &&
                        txtPort.getText().toString().equals("")) {
                    try {
                        // Before any tab switch the map has no entries, so get returns null and
                        // toString throws. The catch then leaves the fields unchanged.
                        String txtDynDNS = prevCamera.get("txtDynDNS").toString();
                        String txtUsername = prevCamera.get("txtUsername").toString();
                        String txtPassword = prevCamera.get("txtPassword").toString();
                        String txtPort = prevCamera.get("txtPort").toString();
                        String wifi_cross_img = prevCamera.get("wifi_cross_img").toString();

                        System.out.println("copy data ");
                        System.out.println(txtDynDNS);
                        System.out.println(txtUsername);
                        System.out.println(txtPort);
                        System.out.println(wifi_cross_img);
                        MenuDialogActivity.this.txtDynDNS.setText(txtDynDNS);
                        MenuDialogActivity.this.txtUsername.setText(txtUsername);
                        MenuDialogActivity.this.txtPassword.setText(txtPassword);
                        MenuDialogActivity.this.txtPort.setText(txtPort);
                        // The snapshot encodes wifi as "1" for on and "" for off, matching
                        // copyCamera.
                        if (Objects.equals(wifi_cross_img, "1")) {
                            MenuDialogActivity.this.wifi_cross_img.setVisibility(View.VISIBLE);
                        } else {
                            MenuDialogActivity.this.wifi_cross_img.setVisibility(View.GONE);
                        }
                    } catch (Exception e) {
                        System.out.println("error " + e.getMessage());
                    }


                }
            }
        });

        imageView_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();

            }
        });

        imageView_main.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(MenuDialogActivity.this, Home.class);
                // With CLEAR_TOP, if Home is already in the back stack, the activities
                // above it are finished, this one included.
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
            }
        });

        // The speaker image and the speaker button both toggle the same visibility, which Save
        // stores as the Speaker flag.
        img_speaker.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (img_speaker.getVisibility() == View.VISIBLE)
                    img_speaker.setVisibility(View.GONE);
                else
                    img_speaker.setVisibility(View.VISIBLE);
            }
        });

        btn_speaker.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.d("TAG", "onClick: Visibility changed");
                if (img_speaker.getVisibility() == View.VISIBLE)
                    img_speaker.setVisibility(View.GONE);
                else
                    img_speaker.setVisibility(View.VISIBLE);

            }
        });

        // Tapping the mark only turns wifi off, while tapping the wifi row toggles it either way.
        wifi_cross_img.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Log.d(TAG, "onClick: IMAGE TAPPED");
                wifi_cross_img.setVisibility(View.GONE);
            }
        });


        ll_wifi.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Log.d(TAG, "onClick: WIFI Tapped");
                if (wifi_cross_img.getVisibility() == View.GONE) {
                    wifi_cross_img.setVisibility(View.VISIBLE);
                } else {
                    wifi_cross_img.setVisibility(View.GONE);
                }
            }
        });


    }

    /**
     * Switches the visible camera. For example, going from camera 0 to 2 stores camera 0's
     * on-screen values in prevCamera, clears every tab's background, highlights tab 2 and loads
     * Port2, SubDomain2, username2, password2 and wifi2.
     */
    void setCameraEnabled(int index) {
        // The snapshot must be taken before updateCamera overwrites the fields, or Copy would
        // paste the new camera's own values.
        copyCamera();
        for (int i = 0; i < MAX_CAMERA; i++) {
            cameras.get(i).setBackgroundColor(Color.TRANSPARENT);
        }
        // Set before loading so that a later Save writes under the new index. Unsaved edits to the
        // previous camera survive only in the snapshot.
        selectedCamera = index;
        cameras.get(index).setBackgroundColor(
                Color.parseColor("#319DD7"));
        updateCamera(index);
    }

    /**
     * Replaces the four camera fields and the wifi mark with the stored values for index, using ""
     * and off when a key is absent. The shared fields are left as they are.
     */
    void updateCamera(int index) {
        SharedPreferences sharedPreferences = getSharedPreferences("shared_pref_name", MODE_PRIVATE);

        txtPort.setText(sharedPreferences.getString("Port" + index, ""));
        txtDynDNS.setText(sharedPreferences.getString("SubDomain" + index, ""));
        txtUsername.setText(sharedPreferences.getString("username" + index, ""));
        txtPassword.setText(sharedPreferences.getString("password" + index, ""));

        if (sharedPreferences.getBoolean("wifi" + index, false)) {
            wifi_cross_img.setVisibility(View.VISIBLE);
        } else {
            wifi_cross_img.setVisibility(View.GONE);
        }


    }

    /**
     * Stores what the fields show, including unsaved edits, so Copy can paste one camera's
     * settings into another without saving first.
     */
    void copyCamera() {
        prevCamera.put("txtDynDNS", txtDynDNS.getText());
        prevCamera.put("txtUsername", txtUsername.getText());
        prevCamera.put("txtPassword", txtPassword.getText());
        prevCamera.put("txtPort", txtPort.getText());
        prevCamera.put("wifi_cross_img", wifi_cross_img.getVisibility() == View.VISIBLE ? "1" : "");
    }

    TextView camera1;
    TextView camera2;
    TextView camera3;
    EditText txtSubDomain;

    /**
     * Calls finish after the default back handling. The back arrow also leads here.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();

    }



}
