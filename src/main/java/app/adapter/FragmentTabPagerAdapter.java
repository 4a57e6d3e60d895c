/*
 * Backs a tab pager from a list of maps. Each map holds a ready-made Fragment under "fragment" and
 * its tab title under "title". getItem hands back the stored instance for a position, and the
 * state adapter handles saving and destroying off-screen pages.
 */
package app.adapter;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import java.util.ArrayList;
import java.util.HashMap;

public final class FragmentTabPagerAdapter extends FragmentStatePagerAdapter {

    /**
     * Each map needs a "fragment" and a "title" entry. A missing key yields null, and a value of
     * another type throws ClassCastException at the cast.
     */
    private ArrayList<HashMap<String, Object>> items;

    public FragmentTabPagerAdapter(FragmentManager fm, ArrayList<HashMap<String, Object>> items) {
        super(fm);
        this.items = items;
    }

    @Override
    public final int getCount() {
        return this.items.size();
    }

    @Override
    public final Fragment getItem(int i) {
        // Returns the stored instance rather than building one, so the same Fragment object comes
        // back whenever this position is requested again.
        return (Fragment) this.items.get(i).get("fragment");
    }

    @Override
    public final int getItemPosition(@NonNull Object obj) {
        // Every notifyDataSetChanged rebuilds all pages from items.
        return POSITION_NONE;
    }

    @Override
    public final CharSequence getPageTitle(int i) {
        return (CharSequence) this.items.get(i).get("title");
    }
}
