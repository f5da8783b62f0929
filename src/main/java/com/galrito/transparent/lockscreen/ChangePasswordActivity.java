/*
 * Shows one form whose save button calls savePassword, and stores the PIN in the default
 * SharedPreferences under the key that LauncherUtils.checkPassword reads.
 */
package com.galrito.transparent.lockscreen;

import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.galrito.transparent.R;

/**
 * Sets the lock's 4-digit PIN, saved under "passValue".
 */
public class ChangePasswordActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.change_password);
    }

    /**
     * Called by the save button. Input that is not 4 digits is refused and nothing is saved.
     */
    public void savePassword(View view) {
        String pin = ((EditText) findViewById(R.id.new_pin)).getText().toString();
        // The pattern must match the whole string, so "12345", "12a4" and an empty field are all
        // refused; the activity closes only after a valid PIN has been stored.
        if (pin.matches("[0-9]{4}")) {
            PreferenceManager.getDefaultSharedPreferences(this).edit().putString("passValue", pin).apply();
            finish();
        } else {
            Toast.makeText(this, R.string.pin_refused, Toast.LENGTH_SHORT).show();
        }
    }
}
