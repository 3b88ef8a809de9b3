/*
 * Serves a given list of fragments as pager pages, with each page's title read from the string
 * resource at the same index in titleResIds. titleResIds needs at least as many entries as there
 * are fragments.
 */
package app.filemanager;

import android.content.Context;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import java.util.List;

public class TabPagerAdapter extends FragmentPagerAdapter {
	
	private Context context;
	private List<Fragment> fragments;
	private int[] titleResIds;
	
	public TabPagerAdapter(Context context, FragmentManager fm, List<Fragment> fragments, int[] titleResIds) {
		super(fm);
		this.context = context;
		this.fragments = fragments;
		this.titleResIds = titleResIds;
	}

	@Override
	public int getCount() {
		// A null or empty list gives 0 pages, so the pager won't ask for items.
		return fragments == null || fragments.size() == 0 ? 0 : fragments.size();
	}

	@Override
	public Fragment getItem(int position) {
		return fragments == null || fragments.size() == 0 ? null : fragments.get(position);
	}
	
	@Override
	public CharSequence getPageTitle(int position) {
		return context.getString(titleResIds[position]);
	}

	
}
