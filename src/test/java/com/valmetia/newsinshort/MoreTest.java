/*
 * Robolectric tests of the More page at pager position 3 and of the category screen its buttons
 * start. One test clicks all eleven buttons to check each category extra, then checks the offline
 * toast. The others serve FEED or a variant and open the Science and Technology list through
 * open(). They check its rows and saved thumbnails, the intent a tapped row builds, how
 * pull-to-refresh alternates sources, a tap made while a reload is held, and which editions are
 * listed for each device locale.
 */
package com.valmetia.newsinshort;

import static com.valmetia.newsinshort.Host.story;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;

import java.io.File;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The More page's buttons and the category list they open. */
@RunWith(RobolectricTestRunner.class)
public class MoreTest {
	/**
	 * Two stories have Science and Technology in their headlines, one in the us edition and one in
	 * hi_in. Only the first has related entries, written as title|publisher. Markets rally is
	 * never expected in the category list.
	 */
	static final String[] FEED = {
			story("us", 10, "Science and Technology fair opens", "Tech Daily", "red.png", "Robots on show ... more",
					"Robots steal the show|Gadget News", "Fair in pictures|Photo Desk"),
			story("hi_in", 20, "Science and Technology budget rises", "India Desk", "green.png", "Funding news ... more"),
			story("us", 30, "Markets rally", "Ledger", "blue.png", "Stocks ... more") };

