package im.digitaloffice.desa.module.disposisi.ui.main;

import android.content.Context;
import android.support.annotation.Nullable;
import android.support.annotation.StringRes;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import im.digitaloffice.desa.R;

/**
 * A [FragmentPagerAdapter] that returns a fragment corresponding to
 * one of the sections/tabs/pages.
 */
public class SectionsPagerAdapter extends FragmentPagerAdapter {

    /**
     * The order must match the tab positions: position 0 is "masuk" and position 1 is "keluar".
     */
    @StringRes
    private static final int[] TAB_TITLES = new int[]{R.string.masuk, R.string.keluar};
    private final Context mContext;

    public SectionsPagerAdapter(Context context, FragmentManager fm) {
        super(fm);
        mContext = context;
    }

    /**
     * Pager positions start at 0 but tab indexes start at 1, so position 0 becomes tab 1
     * (incoming) and position 1 becomes tab 2 (outgoing).
     */
    @Override
    public Fragment getItem(int position) {
        // getItem is called to instantiate the fragment for the given page.
        return PlaceholderFragment.newInstance(position +1);
    }

    @Nullable
    @Override
    public CharSequence getPageTitle(int position) {
        return mContext.getResources().getString(TAB_TITLES[position]);
    }

    /**
     * The count must not exceed the length of TAB_TITLES, or getPageTitle throws
     * ArrayIndexOutOfBoundsException.
     */
    @Override
    public int getCount() {
        // Show 2 total pages.
        return 2;
    }
}
