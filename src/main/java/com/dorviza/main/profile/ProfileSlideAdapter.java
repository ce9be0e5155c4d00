package com.dorviza.main.profile;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.List;

/**
 * Pager adapter over a fixed list of fragments: page i shows the list's fragment i, and there are
 * as many pages as fragments. The fragments stay in the manager when a page leaves the screen;
 * only their views are destroyed and rebuilt.
 */
public class ProfileSlideAdapter extends FragmentPagerAdapter {

    private final List<Fragment> fragmentList;

    public ProfileSlideAdapter(FragmentManager fragmentManager, List<Fragment> fragmentList) {
        super(fragmentManager);
        this.fragmentList = fragmentList;
    }

    @Override
    public Fragment getItem(int position) {
        return fragmentList.get(position);
    }

    @Override
    public int getCount() {
        return fragmentList.size();
    }
}
