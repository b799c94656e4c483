package com.crystal.care;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.support.v7.app.AppCompatDialogFragment;

/**
 * Tells that a newer version of the app is out; its button closes it.
 */
public class NoticeDialogFragment extends AppCompatDialogFragment {
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setMessage(R.string.Notice_NewVersion)
                .setPositiveButton(R.string.OK, null);
        return builder.create();
    }
}
