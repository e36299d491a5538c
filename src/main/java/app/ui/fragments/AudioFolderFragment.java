/*
 * Builds a ViewPager2 with five pages and links it to a TabLayout. Page titles come from TITLES by
 * position and the page fragments from the switch in createFragment, so the two must keep the same
 * order: index 3, for example, gets the genres title and an AlbumsFragment with no arguments. The
 * tab strip takes MyApplication.primaryColor when the view is made and again on each "thmclr"
 * event.
 */
package app.ui.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.viewpager2.adapter.FragmentStateAdapter;
import androidx.viewpager2.widget.ViewPager2;

import com.google.android.material.tabs.TabLayout;
import com.google.android.material.tabs.TabLayoutMediator;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import videoplayer.mediaplayer.hdplayer.MyApplication;
import videoplayer.mediaplayer.hdplayer.R;
import videoplayer.mediaplayer.hdplayer.activity.MainActivity;

/**
 * The music tab: the tracks, albums, artists, genres and playlists lists, one per page.
 */
public class AudioFolderFragment extends BaseFragment {
    public static final int[] TITLES = {R.string.mus_tab_tracks, R.string.mus_tab_albums, R.string.mus_tab_artists,
            R.string.mus_tab_genres, R.string.mus_tab_playlists};
    public TabLayout tabs;
    public ViewPager2 pager;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.music_fragment_tabs, container, false);
        tabs = view.findViewById(R.id.mus_tabs);
        pager = view.findViewById(R.id.mus_pager);
        // Passing this makes the pages child fragments of this fragment, tied to its lifecycle.
        pager.setAdapter(new FragmentStateAdapter(this) {
            @NonNull
            @Override
            public Fragment createFragment(int position) {
                switch (position) {
                    case 1: {
                        // The albums page is AlbumsFragment listing albums (type 101); without
                        // arguments it lists genres.
                        AlbumsFragment albums = new AlbumsFragment();
                        Bundle args = new Bundle();
                        args.putInt("type", 101);
                        albums.setArguments(args);
                        return albums;
                    }
                    case 2:
                        return new ArtistsFragment();
                    case 3:
                        return new AlbumsFragment();
                    case 4:
                        return new PlaylistFragment();
                    default:
                        // Position 0, the tracks tab, lands here; so would any position past 4,
                        // but getItemCount keeps positions at 0 to 4.
                        return new TrackListFragment();
                }
            }

            @Override
            public int getItemCount() {
                // The page count is tied to the title array, so adding a tab means adding both a
                // title and a switch case.
                return TITLES.length;
            }
        });
        new TabLayoutMediator(tabs, pager, new TabLayoutMediator.TabConfigurationStrategy() {
            @Override
            public void onConfigureTab(@NonNull TabLayout.Tab tab, int position) {
                // TITLES holds string resource ids, which setText resolves.
                tab.setText(TITLES[position]);
            }
        }).attach();
        tabs.setBackgroundColor(MyApplication.primaryColor);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Back from a list's detail screen the music tab shows again.
        if (getActivity() instanceof MainActivity) {
            ((MainActivity) getActivity()).fragmentCurrentIndex = 15;
            ((MainActivity) getActivity()).setToolbarTitle(getString(R.string.music));
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(String event) {
        // The null check covers events that arrive before onCreateView has set tabs.
        if ("thmclr".equals(event) && tabs != null) tabs.setBackgroundColor(MyApplication.primaryColor);
    }
}
