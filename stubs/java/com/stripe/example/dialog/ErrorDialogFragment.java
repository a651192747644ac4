// Replacement for the bundled payment sample's ErrorDialogFragment: a dialog with a title, a message and an OK button.
package com.stripe.example.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;

import androidx.fragment.app.DialogFragment;

public class ErrorDialogFragment extends DialogFragment {
    private static final String TITLE_ID = "titleId";
    private static final String MESSAGE = "message";

    public static ErrorDialogFragment newInstance(int titleId, String message) {
        ErrorDialogFragment fragment = new ErrorDialogFragment();
        Bundle args = new Bundle();
        args.putInt(TITLE_ID, titleId);
        args.putString(MESSAGE, message);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Bundle args = getArguments();
        return new AlertDialog.Builder(getActivity())
                .setTitle(args.getInt(TITLE_ID))
                .setMessage(args.getString(MESSAGE))
                .setPositiveButton(android.R.string.ok, null)
                .create();
    }
}