	/** The category list opened by the More page's button with this id. */
	static MoreActivity open(int button) throws Exception {
		// Each call starts a fresh launcher, clicks the button on the More page and builds the
		// category screen from the intent that click started. It then idles the main looper so the
		// list's load has posted its rows before returning.
		MainActivity main = Host.launch();
		Host.page(main, 3).getView().findViewById(button).performClick();
		MoreActivity more = Robolectric.buildActivity(MoreActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
		Host.idle();
		return more;
	}

	@Test
	public void eachButtonOpensItsCategoryAndOfflineOnlySaysSo() throws Exception {
		Host.serve();
		int[] buttons = { R.id.sportsbtn, R.id.sportsbtn1, R.id.sportsbtn2, R.id.sportsbtn3, R.id.sportsbtn4, R.id.sportsbtn5,
				R.id.sportsbtn6, R.id.sportsbtn7, R.id.sportsbtn8, R.id.sportsbtn9, R.id.sportsbtn10 };
		String[] categories = { "Business", "Bollywood", "Hollywood", "Sports", "Science and Technology", "Entertainment",
				"Health", "Lifestyle", "Cricket", "Stock", "Jobs" };
		MainActivity main = Host.launch();
		for (int i = 0; i < buttons.length; i++) {
			// getNextStartedActivity consumes the started intent, so each round sees only the
			// intent from its own click.
			Host.page(main, 3).getView().findViewById(buttons[i]).performClick();
			Intent category = shadowOf(main).getNextStartedActivity();
			assertEquals(MoreActivity.class.getName(), category.getComponent().getClassName());
			assertEquals(categories[i], category.getStringExtra("category"));
		}
		Host.offline();
		Host.page(main, 3).getView().findViewById(R.id.sportsbtn).performClick();
		assertNull(shadowOf(main).getNextStartedActivity());
		assertEquals("Connect to Internet", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void theCategoryListShowsTheStoriesFoundForIt() throws Exception {
		Host.serve(FEED);
		MoreActivity more = open(R.id.sportsbtn4);
		ListView list = (ListView) more.findViewById(R.id.listView);
		// Each row shows "headline - publisher" over "publisher - age". The 10-minute us story is
		// listed before the 20-minute hi_in one, and Markets rally is left out.
		assertEquals(Arrays.asList("Science and Technology fair opens - Tech Daily / Tech Daily - 10 Minutes ago",
				"Science and Technology budget rises - India Desk / India Desk - 20 Minutes ago"), Host.rows(list));
		assertNotNull(Host.thumbnail(list, 1).getDrawable());
		// Row images are saved under the cache's profileimgmore folder, each named by its row
		// position.
		assertTrue(new File(more.getCacheDir(), "profileimgmore/1.jpg").isFile());

		Host.offline();
		// Rebuilt offline from the same intent, the category screen toasts "Not Connected to net".
		// The More page's button shows "Connect to Internet" instead.
		Robolectric.buildActivity(MoreActivity.class, more.getIntent()).setup();
		assertEquals("Not Connected to net", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void pullToRefreshAlternatesTheCategoryAndTheGeneralFeed() throws Exception {
		Host.serve(FEED);
		MoreActivity more = open(R.id.sportsbtn4);
		ListView list = (ListView) more.findViewById(R.id.listView);
		// The new feed adds a 5-minute hi_in category story and a hi_in story outside the
		// category. Pulls then alternate sources. The first and third list the three category
		// stories, newest first, and the second lists the three hi_in stories, Monsoon arrives
		// included.
		Host.serve(FEED[0], FEED[1], story("hi_in", 5, "Science and Technology award", "Wire", "red.png", "news"),
				story("hi_in", 40, "Monsoon arrives", "Weather Desk", "red.png", "news"));
		String[] shown = { "Science and Technology award", "Science and Technology fair opens", "Science and Technology budget rises" };
		String[] general = { "Science and Technology award", "Science and Technology budget rises", "Monsoon arrives" };
		for (String[] expected : new String[][] { shown, general, shown }) {
			more.onRefresh();
			Host.pass(1); // the pull's delay, then the reload
			Host.pass(1); // the spinner's delay
			assertEquals(expected.length, list.getAdapter().getCount());
			for (int i = 0; i < expected.length; i++) {
				assertTrue(Host.rows(list).get(i).startsWith(expected[i] + " - "));
			}
		}
	}

	@Test
	public void aRowTappedWhileThePullsReloadRunsOpensTheStoryItShows() throws Exception {
		Host.serve(FEED);
		MoreActivity more = open(R.id.sportsbtn4);
		ListView list = (ListView) more.findViewById(R.id.listView);
		Host.serve(FEED[0], story("us", 5, "Science and Technology award", "Wire", "red.png", "news"));
		// With loads held, the reload waits in worker until the test runs it, so the steps below
		// happen in a fixed order.
		List<Runnable> worker = Host.holdLoads();
		more.onRefresh();
		Host.pass(1); // the pull's delay: the reload is made and waits for the worker
		// Before the reload runs, row 1 still opens the story it shows.
		assertEquals("Science and Technology budget rises - India Desk", Host.tap(more, list, 1).getStringExtra("title"));
		worker.remove(0).run(); // the reload reads the new feed
		// Having run, the reload still has not changed what row 1 opens; its result reaches the
		// list only when the main looper runs.
		assertEquals("Science and Technology budget rises - India Desk", Host.tap(more, list, 1).getStringExtra("title"));
		Host.idle();
		// After idling, the 5-minute award leads the list, which pushes the fair story to row 1.
		assertEquals("Science and Technology fair opens - Tech Daily", Host.tap(more, list, 1).getStringExtra("title"));
	}

	@Test
	public void tappingARowOpensTheArticleWithItsRelatedStories() throws Exception {
		Host.serve(FEED);
		MoreActivity more = open(R.id.sportsbtn4);
		Intent article = Host.tap(more, (ListView) more.findViewById(R.id.listView), 0);
		// The intent carries the joined title, the publisher line with its age, the raw summary,
		// the article address as weburl, and the row's cached image path. Related entries become
		// extras from relatdtitle0 upward, each written as "title - publisher", with none past the
		// last entry.
		assertEquals(Topviewnews.class.getName(), article.getComponent().getClassName());
		assertEquals("Science and Technology fair opens - Tech Daily", article.getStringExtra("title"));
		assertEquals("Tech Daily - 10 Minutes ago", article.getStringExtra("publisher"));
		assertEquals("Robots on show ... more", article.getStringExtra("content"));
		assertEquals("https://example.com/science-and-technology-fair-opens", article.getStringExtra("weburl"));
		assertEquals(more.getCacheDir() + "/profileimgmore/0.jpg", article.getStringExtra("imgpath"));
		assertEquals("Robots steal the show - Gadget News", article.getStringExtra("relatdtitle0"));
		assertEquals("Fair in pictures - Photo Desk", article.getStringExtra("relatdtitle1"));
		assertNull(article.getStringExtra("relatdtitle2"));
	}

	@Test
	public void aStoryWithNoRelatedStoriesStillLists() throws Exception {
		Host.serve(FEED);
		MoreActivity more = open(R.id.sportsbtn4);
		// The budget story has no related entries. Tapping it still opens the article, just
		// without a relatdtitle0 extra.
		Intent article = Host.tap(more, (ListView) more.findViewById(R.id.listView), 1);
		assertEquals("Science and Technology budget rises - India Desk", article.getStringExtra("title"));
		assertNull(article.getStringExtra("relatdtitle0"));
	}

	@Test
	public void theCategoryAddressTakesTheIndianEditionInIndiaAndTheCountrysEditionToo() throws Exception {
		Host.serve(FEED[0], FEED[1], story("hi_in", 40, "Science and Technology prize", "Wire", "red.png", "news"));
		// Under the default US configuration the list holds all three category stories, from both
		// the us and hi_in editions.
		assertEquals(3, ((ListView) open(R.id.sportsbtn4).findViewById(R.id.listView)).getAdapter().getCount());
		// setQualifiers applies to activities built after it. On an India device only the two
		// hi_in stories are listed, and the us fair story drops out.
		RuntimeEnvironment.setQualifiers("en-rIN");
		assertEquals(Arrays.asList("Science and Technology budget rises - India Desk / India Desk - 20 Minutes ago",
				"Science and Technology prize - Wire / Wire - 40 Minutes ago"),
				Host.rows((ListView) open(R.id.sportsbtn4).findViewById(R.id.listView)));
		// a device in another language gets its own edition too, and still reads the feed's dates
		Host.serve(FEED[1], story("fr", 40, "Science and Technology prize", "Wire", "red.png", "news"));
		// A French device lists the hi_in and fr stories, and its ages still read in the same
		// English labels.
		RuntimeEnvironment.setQualifiers("fr-rFR");
		assertEquals(Arrays.asList("Science and Technology budget rises - India Desk / India Desk - 20 Minutes ago",
				"Science and Technology prize - Wire / Wire - 40 Minutes ago"),
				Host.rows((ListView) open(R.id.sportsbtn4).findViewById(R.id.listView)));
	}
}
