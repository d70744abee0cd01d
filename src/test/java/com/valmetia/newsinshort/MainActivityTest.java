/*
 * Checks the launcher's pager, which should have four pages with the expected titles and fragment
 * classes in order. It also checks, under an en-IN device configuration, that launching stores the
 * country code and the English country name in the "country" preferences.
 */
package com.valmetia.newsinshort;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.SharedPreferences;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	@Test
	public void showsTheFourPagesInOrder() throws Exception {
		// serve() with no stories still makes the app's loads run inline, so each page's load has
		// finished before the pages are inspected.
		Host.serve();
		MainActivity activity = Host.launch();
		PagerAdapter pages = ((ViewPager) activity.findViewById(R.id.pager)).getAdapter();
		String[] titles = { "Top News", "India", "World", "More" };
		Class<?>[] kinds = { LaunchpadSectionFragment.class, India.class, World.class, More.class };
		assertEquals(4, pages.getCount());
		for (int i = 0; i < 4; i++) {
			assertEquals(titles[i], pages.getPageTitle(i));
			assertTrue(kinds[i].isInstance(Host.page(activity, i)));
		}
	}

	@Test
	@Config(qualifiers = "en-rIN")
	public void storesTheCountryOfADeviceInIndia() throws Exception {
		Host.serve();
		MainActivity activity = Host.launch();
		// Mode 0 is MODE_PRIVATE, the mode the launcher writes with.
		SharedPreferences country = activity.getSharedPreferences("country", 0);
		assertEquals("IN", country.getString("country", null));
		assertEquals("India", country.getString("countryabc", null));
	}
}
