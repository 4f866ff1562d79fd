/*
 * Shows a floating menu dialog whose grid is filled from two parallel arrays, one label and one
 * icon per index, through MenuDialogAdapter. onCreateDialog inflates the layout, wires the close
 * button and the grid, and prepares the share objects that shareDeepLink later uses for the
 * referral entry. onStart then restyles the dialog window and pins it near the top left of the
 * screen. Most entries add a new fragment to the host activity's R.id.container with a back-stack
 * entry, and one entry starts an activity instead. When the menu closes, onDismiss hides two views
 * on the MapFragment held in frag, if one has been set.
 */
package com.bridelor.annlite.Views.Fragments;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;

import com.bridelor.annlite.Adapters.MenuDialogAdapter;
import com.bridelor.annlite.R;
import com.bridelor.annlite.Views.Activities.SearchAndDeliveryHistoryActivity;

import io.branch.indexing.BranchUniversalObject;
import io.branch.referral.Branch;
import io.branch.referral.BranchError;
import io.branch.referral.util.LinkProperties;
import io.branch.referral.util.ShareSheetStyle;

/**
 * A menu shown as a grid of ten items. Tapping any item first dismisses the menu, then opens the
 * matching screen, starts an activity or opens the share sheet.
 */
public class MenuDialog extends DialogFragment{
    GridView grid;
    /**
     * Labels by grid position. Each index must match the same index in gridImageIcons and the
     * matching case in the click switch, so reordering one means reordering all three.
     */
    String[] gridTextDesc = { "About Ann", "Product",
            "History", "Settings", "My Profile", "Removed",
            "Favorites", "Referral", "Check In", "Messages"};

    /**
     * Icons indexed like gridTextDesc; both arrays hold ten entries, one per grid cell.
     */
    int[] gridImageIcons = { R.drawable.ann_logo, R.drawable.icon_messages,
            R.drawable.icon_history, R.drawable.icon_setting, R.drawable.icon_profile,
            R.drawable.icon_removed, R.drawable.ic_favorites, R.drawable.icon_referral,
            R.drawable.icon_loyalty, R.drawable.icon_messages};
    /**
     * These three are built in onCreateDialog and read by shareDeepLink, so sharing works only
     * after the dialog has been created.
     */
    BranchUniversalObject branchObject;
    LinkProperties linkProperties;
    ShareSheetStyle sheet;
    /**
     * Public and assigned from outside this class. When it is non-null, onDismiss hides its blimg
     * and blur views as the menu closes.
     */
    public MapFragment frag;
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        // The root is null because setView on the AlertDialog below supplies the parent.
        View menuView = LayoutInflater.from(getActivity()).inflate(R.layout.mainmenu_dialog, null);

        MenuDialogAdapter adapter = new MenuDialogAdapter(getActivity(), gridTextDesc, gridImageIcons);

