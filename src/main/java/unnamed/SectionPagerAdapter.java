/*
 * Shows one page per title, each page being a StageListFragment for its position. The titles array
 * also sets the page count.
 */
package unnamed;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

public class SectionPagerAdapter extends FragmentPagerAdapter {
	private String[] titles;

	public SectionPagerAdapter(FragmentManager fm, String[] titles) {
		super(fm);
		this.titles = titles;
	}

	@Override
	public CharSequence getPageTitle(int position) {
		// The modulo keeps the index inside the titles array.
		return this.titles[position % this.titles.length];
	}

	@Override
	public Fragment getItem(int position) {
		return StageListFragment.newInstance(position);
	}

	@Override
	public int getCount() {
		return this.titles.length;
	}
}
