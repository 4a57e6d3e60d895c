package app.adapter;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import java.util.ArrayList;

/**
 * Pages the home screen's tab fragments, one per list entry, in list order. FragmentPagerAdapter
 * keeps every tab it has created, so the tabs keep their state while the user switches between them.
 */
public final class NavigationPagerAdapter extends FragmentPagerAdapter {
    private final ArrayList<? extends Fragment> fragments;

    public NavigationPagerAdapter(FragmentManager fm, ArrayList<? extends Fragment> fragments) {
        super(fm, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
        this.fragments = fragments;
    }

    @Override
    public Fragment getItem(int position) {
        return fragments.get(position);
    }

    @Override
    public int getCount() {
        return fragments.size();
    }
}
