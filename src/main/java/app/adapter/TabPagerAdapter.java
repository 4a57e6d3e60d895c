/*
 * Supplies a ViewPager with the given list of promo fragments, one page per entry, in list order.
 */
package app.adapter;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import app.ui.AppPromoFragment;

import java.util.ArrayList;

public final class TabPagerAdapter extends FragmentPagerAdapter {
    ArrayList<AppPromoFragment> fragments;

    public TabPagerAdapter(FragmentManager fm, ArrayList<AppPromoFragment> fragmentsList) {
        super(fm);
        this.fragments = fragmentsList;
    }

    @Override
    public final Fragment getItem(int position) {
        // FragmentPagerAdapter calls this only when no fragment yet exists for the position, so
        // the list entry is used once and then kept by the fragment manager.
        return (Fragment) this.fragments.get(position);
    }

    @Override
    public final int getCount() {
        return this.fragments.size();
    }
}
