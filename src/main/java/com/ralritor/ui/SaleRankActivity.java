/*
 * Ranks sold products for a chosen period on two swipeable pages: page 0 by number sold and page 1
 * by price, each a fragment in a ViewPager. The title's AnalysisModeSelector starts in sale-rank
 * mode with the intent's tag or the 7-day default. It reports tag changes to onTagSelected, which
 * passes the new tag to both fragments through getData. The radio buttons and the pager drive each
 * other: a tapped button moves the pager, and a page change checks the matching button. The
 * adapter and getData share the two fragment fields, so both address the same instances.
 */
package com.ralritor.ui;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.ralritor.R;
import com.ralritor.base.BaseActivity;
import com.ralritor.entitys.AnalysisDetailTags;
import com.ralritor.views.AnalysisModeSelector;

public class SaleRankActivity extends BaseActivity implements
		AnalysisModeSelector.OnTagSelectedListener, View.OnClickListener, ViewPager.OnPageChangeListener {

	private RadioGroup tabbar;
	private RadioButton numberitem, priceitem;
	private AnalysisModeSelector selector;
	private String tag;
	private View title;
	private ViewPager pager;
	private SaleRankNumberFragment numberFragment;
	private SaleRankPriceFragment priceFragment;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.sale_rank_activity);
		setBack();
		title = getLayoutInflater()
				.inflate(R.layout.analysis_select_title, null);
		addCenterView(title);

		tag = getIntent().getStringExtra("tag");
		if (tag == null) {
			tag = AnalysisDetailTags.ANALYSIS_TAG_7DAY;
		}

		selector = new AnalysisModeSelector(this, title);
		selector.setSaleRankMode();
		selector.setTag(tag);
		selector.setOnTagSelectedListener(this);

		pager = (ViewPager) findViewById(R.id.pager);
		MyFragmentPagerAdapter adapter = new MyFragmentPagerAdapter(
				getSupportFragmentManager());
		pager.setAdapter(adapter);
		pager.setOnPageChangeListener(this);

		tabbar = (RadioGroup) findViewById(R.id.tabbar);
		numberitem = (RadioButton) findViewById(R.id.numberitem);
		priceitem = (RadioButton) findViewById(R.id.priceitem);
		numberitem.setOnClickListener(this);
		priceitem.setOnClickListener(this);
	}

	/**
	 * Creates the fragments on demand, so a tag change can arrive before the pager has asked for
	 * them. The pager adapter reuses these same instances, or sets the fields to the restored ones.
	 */
	private void getData() {
		// Both fragments are refreshed although only one page is visible, so a swipe after a tag
		// change shows data for the same period.
		if (numberFragment == null) {
			numberFragment = new SaleRankNumberFragment();
		}
		if (priceFragment == null) {
			priceFragment = new SaleRankPriceFragment();
		}
		numberFragment.getData(tag);
		priceFragment.getData(tag);
	}

	@Override
	public void onTagSelected(String tag) {
		this.tag = tag;
		getData();
	}

	public class MyFragmentPagerAdapter extends FragmentPagerAdapter {

		public MyFragmentPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int position) {
			Fragment fragment = null;
			switch (position) {
			case 0:
				if (numberFragment == null) {
					numberFragment = new SaleRankNumberFragment();
				}
				fragment = numberFragment;
				break;
			case 1:
				if (priceFragment == null) {
					priceFragment = new SaleRankPriceFragment();
				}
				fragment = priceFragment;
				break;
			}
			return fragment;
		}

		@Override
		public int getCount() {
			// Two pages: 0 is the number ranking and 1 the price ranking, the same numbering that
			// onClick and onPageSelected use.
			return 2;
		}

		/**
		 * A recreated activity gets its pages back from the fragment manager without getItem, so
		 * the fields are taken from what the pager shows.
		 */
		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			Object fragment = super.instantiateItem(container, position);
			// Any position other than 0 is cast to the price fragment. That holds because getCount
			// allows only positions 0 and 1.
			if (position == 0) {
				numberFragment = (SaleRankNumberFragment) fragment;
			} else {
				priceFragment = (SaleRankPriceFragment) fragment;
			}
			return fragment;
		}

	}

	@Override
	public void onClick(View v) {
		if (v == numberitem) {
			// When the page actually changes, moving the pager also fires onPageSelected, which
			// then checks the button just tapped.
			pager.setCurrentItem(0);
		} else if (v == priceitem) {
			pager.setCurrentItem(1);
		}
	}

	@Override
	public void onPageScrolled(int position, float positionOffset,
			int positionOffsetPixels) {

	}

	@Override
	public void onPageSelected(int position) {
		// Keeps the tab bar in step with swipes: position 0 checks the number tab and any other
		// position checks the price tab.
		if (position == 0) {
			tabbar.check(R.id.numberitem);
		} else {
			tabbar.check(R.id.priceitem);
		}

	}

	@Override
	public void onPageScrollStateChanged(int state) {

	}

}
