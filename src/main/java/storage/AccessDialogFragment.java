/*
 * The picker is started from the host activity, so its result arrives in the host's
 * onActivityResult and not in this fragment. Every cancel of the dialog, not only the cancel
 * button, finishes the host through onCancel.
 */
package storage;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;

import videoplayer.mediaplayer.hdplayer.R;

/**
 * Explains why write access is needed, then opens the folder picker for the host to answer
 * request 818; declining closes the host.
 */
public class AccessDialogFragment extends DialogFragment {

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return new AlertDialog.Builder(getActivity())
                .setTitle(R.string.write_access)
                .setMessage(R.string.saf_msge)
                .setPositiveButton(R.string.grant_access, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        getActivity().startActivityForResult(new Intent(Intent.ACTION_OPEN_DOCUMENT_TREE),
                                StorageHelper.REQUEST_TREE);
                    }
                })
                .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Calls cancel instead of dismiss so that onCancel runs and finishes the
                        // host, just as a back press does.
                        dialog.cancel();
                    }
                })
                .create();
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
        Activity host = getActivity();
        // The fragment may already be detached, leaving no activity to finish.
        if (host != null) host.finish();
    }
}
