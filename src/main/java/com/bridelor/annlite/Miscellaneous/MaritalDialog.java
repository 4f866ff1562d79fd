/*
 * Fills the dialog_choices list from the choices array, so the tapped position maps straight back
 * to "Single" or "Married", which is what the fragment's setMaritalStatus receives.
 */
package com.bridelor.annlite.Miscellaneous;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.bridelor.annlite.R;
import com.bridelor.annlite.Views.Fragments.UserProfileFragment;

/**
 * Lists the marital status choices; a tap writes the choice into the profile screen and closes
 * the dialog.
 */
public class MaritalDialog extends Dialog {
    /**
     * Rows appear in this array's order, so adding an entry here adds a row with no other change
     * needed.
     */
    private final String[] choices = {"Single", "Married"};

    public MaritalDialog(Context context, final UserProfileFragment fragment) {
        super(context);
        setContentView(R.layout.dialog_choices);
        setTitle("Marital Status");
        ListView list = (ListView) findViewById(R.id.list_choices);
        list.setAdapter(new ArrayAdapter<>(context, android.R.layout.simple_list_item_1, choices));
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The value is handed over before dismiss, so the profile screen has it when the
                // dialog closes.
                fragment.setMaritalStatus(choices[position]);
                dismiss();
            }
        });
    }
}
