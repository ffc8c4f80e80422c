package unnamed;

/**
 * Tabs are indexed by position, and each one gets a StageListFragment.
 */
public class SectionPagerAdapter extends SectionPagerBase {
	private String[] titles;

	public SectionPagerAdapter(FragmentManagerCompat fm, String[] titles) {
		super(fm);
		this.titles = titles;
	}

	@Override
	public CharSequence getPageTitle(int position) {
		// The modulo keeps an index past the end from throwing; it still fails if titles is empty.
		return this.titles[position % this.titles.length];
	}

	@Override
	public BaseFragment getItem(int position) {
		return StageListFragment.newInstance(position);
	}

	@Override
	public int getCount() {
		return this.titles.length;
	}
}
