/*
 * Collects a name for a new group, checks it and passes the trimmed name to the member-management
 * screen in create mode, while the back button and the exit request both return to the multiplayer
 * main menu. onCreate binds the name field and both button listeners. The next-button listener
 * reads that field when clicked.
 */
package com.dorrevo.bikerace.multiplayer.rooms.views;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.Toast;

import com.fastmotorrace.xgame.R;
import com.dorrevo.bikerace.activities.ActivityExtras;
import com.dorrevo.bikerace.activities.BaseActivity;
import com.dorrevo.bikerace.activities.BitmapCache;
import com.dorrevo.bikerace.activities.MainActivity;
import com.dorrevo.bikerace.activities.TypefaceApplier;

public class MRNewGroupActivity extends BaseActivity {

    View.OnClickListener backClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            openMainMenu();
        }
    };

    View.OnClickListener nextClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            // Hides the soft keyboard tied to the name field before any toast is shown or the
            // screen changes.
            imm.hideSoftInputFromWindow(groupNameField.getWindowToken(), 0);


            String groupName = groupNameField.getText().toString();

            if (!isValidGroupName(groupName)) {

                String toastText = "Invalid group name.";
                // Only an over-long name gets the specific message: 26 characters gives the length
                // hint, while an empty or all-blank name gets the generic text.
                if (groupName != null && groupName.length() > 25) {
                    toastText = "Please choose a name with less than 25 characters.";
                }

                Toast.makeText(MRNewGroupActivity.this, toastText, Toast.LENGTH_LONG).show();
                return;
            }

            Intent intent = new Intent();
            intent.setClass(MRNewGroupActivity.this, MRManageMembersActivity.class);

            // The name is trimmed only here, after validation, so "  abc  " passes the length
            // check as 7 characters and is sent on as "abc".
            Bundle extras = new ActivityExtras.ExtrasBuilder().setMemberType(MRManageMembersActivity.MRManageMemberType.CREATE)
                    .setMRRoomName(groupName.trim())
                    .getBundle();
            intent.putExtras(extras);
            startActivityInternal(intent, R.anim.fade_in_transiction, R.anim.fade_out_transiction);
        }
    };

    EditText groupNameField;

    private boolean isValidGroupName(String groupName) {
        // A valid name is non-null, not empty, not whitespace only and at most 25 characters,
        // counted before trimming: 25 characters pass and 26 fail.
        return groupName != null && !groupName.isEmpty() && !groupName.trim().isEmpty() && groupName.length() <= 25;
    }

    @Override
    protected boolean handleDialogAction(String url) {
        return false;
    }

    @Override
    protected BitmapCache.BackgroundType createBackground() {
        return null;
    }

    @Override
    protected View getContentView() {
        return null;
    }

    @Override
    protected void onExitRequested() {
        openMainMenu();
    }

    private void openMainMenu() {
        Bundle extras = new ActivityExtras.ExtrasBuilder().setCallingActivity(MainActivity.class)
                .setMainFragment(MainActivity.MenuScreen.MULTIPLAYER_MAIN).getBundle();

        Intent intent = new Intent();
        intent.setClass(MRNewGroupActivity.this, MainActivity.class);
        intent.putExtras(extras);
        startActivityInternal(intent, R.anim.fade_in_transiction, R.anim.fade_out_transiction);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.multiplayer_room_new_room);
        TypefaceApplier.applyFonts(this, getWindow().getDecorView().getRootView());


        findViewById(R.id.MR_NewRom_Back_Button).setOnClickListener(backClickListener);
        View nextButton = findViewById(R.id.MR_NewRom_Next_Button);
        nextButton.setOnClickListener(nextClickListener);
        // Clears any colour filter on the next button's background drawable.
        nextButton.getBackground().setColorFilter(null);
        groupNameField = (EditText) findViewById(R.id.MR_NewRom_Name_View);
    }
}
