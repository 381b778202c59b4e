/*
 * Shows a live video stream from one of three configured cameras and also serves as the phone call
 * screen, with answer, hang-up and tone buttons driven through CallManager. onCreate binds the
 * views and click handlers. onStart asks for the default dialer role. onResume restarts the stream
 * for the selected camera, syncs the buttons to the current call and registers a CallManager
 * listener whose state changes reach updateCallState. Each camera plays through ExoPlayer or
 * LibVLC, depending on its saved wifi flag. A PNG snapshot is saved only when a ringing call has
 * armed canCapture, a player reports playback and camera 0 is selected.
 */
package com.simplemobiletools.ltekdoortel_pro.activities;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.role.RoleManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.SurfaceTexture;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.Settings;
import android.telecom.Call;
import android.telecom.PhoneAccount;
import android.telecom.TelecomManager;
import android.util.Base64;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.TextureView;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;
import androidx.core.app.ActivityCompat;

import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.PlaybackException;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.ui.StyledPlayerView;
import com.simplemobiletools.ltekdoortel_pro.R;
import com.simplemobiletools.ltekdoortel_pro.helpers.CallManager;
import com.simplemobiletools.ltekdoortel_pro.helpers.CallManagerListener;
import com.simplemobiletools.ltekdoortel_pro.helpers.PhoneState;
import com.simplemobiletools.ltekdoortel_pro.helpers.SingleCall;
import com.simplemobiletools.ltekdoortel_pro.helpers.ToneGeneratorHelper;

import io.reactivex.disposables.Disposable;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.videolan.libvlc.LibVLC;
import org.videolan.libvlc.util.VLCVideoLayout;

/**
 * Acts as the ExoPlayer listener and the TextureView listener for the stream views. The player
 * callbacks toggle the error overlay and the video views and trigger snapshots, and the texture
 * callback resizes the VLC output.
 */
