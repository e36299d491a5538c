/*
 * Runnable that swaps the given fragment into the container_body view of a MainActivity, unless
 * that activity is finishing.
 */
package app.listeners;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import videoplayer.mediaplayer.hdplayer.R;
import videoplayer.mediaplayer.hdplayer.activity.MainActivity;

public class FragmentReplacer implements Runnable {
    public final MainActivity activity;
    public final Fragment fragment;

    public FragmentReplacer(MainActivity activity, Fragment fragment) {
        this.activity = activity;
        this.fragment = fragment;
    }

    @Override
    public void run() {
        if (!activity.isFinishing()) {
            // Any exception from the transaction is printed and swallowed, so the caller never
            // sees a failure.
            try {
                FragmentManager manager = activity.getSupportFragmentManager();
                FragmentTransaction transaction = manager.beginTransaction();

                // Every fragment placed this way gets the same tag, so a lookup by tag finds
                // whichever one was put in last.
                String tag = "myfragmenttag";
                transaction.replace(R.id.container_body, fragment, tag);
                // Commits even after the activity's state is saved, which avoids
                // IllegalStateException but lets the change be lost if the activity is recreated.
                transaction.commitAllowingStateLoss();
            } catch (Exception e) {
                e.getMessage();
                e.printStackTrace();
            }
        }
    }
}
