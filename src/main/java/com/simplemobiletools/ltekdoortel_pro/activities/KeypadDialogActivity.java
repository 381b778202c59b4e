/*
 * Shows a twelve-key dial pad. Pressing a digit, * or # appends that character to a text field and
 * passes it to CallManager.addTones, so the field shows each character sent. A cut icon removes
 * the last shown character without sending anything. The back arrow and the system back key both
 * run onBackPressed. A home icon returns to Home with CLEAR_TOP. All listeners are attached once
 * in onCreate and share only the text field.
 */
package com.simplemobiletools.ltekdoortel_pro.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;

import com.simplemobiletools.ltekdoortel_pro.R;
import com.simplemobiletools.ltekdoortel_pro.helpers.CallManager;

public class KeypadDialogActivity extends AppCompatActivity {

    /**
     * Holds the characters pressed so far. Listeners rebuild its whole text on each press instead
     * of inserting at the cursor.
     */
    EditText et_key_number;
    ImageView imageView_back,imageView_main,key_cut;
    TextView key_one,key_two,key_three,key_four,key_five,key_six,key_seven,key_eight,key_nine,key_zero,key_star,key_hash;
    CardView callBtn;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_keypad_dialog);

        et_key_number=findViewById(R.id.password_field);

        imageView_back=findViewById(R.id.img_back_keypad_dialog);
        imageView_main=findViewById(R.id.img_back_main_keypad_dialog);
        key_one = findViewById(R.id.t9_key_1);
        key_two = findViewById(R.id.t9_key_2);
        key_three = findViewById(R.id.t9_key_3);
        key_four = findViewById(R.id.t9_key_4);
        key_five = findViewById(R.id.t9_key_5);
        key_six = findViewById(R.id.t9_key_6);
        key_seven = findViewById(R.id.t9_key_7);
        key_eight = findViewById(R.id.t9_key_8);
        key_nine = findViewById(R.id.t9_key_9);
        key_zero = findViewById(R.id.t9_key_0);
        // The view with id t9_key_clear is stored as key_star and appends '*'. The view with id
        // t9_key_backspace is key_hash and appends '#'. Deleting is done only by key_cut.
        key_star = findViewById(R.id.t9_key_clear);
        key_hash = findViewById(R.id.t9_key_backspace);
        key_cut = findViewById(R.id.iv_cut);

        // Keeps the system keyboard hidden when the field gets focus, so characters come only from
        // the pad keys and each one also reaches addTones.
        et_key_number.setShowSoftInputOnFocus(false);

        key_one.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Appends to the text shown in the field and then passes the same character to
                // addTones. Every digit, * and # listener below repeats this pattern.
                et_key_number.setText(et_key_number.getText()+"1");
                CallManager.addTones('1');
            }
        });
        key_two.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                et_key_number.setText(et_key_number.getText()+"2");
                CallManager.addTones('2');

            }
        });

        key_three.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                et_key_number.setText(et_key_number.getText()+"3");
                CallManager.addTones('3');
            }
        });
        key_four.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                et_key_number.setText(et_key_number.getText()+"4");
                CallManager.addTones('4');
            }
        });
        key_five.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                et_key_number.setText(et_key_number.getText()+"5");
                CallManager.addTones('5');
            }
        });
        key_six.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                et_key_number.setText(et_key_number.getText()+"6");
                CallManager.addTones('6');
            }
        });
        key_seven.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                et_key_number.setText(et_key_number.getText()+"7");
                CallManager.addTones('7');
            }
        });
        key_eight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                et_key_number.setText(et_key_number.getText()+"8");
                CallManager.addTones('8');
            }
        });
        key_nine.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                et_key_number.setText(et_key_number.getText()+"9");
                CallManager.addTones('9');
            }
        });
        key_zero.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                et_key_number.setText(et_key_number.getText()+"0");
                CallManager.addTones('0');
            }
        });
        key_hash.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                et_key_number.setText(et_key_number.getText()+"#");
                CallManager.addTones('#');
            }
        });
        key_star.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                et_key_number.setText(et_key_number.getText()+"*");
                CallManager.addTones('*');

            }
        });
        imageView_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        key_cut.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Works on the displayed text only. Nothing is passed to CallManager, so a
                // character already sent is not taken back.
                String str = et_key_number.getText().toString();
                // The length check prevents substring(0, -1) on an empty field. For example, "12#"
                // becomes "12", and "" is left as it is.
                if (str.length()>0){
                    et_key_number.setText(str.substring(0,str.length()-1));
                }
            }
        });
        imageView_main.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(KeypadDialogActivity.this, Home.class);
                // With CLEAR_TOP, if Home is already on the back stack, the activities
                // above it, including this keypad, are finished instead of a second copy being
                // stacked.
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);

            }
        });

    }

    /**
     * Both the back arrow and the system back key land here. Calling finish after the default back
     * handling makes sure this activity is closed.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }
}