        ImageView imageView = menuView.findViewById(R.id.close_main_menu_button);
        // The close button only dismisses the dialog, and onDismiss still runs afterward.
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                MenuDialog.this.dismiss();
            }
        });

        grid = menuView.findViewById(R.id.grid);
        grid.setAdapter(adapter);

        // The share object, link properties and sheet style are rebuilt each time the dialog is
        // created.
        branchObject = new BranchUniversalObject().addContentMetadata("dummy", "testval");
        linkProperties = new LinkProperties();
        sheet = new ShareSheetStyle(getContext(), "Check this out!", "This stuff is awesome: ");


        grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                // The menu closes whichever entry is tapped, so the next screen or the share sheet
                // opens over the host rather than over the menu.
                MenuDialog.this.dismiss();
                // The position is the grid index, so it runs from 0 to 9 with the ten entries in
                // gridTextDesc.
                switch(position){
                    case 0:
                        doActionOnMenuClick(new AboutAnnFragment());
                        break;

                    case 1:
                        doActionOnMenuClick(new ProductFragment());
                        break;

                    case 2:
                        // This is the only entry that starts an activity rather than adding a
                        // fragment to the container.
                        Intent intent = new Intent(getActivity(), SearchAndDeliveryHistoryActivity.class);
                        startActivity(intent);
                        break;

                    case 3:
                        doActionOnMenuClick(new SettingsFragment());
                        break;

                    case 4:
                        doActionOnMenuClick(new UserProfileFragment());
                        break;

                    case 5:
                        doActionOnMenuClick(new RemovedShopsFragment());
                        break;

                    case 6:
                        doActionOnMenuClick(new FavoriteShopsFragment());
                        break;

                    case 7:
                        // The referral entry opens the share sheet with the objects prepared above
                        // instead of changing screens.
                        shareDeepLink();
                        break;

                    case 8:
                        doActionOnMenuClick(new CheckinFragment());
                        break;

                    case 9:
                        doActionOnMenuClick(new MessagesFragment());
                        break;
                }
            }
        });
        return new AlertDialog.Builder(getActivity(), R.style.MyCustomTheme)
                .setView(menuView)
                .create();
    }

    //Open Selected menu screen
    private void doActionOnMenuClick(Fragment fragment) {
        // add, unlike replace, keeps the current fragment underneath the new one, and
        // addToBackStack(null) lets Back remove the new one again.
        getActivity().getSupportFragmentManager()
                .beginTransaction()
                .add(R.id.container, fragment)
                .addToBackStack(null)
                .commit();
    }

    @Override
    public void onStart() {
        super.onStart();
        // The dialog and its window exist only after onCreateDialog, so the window is restyled
        // here rather than earlier.
        Window window = getDialog().getWindow();
        WindowManager.LayoutParams wlp = window.getAttributes();
        // Clear the flag that set for default
        wlp.flags &= ~WindowManager.LayoutParams.FLAG_DIM_BEHIND;
        wlp.dimAmount = .7f;
        window.setAttributes(wlp);
        // A transparent window background drops the default dialog frame, so only the inflated
        // layout's own drawing shows.
        window.setBackgroundDrawableResource(android.R.color.transparent);
        // The position is applied last; it reads the attributes set above back from the window and
        // adds its offsets to them.
        setDialogPosition();
    }

    private void setDialogPosition() {
        Window window = getDialog().getWindow();
        // Place the dialog at the top left corner
        window.setGravity(Gravity.TOP | Gravity.LEFT);

        WindowManager.LayoutParams wlp = window.getAttributes();
        // Clear the flag that set for default
        wlp.flags &= ~WindowManager.LayoutParams.FLAG_DIM_BEHIND;
        wlp.dimAmount = .7f;
        // With TOP|LEFT gravity, x and y are pixel offsets from the left and top edges: 40 px to
        // the right and 250 px down.
        wlp.x = 40;
        wlp.y = 250;
        window.setAttributes(wlp);
    }

    void shareDeepLink(){
        // The cast requires the fragment's context to be an AppCompatActivity; any other context
        // throws ClassCastException here.
        branchObject.showShareSheet((AppCompatActivity) getContext(),
                linkProperties,
                sheet,
                new Branch.BranchLinkShareListener() {
                    // All four listener callbacks are empty, so the shared link, the chosen
                    // channel and any BranchError are ignored.
                    @Override
                    public void onShareLinkDialogLaunched() {}
                    @Override
                    public void onShareLinkDialogDismissed() {}
                    @Override
                    public void onLinkShareResponse(String sharedLink, String sharedChannel, BranchError error) {}
                    @Override
                    public void onChannelSelected(String channelName) {}
                });
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // Both branches end in super.onDismiss; the only difference is that the map fragment's
        // blimg and blur views are hidden first.
        if (frag == null)
            super.onDismiss(dialog);
        else {
            frag.blimg.setVisibility(View.INVISIBLE);
            frag.blur.setVisibility(View.INVISIBLE);
            super.onDismiss(dialog);
        }
    }
}
