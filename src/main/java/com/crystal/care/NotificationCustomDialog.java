/*
 * Builds a confirmation dialog from fragment arguments showing a notification title and body, with
 * OK opening a notification screen and Cancel closing the dialog. OK picks NotificationActivity2
 * when App.Notifi_c is "1" and NotificationActivity otherwise, copying the six notification
 * arguments into the new intent, so the screen that showed the dialog is followed by the other
 * one.
 */
package com.crystal.care;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatDialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

public class NotificationCustomDialog extends AppCompatDialogFragment {

    private TextView mtv_tt;
    private TextView mtv_bd;
    private Button mbtn_OK;
    private Button mbtn_Cancel;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        LayoutInflater inflater = getActivity().getLayoutInflater();
        // Inflated with a null parent because the AlertDialog supplies the container through
        // setView.
        View view = inflater.inflate(R.layout.activity_notification_custom_dialog,null);
        mbtn_OK = view.findViewById(R.id.btn_yes);
        mbtn_Cancel = view.findViewById(R.id.btn_no);
        mtv_tt = view.findViewById(R.id.tv_tt);
        mtv_bd = view.findViewById(R.id.tv_bd);
        // Arguments must be set before the dialog is shown, or getArguments() returns null here; a
        // missing or null title or body shows as empty text.
        mtv_tt.setText(getArguments().getString("ms_title",""));
        mtv_bd.setText(getArguments().getString("ms_body",""));

        mbtn_OK.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                Intent it;
                // Any value other than "1", including "2", opens NotificationActivity; Notifi_c
                // must be non-null, since equals is called on it.
                if (App.Notifi_c.equals("1")) {
                    it = new Intent(getContext(), NotificationActivity2.class);
                }else {
                    it = new Intent(getContext(), NotificationActivity.class);
                }

                // The "" defaults mean the started screen gets no null extras for these keys, so
                // its URL has empty fields rather than "null".
                it.putExtra("ms_title", getArguments().getString("ms_title",""));
                it.putExtra("ms_body", getArguments().getString("ms_body",""));
                it.putExtra("ms_id", getArguments().getString("ms_id",""));
                it.putExtra("ms_zone", getArguments().getString("ms_zone",""));
                it.putExtra("ms_fac", getArguments().getString("ms_fac",""));
                it.putExtra("ms_moredata", getArguments().getString("ms_moredata",""));
                startActivity(it);

            }
        });

        mbtn_Cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });

        builder.setView(view);
        return  builder.create();
    }
}
