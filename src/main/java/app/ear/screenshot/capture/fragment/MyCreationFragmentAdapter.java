package app.ear.screenshot.capture.fragment;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

/**
 * My Creation's pages: 0 the screenshots, 1 the recordings.
 */
public class MyCreationFragmentAdapter extends FragmentPagerAdapter {

    int count;

    public MyCreationFragmentAdapter(FragmentManager fm, int count) {
        super(fm, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
        this.count = count;
    }

    @NonNull
    @Override
    public Fragment getItem(int position) {
        if (position == 0) {
            return new SnapShotFragment();
        }
        return new ScreenRecordingFragment();
    }

    @Override
    public int getCount() {
        return count;
    }

    /**
     * MyCreationActivity calls notifyDataSetChanged to refresh the lists: each page is then
     * detached and attached again, which rebuilds its view and so its list.
     */
    @Override
    public int getItemPosition(@NonNull Object object) {
        return POSITION_NONE;
    }
}
