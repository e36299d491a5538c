/*
 * Builds the navigation drawer. Labels are read from resources in onCreate, then each label is
 * wrapped in a SkuHolder (its sku field carries the label text) and shown through a DrawerAdapter
 * in a vertical list. Tapping the app icon spins it. A touch listener on the list reads taps and
 * long presses without consuming them.
 */
package app.navigation;

import android.content.Context;
import android.os.Bundle;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.fragment.app.Fragment;
import androidx.preference.PreferenceManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.billing.SkuHolder;

import java.util.ArrayList;

import adapter.DrawerAdapter;

import videoplayer.mediaplayer.hdplayer.R;

public class NavigationDrawerFragment extends Fragment {

	/**
	 * Static, so every instance shares it. It is filled in onCreate and walked in onCreateView,
	 * which relies on the fragment lifecycle calling onCreate first.
	 */
	public static String[] navDrawerLabels;
	public LinearLayout iconBackground;

	@Override public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		PreferenceManager.getDefaultSharedPreferences(getActivity());
		navDrawerLabels = getActivity().getResources().getStringArray(R.array.nav_drawer_labels);
	}

	@Override public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.jtnlt_fragment_navigation_drawer, container, false);
		RecyclerView drawerRecyclerView = view.findViewById(R.id.drawerList);

		//create anim
		RotateAnimation rotate = new RotateAnimation(0, 1080, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
		// The rotation spans 1080 degrees, three full turns about the icon's centre (0.5 of its
		// own width and height), over 1300 ms, easing in and out.
		rotate.setDuration(1300);
		rotate.setInterpolator(new AccelerateDecelerateInterpolator());

		ImageView appicon = view.findViewById(R.id.app_icon);
		appicon.setOnClickListener(new View.OnClickListener() {
			@Override public void onClick(View view) {
				appicon.startAnimation(rotate);
			}
		});

		iconBackground = view.findViewById(R.id.icon_bg);

		// One item per label, in resource order; an empty label array gives an empty drawer.
		ArrayList<SkuHolder> navItems = new ArrayList<SkuHolder>();
		for(String label : navDrawerLabels) {
			SkuHolder navItem = new SkuHolder();
			navItem.sku = label;
			navItems.add(navItem);
		}
		DrawerAdapter adapter = new DrawerAdapter(getActivity(), navItems);
		drawerRecyclerView.setAdapter(adapter);

		RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(getActivity());
		drawerRecyclerView.setLayoutManager(layoutManager);

		// A non-null ClickListener is passed so the listener's null checks pass; the interface
		// declares no methods.
		drawerRecyclerView.addOnItemTouchListener(new RecyclerTouchListener(getActivity(), drawerRecyclerView, new ClickListener() {
		}));
		return view;
	}

	/**
	 * A {@link RecyclerView.OnItemTouchListener} to handle touch interaction for the drawer list.
	 */
	public static class RecyclerTouchListener implements RecyclerView.OnItemTouchListener {
		/**
		 * Turns raw touch events on the given list into single-tap and long-press callbacks.
		 */
		public final GestureDetector gestureDetector;
		public final ClickListener listener;

		public RecyclerTouchListener(Context context, final RecyclerView recyclerView, final ClickListener listener) {
			this.listener = listener;
			gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
				// Returning true makes onTouchEvent report a completed single tap, which
				// onInterceptTouchEvent uses as its tap signal.
				@Override public boolean onSingleTapUp(MotionEvent e) {
					return true;
				}

				@Override public void onLongPress(MotionEvent e) {
					// Finds the row under the press point; null means the press fell outside every
					// row.
					View view = recyclerView.findChildViewUnder(e.getX(), e.getY());
					if(view != null && listener != null) recyclerView.getChildAdapterPosition(view);
				}
			});
		}

		/**
		 * Returns false for every event, letting the list scroll normally; a completed tap on a
		 * row looks up its position but, like the long press, acts on nothing.
		 */
		@Override public boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent e) {
			View childView = rv.findChildViewUnder(e.getX(), e.getY());
			if(childView != null && listener != null && gestureDetector.onTouchEvent(e)) {
				rv.getChildAdapterPosition(childView);
			}
			return false;
		}

		@Override public void onTouchEvent(RecyclerView rv, MotionEvent e) {}
		@Override public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {}
	}

	public interface ClickListener {
	}
}
