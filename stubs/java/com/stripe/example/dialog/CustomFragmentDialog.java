// Replacement for the bundled payment sample's CustomFragmentDialog: asks for the door-lock password for GlnkPlayActivity.
package com.stripe.example.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.InputType;
import android.widget.EditText;

import androidx.fragment.app.DialogFragment;

import com.pritevo.anycam.activity.video.GlnkPlayActivity;

public class CustomFragmentDialog extends DialogFragment {
    private static final String TITLE_ID = "titleId";

    public static CustomFragmentDialog newInstance(int titleId) {
        CustomFragmentDialog fragment = new CustomFragmentDialog();
        Bundle args = new Bundle();
        args.putInt(TITLE_ID, titleId);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final EditText password = new EditText(getActivity());
        password.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        return new AlertDialog.Builder(getActivity())
                .setTitle(getArguments().getInt(TITLE_ID))
                .setView(password)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        ((GlnkPlayActivity) getActivity()).startSendUnlockCommand(password.getText().toString());
                    }
                })
                .setNegativeButton(android.R.string.cancel, null)
                .create();
    }
}
