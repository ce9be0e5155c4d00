package com.dorviza.main.tutorial;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

import com.dorviza.main.profile.ProfileSlideAdapter;

import java.util.List;

/**
 * The tutorial's pager adapter: the same as the profile's, over the tutorial pages.
 */
public class TutorialsSlideAdapter extends ProfileSlideAdapter {

    public TutorialsSlideAdapter(FragmentManager fragmentManager, List<Fragment> fragmentList) {
        super(fragmentManager, fragmentList);
    }
}
