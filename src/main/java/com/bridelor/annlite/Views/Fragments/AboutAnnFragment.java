/*
 * Shows the about screen by inflating fragment_about_ann and setting up its toolbar title and back
 * arrow.
 */
package com.bridelor.annlite.Views.Fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.bridelor.annlite.R;

/**
 * The menu's "About Ann": a toolbar whose back arrow closes the screen, and a text about the app.
 */
public class AboutAnnFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_about_ann, container, false);
        Toolbar toolbar = (Toolbar) view.findViewById(R.id.app_bar);
        toolbar.setTitle("About Ann");
        // The arrow uses a stock platform drawable, so it needs no app resource.
        toolbar.setNavigationIcon(android.R.drawable.ic_menu_revert);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // popBackStack removes this screen only if the transaction that showed it was
                // added to the back stack. Otherwise the tap does nothing.
                getActivity().getSupportFragmentManager().popBackStack();
            }
        });
        return view;
    }
}
