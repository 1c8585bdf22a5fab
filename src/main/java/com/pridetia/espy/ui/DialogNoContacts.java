/*
 * Shows a non-cancelable warning whose body comes from the dialog_no_contacts layout; the layout's
 * OK button is its only way out.
 */
package com.pridetia.espy.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.pridetia.espy.R;

import java.sql.Connection;

import org.jooq.DSLContext;

public class DialogNoContacts extends DialogFragment {

    TextView noContactsMessage;
    Button btnOk;

    private static Context ctx;

    private Connection connection;
    private DSLContext dsl;

    /**
     * Needs no arguments; back presses and outside touches cannot cancel it.
     */
    public static DialogNoContacts newInstance() {
        DialogNoContacts dialogFragment = new DialogNoContacts();
        dialogFragment.setCancelable(false);
        return dialogFragment;
    }

    private View getContentView() {
        LayoutInflater inflater = getActivity().getLayoutInflater();
        View contentView = inflater.inflate(R.layout.dialog_no_contacts, null);
        return contentView;
    }

    /**
     * Adds the fragment with commitAllowingStateLoss and swallows IllegalStateException, so a late
     * call either shows the dialog or silently does nothing.
     */
    public void show (FragmentManager manager, String tag) {
        try {
            FragmentTransaction ft = manager.beginTransaction(); //manager = getFragmentManager()
            ft.add(this, tag);
            ft.commitAllowingStateLoss();
        } catch (IllegalStateException e) {

        }}

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        View contentView = getContentView();
        // Stored in the static ctx and used here for the title resource.
        ctx = getActivity().getApplicationContext();

        AlertDialog.Builder dialog = new AlertDialog.Builder(getActivity());
        dialog.setTitle(ctx.getResources().getString(R.string.warning));

        // Looked up, but its text stays as the layout defines it.
        noContactsMessage = (TextView) contentView.findViewById(R.id.no_contacts_msg);

        btnOk = (Button)contentView.findViewById(R.id.btn_ok);
        // The button comes from the layout, not from the builder, so it must dismiss the fragment
        // itself.
        btnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        dialog.setView(contentView);
        Dialog dialogInstance = dialog.create();


        return dialogInstance;

    }

}
