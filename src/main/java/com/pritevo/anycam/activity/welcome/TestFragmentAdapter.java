/*
 * Pager adapter that makes a TestFragment for each position from the CONTENT drawable ids,
 * wrapping positions by modulo, with a page count that can be set from 1 to 10.
 */
package com.pritevo.anycam.activity.welcome;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

class TestFragmentAdapter extends FragmentPagerAdapter {
    protected static final int[] CONTENT = new int[]{};
    private int mCount = CONTENT.length;

    public TestFragmentAdapter(FragmentManager fm) {
        super(fm);
    }

    @Override
    public Fragment getItem(int position) {
        // Positions wrap: with four ids, position 5 uses CONTENT[1]. The modulo needs CONTENT to
        // be non-empty.
        return TestFragment.newInstance(CONTENT[position % CONTENT.length]);
    }

    @Override
    public int getCount() {
        return mCount;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // The title is the drawable id written as decimal text.
        return "" + (CONTENT[position % CONTENT.length]);
    }

    public void setCount(int count) {
        // Values outside 1 to 10 are ignored silently; an accepted value calls
        // notifyDataSetChanged so the pager refreshes.
        if (count > 0 && count <= 10) {
            mCount = count;
            notifyDataSetChanged();
        }
    }
}
