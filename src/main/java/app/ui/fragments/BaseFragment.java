/*
 * Base fragment that registers itself with the shared Analytics instance while it is attached, and
 * carries the dataLoaded flag that subclasses set after their first load.
 */
package app.ui.fragments;

import android.content.Context;

import androidx.fragment.app.Fragment;

import analytics.Analytics;

public class BaseFragment extends Fragment
{
    public boolean dataLoaded = false;

    @Override
    public void onAttach(Context context)
    {
        super.onAttach(context);

        Analytics.getInstance().register(this);
    }

    @Override
    public void onDetach()
    {
        Analytics.getInstance().unregister(this);
        super.onDetach();
    }
}
