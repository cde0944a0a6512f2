package com.norritec.history;

import androidx.fragment.app.Fragment;

import java.util.ArrayList;

/**
 * Serves fragments in the order they were added. c returns the fragment at a position and a
 * returns the count.
 */
public class HistoryPagerAdapter extends androidx.fragment.app.i {
    ArrayList<Fragment> fragments = new ArrayList<>();

    public HistoryPagerAdapter(androidx.fragment.app.f fm) {
        super(fm);
    }

    @Override
    public Fragment c(int position) {
        return fragments.get(position);
    }

    @Override
    public int a() {
        return fragments.size();
    }

    public void addFragment(Fragment frag) {
        fragments.add(frag);
    }
}