public class Home extends AppCompatActivity implements
        MediaPlayer.OnPreparedListener, SurfaceHolder.Callback,
        Player.Listener, TextureView.SurfaceTextureListener, Thread.UncaughtExceptionHandler {

    /**
     * Window in milliseconds for the key card's double press: a press at most this long after the
     * stored press sends the tones.
     */
    private final int mDoubleClickInterval = 400;
    /**
     * Number of files kept in the DoorTelPro folder after each saved snapshot; older files beyond
     * this count are deleted.
     */
    private static final int MAX_HISTORY = 10;
    /**
     * Upper bound of the loop in onCreate that wires the camera cards, so cameras must hold at
     * least this many entries by then.
     */
    private static final int MAX_CAMERA = 3;
    /**
     * A card's position in this list is the camera index passed to setCameraEnabled and the suffix
     * of that camera's preference keys.
     */
    List<CardView> cameras = new ArrayList<>();
    ImageView camBtn1, camBtn2, camBtn3;
    private MediaPlayer _mediaPlayer;
    private SurfaceHolder _surfaceHolder;

    ToneGeneratorHelper toneGeneratorHelper;

    /**
     * surfaceView carries the ExoPlayer stream and surfaceView1 the VLC stream. captureFrame reads
     * its bitmap from whichever of the two is visible, preferring surfaceView.
     */
    TextureView surfaceView, surfaceView1;
    FrameLayout videoFrameLayout, camView;
    /**
     * Hidden once ExoPlayer reports playback, or when the selected camera uses the VLC path.
     */
    TextureView surfaceViewTemp;
    StyledPlayerView playerView;
    ProgressBar progressBar;

    View errorView;
    LinearLayout errorLL;
    /**
     * Nothing assigns these fields. getRtspHeaders reads them.
     */
    static String USERNAME = "", PASSWORD = "", RTSP_URL = "";
    ExoPlayer player;
    MyPlayer myPlayer;
    LibVLC mLibVlc;
    org.videolan.libvlc.MediaPlayer mediaPlayer;
    VLCVideoLayout mVideoLayout;


    private CardView buttonAnswer, buttonHangup;
    private TextView textDisplayName, textDuration, textStatus;

    private Disposable timerDisposable, updatesDisposable;
    private CallManagerListener callManagerListener;
    private final int REQUEST_CODE_SET_DEFAULT_DIALER = 123;

    ImageView img_menu, img_dialer;
    CardView cv_keypad_test, cv_keypad, c_v_call_end, c_v_call_receive,
            cv_speaker, cv_key, cv_switch_two, cv_switch_one;

    CardView camera1, camera2, camera3;
    ImageView cv_speaker1, cv_switch_two1, cv_switch_one1;
    ImageView iv_call_receive1, iv_call_end1;

    ImageView dialPad;

    ImageView key;

    ImageView snapBtn;

    /**
     * canCapture is armed by a ringing call and cleared after a saved snapshot or on disconnect.
     * isVideoPlaying follows the player callbacks and is cleared on every camera switch.
     * captureFrame needs both to be true.
     */
    boolean canCapture = false, isVideoPlaying=false;

    /**
     * This intent opens Home, which is also the call screen.
     */
    public Intent getStartIntent(Context context) {
        return new Intent(context, Home.class);
    }

    /**
     * Static, so the last key press time carries over between Home instances. Its start value of 0
     * lies far more than the interval before any real clock reading, so the first press never
     * counts as a double press.
     */
    static private long LAST_CLICK_TIME = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        // These window flags keep the display on, and let the activity show above the lock screen
        // and turn the screen on when it appears.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);

        getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);

        toneGeneratorHelper = new ToneGeneratorHelper(Home.this, 150);

        setContentView(R.layout.home);
        errorView = findViewById(R.id.errorView);
        errorLL = findViewById(R.id.errorLL);
        camera1 = findViewById(R.id.cameraBtn1);
        camera2 = findViewById(R.id.cameraBtn2);
        camera3 = findViewById(R.id.cameraBtn3);

        // The order here fixes the index of each card: camera1 is 0, camera2 is 1 and camera3 is
        // 2, matching the icon handling in setCameraEnabled.
        cameras.add(camera1);
        cameras.add(camera2);
        cameras.add(camera3);

        camBtn1 = findViewById(R.id.camBtn1);
        camBtn2 = findViewById(R.id.camBtn2);
        camBtn3 = findViewById(R.id.camBtn3);

        // Starts with the first camera's highlighted icon, which matches selectedCamera's default
        // of 0.
        camBtn1.setBackground(getDrawable(R.drawable.kam1_u));

        // Each handler keeps its own finalI copy, because the anonymous class needs an effectively
        // final value, so clicking card i calls setCameraEnabled(i). The catch stops the wiring at
        // the first failure, which leaves the later cards without handlers.
        for (int i = 0; i < MAX_CAMERA; i++) {
            final int finalI = i;
            try {
                System.out.println("image init before" + finalI);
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
                break;
            }


        }


        surfaceView = findViewById(R.id.surfaceView);
        camView = findViewById(R.id.camView);

        surfaceView1 = findViewById(R.id.surfaceView1);

        surfaceViewTemp = findViewById(R.id.surfaceViewTemp);

        buttonAnswer = findViewById(R.id.c_v_call_receive);
        buttonHangup = findViewById(R.id.c_v_call_end);
        img_menu = findViewById(R.id.img_menu);
        img_dialer = findViewById(R.id.img_dialer);


        cv_keypad_test = findViewById(R.id.c_v_keypad_test);
        cv_key = findViewById(R.id.c_v_key);
        cv_speaker = findViewById(R.id.c_v_speaker);
        cv_switch_two = findViewById(R.id.c_v_switch_two);
        cv_switch_one = findViewById(R.id.c_v_switch_one);

        cv_speaker1 = findViewById(R.id.c_v_speaker1);
        cv_switch_two1 = findViewById(R.id.c_v_switch_two1);
        cv_switch_one1 = findViewById(R.id.c_v_switch_one1);
        c_v_call_receive = findViewById(R.id.c_v_call_receive);
        c_v_call_end = findViewById(R.id.c_v_call_end);

        iv_call_receive1 = findViewById(R.id.iv_call_receive1);
        iv_call_end1 = findViewById(R.id.iv_call_end1);

        dialPad = findViewById(R.id.iv_dail_icon);
        key = findViewById(R.id.iv_lock_icon);

        snapBtn = findViewById(R.id.img_snap);


        // Disables and greys the in-call controls until a call state below, in onResume or in
        // updateCallState turns them on.
        changeVisibility(View.GONE);


        SharedPreferences sharedPreferences = getSharedPreferences("shared_pref_name", MODE_PRIVATE);

        // buttonAnswer and c_v_call_receive are the same view, as are buttonHangup and
        // c_v_call_end, so in each branch the later call wins. Both branches end with the answer
        // button visible and the hang-up button hidden.
        if (CallManager.isOnCall()) {
            Log.d("TAG Home", "onCreate: is on call");
            c_v_call_receive.setVisibility(View.VISIBLE);
            buttonAnswer.setVisibility(View.VISIBLE);
            c_v_call_end.setVisibility(View.GONE);
            buttonHangup.setVisibility(View.GONE);
        } else {
            c_v_call_receive.setVisibility(View.GONE);
            buttonAnswer.setVisibility(View.VISIBLE);
            c_v_call_end.setVisibility(View.GONE);
            buttonHangup.setVisibility(View.GONE);
        }

        // A ringing call also shows the hang-up button. An active call enables the in-call
        // controls, while the hang-up button stays hidden until onResume or a state change updates
        // it.
        if (CallManager.getMyCalls() != null && CallManager.getMyCalls().getState() == Call.STATE_RINGING) {
            buttonHangup.setVisibility(View.VISIBLE);
        }else if (CallManager.getMyCalls() != null && CallManager.getMyCalls().getState() == Call.STATE_ACTIVE) {
            changeVisibility(View.VISIBLE);
        }

        cv_keypad_test.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(Home.this, KeypadDialogActivity.class);
                startActivity(intent);
            }
        });

        img_menu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(Home.this, MenuDialogActivity.class);
                startActivity(intent);
            }
        });
        // While CallManager reports a call, this button accepts it and enables the controls.
        // Otherwise it places an outgoing call to the number saved under "Telephone".
        c_v_call_receive.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                if (CallManager.isOnCall()) {
                    CallManager.acceptCall();
                    changeVisibility(View.VISIBLE);
                } else {

                    SharedPreferences sharedPreferences = getSharedPreferences("shared_pref_name", MODE_PRIVATE);

                    // A missing or empty saved number stops here with a toast, before any call is
                    // attempted.
                    if (sharedPreferences.getString("Telephone", "").equals("")) {
                        Toast.makeText(getApplicationContext(), "Telephone number not saved", Toast.LENGTH_SHORT).show();
                        return;
                    }


                    Uri callUri = Uri.fromParts(PhoneAccount.SCHEME_TEL, sharedPreferences.getString("Telephone", ""), null);

                    Bundle bundle = new Bundle();
                    // The "home" extra and the CurrentCallState flag both mark the outgoing call
                    // as started from this screen.
                    bundle.putBoolean("home", true);

                    CurrentCallState.getInstance().setFromHome(true);
                    TelecomManager telecomManager = (TelecomManager) getSystemService(TELECOM_SERVICE);

                    // Without CALL_PHONE permission the click returns silently; no permission
                    // request is made here.
                    if (ActivityCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
                        return;
                    }

                    // placeCall is only invoked on API 23 and up; on older devices the click ends
                    // without a call.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        telecomManager.placeCall(callUri, bundle);
                    }

                }
            }
        });

        // Hang-up cancels the call through CallManager and greys the controls at once, without
        // waiting for the disconnected state.
        c_v_call_end.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    Log.d("TAG", "onClick: call ending");
                    CallManager.cancelCall();
                    changeVisibility(View.GONE);
                }
            }
        });

        // Sends the tone string saved under DTMF1; a missing or empty setting sends nothing,
        // because the loop in sendTonesFromString never runs.
        cv_switch_one.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                Log.d("TAG", "onClick: DTMF1");
                sendTonesFromString(sharedPreferences.getString("DTMF1", ""));
            }
        });

        cv_switch_two.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Log.d("TAG", "onClick: DTMF2");
                sendTonesFromString(sharedPreferences.getString("DTMF2", ""));

            }
        });

        cv_key.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Log.d("TAG", "onClick: Key");
                // Worked example: a press at t=1000 stores 1000, a press at t=1300 gives 300 ≤ 400
                // and sends "##", and a press at t=1600 gives 600 and becomes the new stored
                // press. A matching press does not update the stored time, so every press within
                // 400 ms of the stored one sends again.
                long currentClickTime = System.currentTimeMillis();
                long elapsedTime = currentClickTime - LAST_CLICK_TIME;

                // a second press within the interval sends the double-click tones
                if (elapsedTime <= mDoubleClickInterval) {
                    sendTonesFromString("##");
                } else {
                    LAST_CLICK_TIME = System.currentTimeMillis();
                }
            }
        });

        // This card sends the fixed string "***" as three tones; it does not change the audio
        // routing.
        cv_speaker.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Log.d("TAG", "onClick: speaker");
                sendTonesFromString("***");
            }
        });

        // The dialer icon behaves like back, so it also releases both players through
        // onBackPressed.
        img_dialer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Home.this.onBackPressed();
            }
        });

        // Opens the snapshot history screen.
        snapBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Home.this, CamHistory.class);
                startActivity(intent);

            }
        });

        // Installs a separate MyUncaughtExceptionHandler as the process default; Home's own
        // uncaughtException is not the handler registered here.
        Thread.setDefaultUncaughtExceptionHandler(new MyUncaughtExceptionHandler());
        // Runs on every onCreate, so the permission prompts or the all-files settings screen can
        // come up each time Home is created without access.
        requestStoragePermission();
    }

    /**
     * Only logs the failure; it neither rethrows nor stops the thread.
     */
    @Override
    public void uncaughtException(Thread t, Throwable e) {
        Log.d("LTEK", "uncaughtException: ERROR found");
    }


    /**
     * Saves one PNG of the visible stream after a short delay. The guard needs camera 0, an armed
     * canCapture and a playing stream. If any of these is missing it returns at once, and a later
     * call from a playing callback, onResume or a ringing state tries again.
     */
    public void captureFrame() {
        if(selectedCamera!=0 || !canCapture || !isVideoPlaying)return;

        Log.d("CAPTURE", "captureFrame: surfaceView w="+surfaceView.getMeasuredWidth()+", h="+surfaceView.getMeasuredHeight());
        Log.d("CAPTURE", "captureFrame: surfaceView1 w="+surfaceView1.getMeasuredWidth()+", h="+surfaceView1.getMeasuredHeight());

        Handler handler = new Handler();

        // The delay is fixed when posting: 50 ms if the ExoPlayer view is visible at that moment,
        // otherwise 2000 ms. Which view to read is decided again when the runnable runs.
        handler.postDelayed(new Runnable() {
            public void run() {
                Date c = Calendar.getInstance().getTime();

                try {
                    // The folder is only created on API 26 and up. Any failure, including a folder
                    // that already exists, is ignored, and the file write below decides whether
                    // the capture succeeds.
                    if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.O) {
                        Files.createDirectory(Paths.get(Environment.getExternalStorageDirectory().toString() + "/DoorTelPro"));
                    }
                } catch (Exception e){

                }
                // The file name is "cam" plus the current epoch milliseconds, so captures taken in
                // different milliseconds get separate files. Try-with-resources closes the stream
                // even when writing throws.
                try (FileOutputStream out = new FileOutputStream(Environment.getExternalStorageDirectory().toString() + "/DoorTelPro/cam"+c.getTime()+ ".png")) {
                    // PNG is lossless, so Bitmap.compress ignores the quality value of 100 for
                    // this format.
                    if(surfaceView.getVisibility()==View.VISIBLE)
                        surfaceView.getBitmap().compress(Bitmap.CompressFormat.PNG, 100, out);
                    else if(surfaceView1.getVisibility()==View.VISIBLE)
                        surfaceView1.getBitmap().compress(Bitmap.CompressFormat.PNG, 100, out);
                    Toast.makeText(getApplicationContext(), "Captured", Toast.LENGTH_SHORT).show();
                    Log.d("LTEK", "onClick: Success SAVED PNG");

                    // After saving, the whole folder is listed and sorted by modification time so
                    // that the history can be trimmed.
                    String path = Environment.getExternalStorageDirectory().toString() + "/DoorTelPro";

                    Log.d("Files", "Path: " + path);
                    File directory = new File(path);
                    File[] files = directory.listFiles();
                    List<File> filesTemp = new ArrayList<>();
                    for (int i = 0; i < files.length; i++) {
                        filesTemp.add(files[i]);
                    }

                    // oldest first, so only the newest MAX_HISTORY captures are kept
                    filesTemp.sort(new Comparator<File>() {
                        @Override
                        public int compare(File o1, File o2) {
                            return Long.compare(o1.lastModified(), o2.lastModified());
                        }
                    });
                    Log.d("Files", "Size: " + filesTemp.size());

                    // Worked example: with 12 files sorted oldest first, the loop runs for i = 10
                    // and 11 and deletes index 1 and then index 0, so the newest 10 remain. With
                    // 10 or fewer files nothing is deleted. Every file in the folder counts, not
                    // only captures.
                    for(int i = MAX_HISTORY; i < filesTemp.size(); i++)
                    {
                        Log.d("TEK", "captureFrame: Deleted " + (filesTemp.size() - i - 1));
                        filesTemp.get(filesTemp.size() - i - 1).delete();
                    }

                    // Disarms after a successful save, so one ringing gives one snapshot until
                    // something arms canCapture again.
                    canCapture = false;

                } catch (IOException e) {
                    // Handle the exception
                    e.printStackTrace();
                    // An IOException from opening or writing the file shows an error toast.
                    // canCapture stays armed, so a later playing callback can try again.
                    Toast.makeText(getApplicationContext(), "ERROR to Capture Stream", Toast.LENGTH_SHORT).show();
                    Log.d("LTEK", "onClick: ERROR to save image");
                }
            }
        }, surfaceView.getVisibility()==View.VISIBLE?50:2000);



    }

    /**
     * Passes each character to CallManager.addTones in string order; for example "##" gives two
     * calls with '#'. An empty string sends nothing.
     */
    public void sendTonesFromString(String tones) {
        for (int i = 0; i < tones.length(); ++i) {
            CallManager.addTones(tones.charAt(i));
        }
    }


    /**
     * Requests read and write external storage at runtime with code 1 unless both are already
     * granted. On API 30 and up it also opens the all-files access settings when the app is not a
     * storage manager, and falls back to the generic settings action if the package-specific
     * intent throws. Below API 30 it requests write access again with code 132.
     */
    public void requestStoragePermission() {
        if (checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                == PackageManager.PERMISSION_GRANTED && checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE)
                == PackageManager.PERMISSION_GRANTED) {
            Log.v("LTEK", "Permission is granted");
        } else {
            Log.v("LTEK", "Permission is revoked");
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE}, 1);
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            if (!Environment.isExternalStorageManager()) {
                try {
                    Intent intent = new Intent(Settings.ACTION_MANAGE_ALL_FILES_ACCESS_PERMISSION);
                    intent.addCategory("android.intent.category.DEFAULT");
                    intent.setData(Uri.parse(String.format("package:%s", getApplicationContext().getPackageName())));
                    startActivityForResult(intent, 2296);
                } catch (Exception e) {
                    Intent intent = new Intent();
                    intent.setAction(Settings.ACTION_MANAGE_ALL_FILES_ACCESS_PERMISSION);
                    startActivityForResult(intent, 2296);
                }
            }
        } else {
            //below android 11
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 132);
        }
    }

    /**
     * Only View.VISIBLE enables the in-call controls and shows their active icons. Any other value,
     * such as View.GONE, disables and greys them. The call buttons' icons are reset in both cases.
     */
    public void changeVisibility(int visibility) {

        // clr is the active or inactive color for the speaker card and both switch cards. The
        // keypad and key cards share the inactive color but use their own active color.
        String clr = (visibility == View.VISIBLE) ? "#FAE20E" : "#696A6A";

        cv_keypad_test.setBackgroundColor(Color.parseColor((visibility == View.VISIBLE) ? "#000000" : "#696A6A"));
        cv_key.setBackgroundColor(Color.parseColor((visibility == View.VISIBLE) ? "#000000" : "#696A6A"));
        cv_speaker.setBackgroundColor(Color.parseColor(clr));
        cv_switch_two.setBackgroundColor(Color.parseColor(clr));
        cv_switch_one.setBackgroundColor(Color.parseColor(clr));

        // Resets the answer and hang-up icons to their default pair in both cases; onResume sets
        // the ringing pair afterwards when a call is ringing.
        iv_call_end1.setBackground(getDrawable(R.drawable.asset6));
        iv_call_receive1.setBackground(getDrawable(R.drawable.asset12));

        if (visibility == View.VISIBLE) {
            cv_keypad_test.setEnabled(true);
            cv_key.setEnabled(true);
            cv_speaker.setEnabled(true);
            cv_switch_two.setEnabled(true);
            cv_switch_one.setEnabled(true);
            dialPad.setBackground(getDrawable(R.drawable.asset4));
            key.setBackground(getDrawable(R.drawable.asset5));

            cv_switch_one1.setBackground(getDrawable(R.drawable.asset1));
            cv_switch_two1.setBackground(getDrawable(R.drawable.asset2));
            cv_speaker1.setBackground(getDrawable(R.drawable.asset3));
        } else {
            cv_keypad_test.setEnabled(false);
            cv_key.setEnabled(false);
            cv_speaker.setEnabled(false);
            cv_switch_two.setEnabled(false);
            cv_switch_one.setEnabled(false);

            dialPad.setBackground(getDrawable(R.drawable.asset10));
            key.setBackground(getDrawable(R.drawable.asset11));


            cv_switch_one1.setBackground(getDrawable(R.drawable.asset7));
            cv_switch_two1.setBackground(getDrawable(R.drawable.asset8));
            cv_speaker1.setBackground(getDrawable(R.drawable.asset9));
        }


    }

    /**
     * Releases both player singletons before the usual back handling closes the activity.
     */
    @Override
    public void onBackPressed() {
        try {
            // finalize is declared to throw Throwable. Any failure is ignored so that back
            // navigation always completes.
            MyPlayer.getInstance(getApplicationContext()).finalize();
            MyVLCPlayer.getInstance(getApplicationContext()).finalize();
        } catch (Throwable e)
        {

        }
        super.onBackPressed();
    }

    @Override
    public void surfaceChanged(SurfaceHolder sh, int f, int w, int h) {

    }

    @Override
    public void surfaceCreated(SurfaceHolder sh) {


    }

    @Override
    public void surfaceDestroyed(SurfaceHolder sh) {
    }

    private Map<String, String> getRtspHeaders() {
        Map<String, String> headers = new HashMap<String, String>();
        String basicAuthValue = getBasicAuthValue(USERNAME, PASSWORD);
        headers.put("Authorization", basicAuthValue);
        return headers;
    }

    private String getBasicAuthValue(String usr, String pwd) {
        String credentials = usr + ":" + pwd;
        int flags = Base64.URL_SAFE | Base64.NO_WRAP;
        byte[] bytes = credentials.getBytes();
        return "Basic " + Base64.encodeToString(bytes, flags);
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        _mediaPlayer.start();
    }


    /**
     * The dialer check runs on every start, so a declined request comes back each time Home
     * becomes visible again.
     */
    @Override
    protected void onStart() {
        super.onStart();

        checkDefaultDialer();
    }

    /**
     * Compares this package with the current default dialer. On API 29 and up it asks for the
     * dialer role through RoleManager with code 120. Older versions send
     * ACTION_CHANGE_DEFAULT_DIALER naming this package, with code 123. onActivityResult receives
     * both answers.
     */
    private void checkDefaultDialer() {
        TelecomManager telecomManager = (TelecomManager) getSystemService(TELECOM_SERVICE);
        boolean isAlreadyDefaultDialer = getPackageName().equals(telecomManager.getDefaultDialerPackage());
        Log.d("gsaog", "Result:" + isAlreadyDefaultDialer + " ,deafult is " + telecomManager.getDefaultDialerPackage());
        if (!isAlreadyDefaultDialer) {
            Log.d("tagdailer", "checkDefaultDialer: " + getPackageName());
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                RoleManager roleManager = (RoleManager) getSystemService(ROLE_SERVICE);
                Intent intent = roleManager.createRequestRoleIntent(RoleManager.ROLE_DIALER);
                startActivityForResult(intent, 120);

            } else {
                Intent intent = new Intent(TelecomManager.ACTION_CHANGE_DEFAULT_DIALER)
                        .putExtra(TelecomManager.EXTRA_CHANGE_DEFAULT_DIALER_PACKAGE_NAME, getPackageName());
                startActivityForResult(intent, REQUEST_CODE_SET_DEFAULT_DIALER);
            }

        } else {
            Log.d("TAGDail", "alreday have perm");
        }
    }

    /**
     * Only codes 123 and 120 reach a result handler; all other codes, such as the storage
     * requests, go only to super.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        //result from open set as default dialog box
        if (requestCode == REQUEST_CODE_SET_DEFAULT_DIALER) {
            checkSetDefaultDialerResult(resultCode);
        } else if (requestCode == 120) {
            checkSetDefaultDialerResultAndroidQ(resultCode);

        }

    }

    public void openSomeActivityForResult() {

    }

    /**
     * For the older default-dialer request, shows a toast for acceptance, for refusal, or the raw
     * code for any other result.
     */
    private void checkSetDefaultDialerResult(int resultCode) {
        String message;
        switch (resultCode) {
            case Activity.RESULT_OK:
                message = "User accepted request to become default dialer";
                break;
            case Activity.RESULT_CANCELED:
                message = "User declined request to become default dialer";
                break;
            default:
                message = "Unexpected result code: " + resultCode;
        }
        Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
    }

    /**
     * For the dialer role request, only a refusal shows a toast; acceptance is silent.
     */
    private void checkSetDefaultDialerResultAndroidQ(int resultCode) {
        String message;
        switch (resultCode) {
            case Activity.RESULT_OK:
                break;
            case Activity.RESULT_CANCELED:
                message = "Declined request to become default dialer";
                Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
                break;
            default:
                message = "Unexpected result code: " + resultCode;
        }

    }

    /**
     * Index of the camera shown, 0 to 2. It starts at 0, and captureFrame only saves snapshots
     * while it is 0.
     */
    int selectedCamera = 0;
    /**
     * Resets all three icons to the plain set and then highlights the chosen one. An index outside
     * 0 to 2 leaves none highlighted but is still stored. Clearing isVideoPlaying makes
     * captureFrame wait for the new stream's playing callback, and updateCamera restarts the
     * stream.
     */
    void setCameraEnabled(int index)
    {
        camBtn1.setBackground(getDrawable(R.drawable.kam1));
        camBtn2.setBackground(getDrawable(R.drawable.kam2));
        camBtn3.setBackground(getDrawable(R.drawable.kam3));

        selectedCamera = index;
        if(index==0)
            camBtn1.setBackground(getDrawable(R.drawable.kam1_u));
        else  if(index==1)
            camBtn2.setBackground(getDrawable(R.drawable.kam2_u));
        else  if(index==2)
            camBtn3.setBackground(getDrawable(R.drawable.kam3_u));
        isVideoPlaying = false;
        updateCamera();
    }
    /**
     * Reads the selected camera's settings from keys that end in its index; for example camera 1
     * uses SubDomain1, username1, password1, Port1 and wifi1. Missing values default to empty
     * strings and false.
     */
    void updateCamera()
    {
        SharedPreferences sharedPreferences = getSharedPreferences("shared_pref_name", MODE_PRIVATE);

        String subDomain = sharedPreferences.getString("SubDomain"+selectedCamera, "");
        String username = sharedPreferences.getString("username"+selectedCamera, "");
        String password = sharedPreferences.getString("password"+selectedCamera, "");
        String port = sharedPreferences.getString("Port"+selectedCamera, "");
        boolean wifi = sharedPreferences.getBoolean("wifi" + selectedCamera, false);

        myPlayer = MyPlayer.getInstance(getApplicationContext());

        hideError();
        // For a wifi camera the VLC view is made visible before setupVLC receives it.
        if(wifi) {
            surfaceView1.setVisibility(View.VISIBLE);
        }

        Log.d("LTEK", "updateCamera: EXO h="+surfaceView.getMeasuredHeight()+", w="+surfaceView.getMeasuredWidth());
        Log.d("LTEK", "updateCamera: VLC h="+surfaceView1.getMeasuredHeight()+", w="+surfaceView1.getMeasuredWidth());
        Log.d("LTEK", "updateCamera: TEMP h="+surfaceViewTemp.getMeasuredHeight()+", w="+surfaceViewTemp.getMeasuredWidth());

        // VLC is set up for every camera, using camView's size as measured at this moment. Its
        // callbacks finish the activity on closing, show the error overlay on an error, and on
        // playback hide errors, mark the stream as playing and try a snapshot.
        MyVLCPlayer.getInstance(this).setupVLC(username, password, subDomain, port, surfaceView1, camView.getMeasuredHeight(), camView.getMeasuredWidth(), (val) -> {
            Log.d("TAG ", "Closing: callback"+val);
            isVideoPlaying = false;
            finish();
        }, (val) -> {
            isVideoPlaying = false;
            Log.d("TAG ", "Error: callback"+val);
            displayError();
        }, (val) -> {
            Log.d("TAG ", "Playing: callback"+val);
            hideError();
            isVideoPlaying = true;
            captureFrame();
            errorView.setVisibility(View.GONE);
        });

        // Non-wifi path: hides the VLC view, frees VLC and sets up ExoPlayer on surfaceView. It
        // passes this activity, which implements Player.Listener, and a closing callback that
        // finishes the activity.
        if (!wifi) {
            surfaceView1.setVisibility(View.GONE);
            MyVLCPlayer.getInstance(this).freeUpResources();
            myPlayer.setPlayer(username, password, subDomain, port, getApplicationContext(), surfaceView, this, (val) -> {
                Log.d("TAG ", "Closing: " + val);
                finish();
            });
            myPlayer.playEXO();
        }
         else {
            // Wifi path: only the VLC view stays visible, ExoPlayer is freed and VLC playback
            // starts.
            surfaceView1.setVisibility(View.VISIBLE);
            surfaceView.setVisibility(View.GONE);
            surfaceViewTemp.setVisibility(View.GONE);

            Log.d("LTEK", "WIFI: "+surfaceView.getMeasuredHeight()+", width="+surfaceView.getMeasuredWidth());
            myPlayer.freeUpResources();
            MyVLCPlayer.getInstance(this).playVLC();
        }
    }

    /**
     * Shows both the error layout and the overlay. hideError only hides errorLL, so errorView
     * stays up until a playing callback hides it.
     */
    void displayError()
    {
        errorLL.setVisibility(View.VISIBLE);
        errorView.setVisibility(View.VISIBLE);
        Log.d("DISPLAYERROR", "displayError: ");
    }
    void hideError()
    {
        errorLL.setVisibility(View.GONE);
    }

    /**
     * A ringing call forces camera 0, the only camera captureFrame accepts. setCameraEnabled calls
     * updateCamera itself, so in every branch the stream restarts once.
     */
    @Override
    protected void onResume() {
        super.onResume();

        Log.d("LTEK", "onResume");

        if(CallManager.getMyCalls()!=null && CallManager.getMyCalls().getState() == Call.STATE_RINGING) {
            if(selectedCamera!=0)
            {
                setCameraEnabled(0);
            }
            else
                updateCamera();
        }
        else {
            updateCamera();
        }

        // After 100 ms, while the VLC view is visible, VLC is resized to the larger measured size
        // of the two views, height first. For example, a hidden ExoPlayer view of 0 by 0 and a VLC
        // view 1080 wide and 600 high give resize(600, 1080).
        Handler handler = new Handler();

        handler.postDelayed(new Runnable() {
            public void run() {
                int w = Math.max(surfaceView.getMeasuredWidth(), surfaceView1.getMeasuredWidth());
                int h = Math.max(surfaceView.getMeasuredHeight(), surfaceView1.getMeasuredHeight());

                if(surfaceView1.getVisibility()==View.VISIBLE)
                    MyVLCPlayer.getInstance(getApplicationContext()).resize(h,w);
                Log.d("ONRESUME exo", "run: "+surfaceView.getMeasuredHeight()+", w="+surfaceView.getMeasuredWidth());
                Log.d("ONRESUME vlc", "run: "+surfaceView1.getMeasuredHeight()+", w="+surfaceView1.getMeasuredWidth());
            }
        }, 100);


        // When a call is ringing, snapshots are armed and tried, the hang-up button shows with the
        // ringing icon pair, and the history and menu buttons are hidden.
        if (CallManager.getMyCalls() != null && CallManager.getMyCalls().getState() == Call.STATE_RINGING) {

            canCapture = true;
            captureFrame();

            buttonHangup.setVisibility(View.VISIBLE);
            iv_call_end1.setBackground(getDrawable(R.drawable.asset13));
            iv_call_receive1.setBackground(getDrawable(R.drawable.asset14));
            snapBtn.setVisibility(View.INVISIBLE);
            img_menu.setVisibility(View.INVISIBLE);
        } else if (CallManager.getMyCalls() != null && CallManager.getMyCalls().getState() == Call.STATE_ACTIVE) {
            // An active call gets the same controls as the active case in updateCallState, with
            // the default icon pair. Audio routing follows the saved speaker setting.
            changeVisibility(View.VISIBLE);
            c_v_call_receive.setVisibility(View.GONE);
            buttonAnswer.setVisibility(View.GONE);
            c_v_call_end.setVisibility(View.VISIBLE);
            buttonHangup.setVisibility(View.VISIBLE);

            iv_call_end1.setBackground(getDrawable(R.drawable.asset6));
            iv_call_receive1.setBackground(getDrawable(R.drawable.asset12));
            myPlayer.stopTimer();
            setAudioSpeaker();
            snapBtn.setVisibility(View.INVISIBLE);
            img_menu.setVisibility(View.INVISIBLE);
        } else {
            // With no ringing or active call, the snapshot history and menu buttons come back.
            snapBtn.setVisibility(View.VISIBLE);
            img_menu.setVisibility(View.VISIBLE);
        }

        // One listener per Home: the one from an earlier resume is replaced, and onDestroy removes
        // it, so a call that changes while another screen covers Home still updates it.
        CallManager.removeListener(callManagerListener);
        callManagerListener = new CallManagerListener() {
            @Override
            public void onStateChanged() {
                updateState();
            }

            @SuppressLint("SetTextI18n")
            @Override
            public void onPrimaryCallChanged(Call call) {

            }
        };
        CallManager.addListener(callManagerListener);
    }

    /**
     * Removes the listener before stopping both player singletons, so no further state change
     * reaches this activity.
     */
    @Override
    protected void onDestroy() {
        CallManager.removeListener(callManagerListener);
        MyPlayer.getInstance(getApplicationContext()).stopResources();
        MyVLCPlayer.getInstance(getApplicationContext()).stopResources();
        super.onDestroy();
    }


    private void timeToLeave() {
        finish();
    }

    /**
     * Maps a telecom call state to the button layout. States not listed, such as holding, leave
     * the screen as it is.
     */
    @SuppressLint({"BatteryLife", "SetTextI18n"})
    private void updateCallState(Call call) {

        int state = call.getState();
        Log.d("TAG", "updateCallState: call state: " + state);
        switch (state) {
            // An outgoing call that is dialing hides the answer button and shows hang-up.
            case Call.STATE_DIALING:
                c_v_call_receive.setVisibility(View.GONE);
                c_v_call_end.setVisibility(View.VISIBLE);
                buttonHangup.setVisibility(View.VISIBLE);
                break;
            // Ringing arms canCapture. A stream that already plays is captured now; otherwise the
            // next playing callback or onResume takes the snapshot.
            case Call.STATE_RINGING:
                c_v_call_receive.setVisibility(View.VISIBLE);
                buttonAnswer.setVisibility(View.VISIBLE);
                myPlayer.stopTimer();
                canCapture = true;
                captureFrame();
                break;
            // An answered call swaps answer for hang-up, enables the in-call controls and applies
            // the speaker setting.
            case Call.STATE_ACTIVE:
                c_v_call_receive.setVisibility(View.GONE);
                buttonAnswer.setVisibility(View.GONE);
                c_v_call_end.setVisibility(View.VISIBLE);
                buttonHangup.setVisibility(View.VISIBLE);
                changeVisibility(View.VISIBLE);
                myPlayer.stopTimer();
                setAudioSpeaker();
                break;
            // A disconnect returns to the idle layout, starts myPlayer's timer, restores normal
            // audio routing and disarms snapshots.
            case Call.STATE_DISCONNECTED:
                c_v_call_receive.setVisibility(View.GONE);
                buttonAnswer.setVisibility(View.VISIBLE);
                c_v_call_end.setVisibility(View.GONE);
                buttonHangup.setVisibility(View.GONE);
                changeVisibility(View.GONE);
                myPlayer.startTimer();
                setAudioNormal();

                canCapture=false;
                break;
            case Call.STATE_CONNECTING:
                myPlayer.stopTimer();
                break;
        }
    }

    /**
     * Switches to speaker only when the "Speaker" setting is true; when it is false or missing,
     * the routing stays as it is.
     */
    void setAudioSpeaker()
    {
        SharedPreferences sp = getSharedPreferences("shared_pref_name", Context.MODE_PRIVATE);

        boolean isSpeaker = sp.getBoolean("Speaker", false);
        if (isSpeaker)
            CallManager.toSpeakerPhone();
    }
    void setAudioNormal()
    {
        CallManager.toNormalPhone();
    }

    /**
     * Acts only when the phone state's class is exactly SingleCall, so a subclass or any other
     * state is ignored. The current call from CallManager.getMyCalls then drives updateCallState.
     */
    private void updateState() {

        PhoneState currentState = CallManager.getPhoneState();
        Log.d("TAG", "updateState2:before --- same class");
        if (currentState.getClass() == SingleCall.class) {
            Log.d("TAG", "updateState3: belongs to same class");
            updateCallState(CallManager.getMyCalls());
        }
    }

    /* For showing call duration and status */
    private void updateView(GsmCall call) {
        if (!call.getStatus().equals(GsmCall.Status.ACTIVE))
            textDuration.setVisibility(View.GONE);

        Log.d("TAG", "Call status...: " + call.getStatus());

        switch (call.getStatus()) {
            case RINGING:
                buttonAnswer.setVisibility(View.VISIBLE);
                break;
            case ACTIVE:
                startTimer();
                changeVisibility(View.VISIBLE);
                break;
            case DISCONNECTED:
                buttonHangup.setVisibility(View.GONE);
                buttonHangup.postDelayed(() -> finish(), 3000);
                stopTimer();
                break;
        }

        if (!call.getStatus().equals(GsmCall.Status.DISCONNECTED))
            buttonHangup.setVisibility(View.VISIBLE);

        if (!call.getStatus().equals(GsmCall.Status.RINGING))
            buttonAnswer.setVisibility(View.GONE);

        if (call.getDisplayName() == null) {
            textDisplayName.setText("Unknown");
        } else {
            textDisplayName.setText(call.getDisplayName());
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    private void hideBottomNavigationBar() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            getWindow().setDecorFitsSystemWindows(false);
        } else {
            View decorView = getWindow().getDecorView();
            int uiOptions = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
            decorView.setSystemUiVisibility(uiOptions);
        }
    }

    @SuppressLint("CheckResult")
    private void startTimer() {
    }

    private String toDurationString(Long seconds) {
        return String.format("%02d:%02d:%02d", seconds / 3600,
                (seconds % 3600) / 60, (seconds % 60));
    }

    private void stopTimer() {
        timerDisposable.dispose();
    }

    /**
     * Shows the error overlay and toasts the playback error's message, then calls the interface's
     * default handling.
     */
    @Override
    public void onPlayerError(@NonNull PlaybackException error) {

        displayError();

        Toast.makeText(this, error.getMessage(), Toast.LENGTH_SHORT).show();
        Player.Listener.super.onPlayerError(error);
    }

    /**
     * When playback starts, this clears both error views, marks the stream as playing, tries a
     * snapshot and shows the ExoPlayer view in place of surfaceViewTemp. Any stop clears
     * isVideoPlaying, so captureFrame returns early until playback resumes.
     */
    @Override
    public void onIsPlayingChanged(boolean isPlaying) {
        Player.Listener.super.onIsPlayingChanged(isPlaying);
        if(isPlaying) {
            errorView.setVisibility(View.GONE);
            hideError();
            isVideoPlaying = true;
            // captureFrame runs before surfaceView is made visible, so if that view was hidden the
            // snapshot waits 2000 ms instead of 50 ms. By then surfaceView is visible and is the
            // view that gets read.
            captureFrame();
            surfaceView.setVisibility(View.VISIBLE);
            surfaceViewTemp.setVisibility(View.GONE);
        }
        else {
            isVideoPlaying = false;
        }
    }

    @Override
    public void onPlaybackStateChanged(int playbackState) {
        Player.Listener.super.onPlaybackStateChanged(playbackState);
    }

    /**
     * Shows the ExoPlayer view as soon as the first frame has been drawn.
     */
    @Override
    public void onRenderedFirstFrame() {
        Player.Listener.super.onRenderedFirstFrame();
        Log.d("TAG", "onRenderedFirstFrame: ");
        surfaceView.setVisibility(View.VISIBLE);
    }


    @Override
    public void onIsLoadingChanged(boolean isLoading) {
        Player.Listener.super.onIsLoadingChanged(isLoading);
    }


    @Override
    public void onEvents(Player player, Player.Events events) {
        Player.Listener.super.onEvents(player, events);
        Log.d("LTEK", "onEvents: "+events.toString());
    }

    /**
     * Resizes the VLC output to the new texture size, passing height before width, the same order
     * onResume uses for resize.
     */
    @Override
    public void onSurfaceTextureAvailable(@NonNull SurfaceTexture surface, int width, int height) {
        Log.d("LTEK", "onSurfaceTextureAvailable: ");
        MyVLCPlayer.getInstance(getApplicationContext()).resize(height,width);
    }

    @Override
    public void onSurfaceTextureSizeChanged(@NonNull SurfaceTexture surface, int width, int height) {
        Log.d("LTEK", "onSurfaceTextureSizeChanged: w="+width+", h="+height);
    }

    /**
     * Returning false leaves the release of the SurfaceTexture to the app instead of the
     * TextureView.
     */
    @Override
    public boolean onSurfaceTextureDestroyed(@NonNull SurfaceTexture surface) {
        return false;
    }

    @Override
    public void onSurfaceTextureUpdated(@NonNull SurfaceTexture surface) {
        Log.d("LTEK", "onSurfaceTextureUpdated: ");
    }
}
