/*
 * Validates a password and an e-mail address. Each check shows a short toast with the reason and
 * returns false on the first failure, or returns true when the value passes.
 */
package com.pritevo.anycam.utils;

import android.content.Context;
import android.util.Patterns;
import android.widget.Toast;

import com.pritevo.anycam.R;

/** Checks of account fields; each check shows the reason when it fails. */
public class RE {
    public static boolean isProperPswd(String pswd, Context context) {
        // Null and empty get the same "blank" message, which is checked before the length rule.
        if (pswd == null || pswd.length() == 0) {
            Toast.makeText(context, R.string.pwd_blank, Toast.LENGTH_SHORT).show();
            return false;
        }
        // Accepts 6 to 16 characters inclusive with no space: "abc 123" fails because of the
        // space, and "abc12" fails at 5 characters.
        if (pswd.length() < 6 || pswd.length() > 16 || pswd.contains(" ")) {
            // Shows entry 2 of the validationErrors string array, so the array must have at least
            // three entries.
            Toast.makeText(context, context.getResources().getStringArray(R.array.validationErrors)[2],
                    Toast.LENGTH_SHORT).show();
            return false;
        }
        return true;
    }

    public static boolean isEmail(String email, Context context) {
        if (email == null || email.length() == 0) {
            Toast.makeText(context, R.string.email_blank, Toast.LENGTH_SHORT).show();
            return false;
        }
        // Uses the Android platform's EMAIL_ADDRESS pattern, and the whole string must match it.
        if (!Patterns.EMAIL_ADDRESS.matcher(email).matches()) {
            Toast.makeText(context, context.getResources().getStringArray(R.array.validationErrors)[1],
                    Toast.LENGTH_SHORT).show();
            return false;
        }
        return true;
    }
}
