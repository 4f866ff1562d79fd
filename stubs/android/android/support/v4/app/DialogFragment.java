/* Stand-in for the Android support library's DialogFragment (not served here): a fragment shown as a dialog. */
package android.support.v4.app;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;

public class DialogFragment extends Fragment implements DialogInterface.OnDismissListener {
    private Dialog dialog;
    private boolean dismissed;

    public void show(FragmentManager manager, String tag) {
        dismissed = false;
        manager.beginTransaction().add(this, tag).commit();
    }

    /**
     * The dialog gets the activity's default theme, while the library's DialogFragment passes the
     * theme chosen with setStyle, which this stub lacks.
     */
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return new Dialog(getActivity());
    }

    public Dialog getDialog() {
        return dialog;
    }

    public void dismiss() {
        if (dismissed) return;
        dismissed = true;
        if (dialog != null) dialog.dismiss();
        if (getFragmentManager() != null) getFragmentManager().beginTransaction().remove(this).commit();
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        dismiss();
    }

    @Override
    LayoutInflater layoutInflater() {
        dialog = onCreateDialog(null);
        return inflaterFor(dialog.getContext());
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        View view = getView();
        if (view != null) dialog.setContentView(view);
        dialog.setOwnerActivity(getActivity());
        dialog.setOnDismissListener(this);
    }

    @Override
    public void onStart() {
        super.onStart();
        dialog.show();
    }

    @Override
    public void onStop() {
        super.onStop();
        dialog.hide();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        dismissed = true;
        dialog.dismiss();
        dialog = null;
    }
}
