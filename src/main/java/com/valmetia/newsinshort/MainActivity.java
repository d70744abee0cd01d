/*
 * Records the device locale's country code and its English country name in the private "country"
 * preferences, then sets up a four-page swiper whose pages are built by position. The preferences
 * are saved with commit(), which writes synchronously, and this happens before the pager exists,
 * so every page is created after this launch's values are stored.
 */
package com.valmetia.newsinshort;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;

import java.util.Locale;

/**
 * The launcher: stores the device's country for the pages, then pages through Top News, India,
 * World and More.
 */
public class MainActivity extends AppCompatActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Locale locale = getResources().getConfiguration().locale;
		SharedPreferences.Editor editor = getSharedPreferences("country", MODE_PRIVATE).edit();
		editor.putString("country", locale.getCountry());
		editor.putString("countryabc", locale.getDisplayCountry(Locale.ENGLISH));
		editor.commit();

		setContentView(R.layout.main);
		// The array's length sets the page count and its order sets the titles, so getItem and
		// this array must list pages in the same order. With four titles, the default branch
		// serves only position 3.
		final int[] titles = { R.string.title_top_news, R.string.title_india, R.string.title_world, R.string.title_more };
		ViewPager pager = (ViewPager) findViewById(R.id.pager);
		pager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
			@Override
			public Fragment getItem(int position) {
				switch (position) {
				case 0:
					return new LaunchpadSectionFragment();
				case 1:
					return new India();
				case 2:
					return new World();
				default:
					return new More();
				}
			}

			@Override
			public int getCount() {
				return titles.length;
			}

			@Override
			public CharSequence getPageTitle(int position) {
				return getString(titles[position]);
			}
		});
	}
}
