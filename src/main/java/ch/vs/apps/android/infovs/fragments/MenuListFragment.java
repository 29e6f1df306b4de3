package ch.vs.apps.android.infovs.fragments;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.view.View;
import android.widget.ListView;

import ch.vs.apps.android.infovs.activities.TabPagerActivity;
import ch.vs.apps.android.infovs.model.Item;

/*
* A list of items whose clicks are handed to the hosting activity,
* which must implement OnItemSelectedListener.
 */
public class MenuListFragment extends ListFragment {

    public interface OnItemSelectedListener {
        void onItemSelected(Item item);
    }

    private OnItemSelectedListener mListener;
    private Integer mBackgroundColor = null;
    private boolean mReloadOnResume = false;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            mListener = (OnItemSelectedListener) activity;
        } catch (ClassCastException cce) {
            throw new ClassCastException(activity.toString() + " must implement OnItemSelectedListener");
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (mBackgroundColor != null) {
            view.setBackgroundColor(mBackgroundColor);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // the favorites may have changed while another screen was shown
        if (mReloadOnResume && getActivity() instanceof TabPagerActivity) {
            ((TabPagerActivity) getActivity()).refreshFavorites();
        }
    }

    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        mListener.onItemSelected((Item) getListAdapter().getItem(position));
    }

    // may be called before the view exists: the color is then applied in onViewCreated
    public void setBackgroundColor(int color) {
        mBackgroundColor = color;
        if (getView() != null) {
            getView().setBackgroundColor(color);
        }
    }

    public void reloadOnResume(boolean reload) {
        mReloadOnResume = reload;
    }

}
