/*
 * Robolectric tests of the Top News, India and World pages at pager positions 0, 1 and 2. TABLES
 * and FOLDERS share that order, so page p is checked against table p and folder p. The tests cover
 * listing and saving a fetched feed, and offline reuse of the saved rows and images. They also
 * cover pull-to-refresh replacing the list, a tap made while a reload is held, and loads that run
 * after the screen is destroyed. The remaining tests check age labels, the India page's edition, a
 * failed fetch, and a story whose image cannot be had.
 */
package com.valmetia.newsinshort;

import static com.valmetia.newsinshort.Host.story;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.database.Cursor;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.widget.ListView;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** Top News, India and World, as the launcher shows them on a device in the US. */
@RunWith(RobolectricTestRunner.class)
public class PagesTest {
	// Every story below is in the us edition and speaks of the "United States" and the "world", so
	// each of the three pages lists it.
	static final String[] TABLES = { "newsold", "newsindia", "newsworld" };
	/**
	 * Thumbnail folders under the cache, indexed like TABLES and by pager position.
	 */
	static final String[] FOLDERS = { "profileimg", "profileimgindia", "profileimgworld" };
	static final String[] FEED = {
			story("us", 30, "Storm hits coast", "Daily Paper", "red.png", "United States world news: rain ... more"),
			story("us", 150, "Markets rally", "Ledger", "green.png", "United States and world markets ... more") };
	/**
	 * The ages of 30 and 150 minutes become "30 Minutes ago" and "2 Hours ago". 150 minutes holds
	 * 2 whole hours, so the label names hours and drops the 30 left over.
	 */
	static final List<String> ROWS = Arrays.asList("Storm hits coast - Daily Paper / Daily Paper - 30 Minutes ago",
			"Markets rally - Ledger / Ledger - 2 Hours ago");

	@Test
	public void eachPageListsSavesAndShowsItsFeed() throws Exception {
		Host.serve(FEED);
		MainActivity activity = Host.launch();
		// Swiping to each page runs its load. Each saved table row holds the joined title, the
		// publisher line with its age, and the cached image path named by row.
		for (int p = 0; p < 3; p++) {
			ListView list = Host.list(Host.page(activity, p));
			assertEquals(ROWS, Host.rows(list));
			assertNotNull(Host.thumbnail(list, 1).getDrawable());
			assertTrue(new File(activity.getCacheDir(), FOLDERS[p] + "/1.jpg").isFile());
			assertEquals(Arrays.asList("Storm hits coast - Daily Paper|Daily Paper - 30 Minutes ago|" + activity.getCacheDir() + "/" + FOLDERS[p] + "/0.jpg",
					"Markets rally - Ledger|Ledger - 2 Hours ago|" + activity.getCacheDir() + "/" + FOLDERS[p] + "/1.jpg"), table(TABLES[p]));
		}
	}

	@Test
	public void offlineEachPageListsItsTableWithTheSavedThumbnails() throws Exception {
		Host.serve(FEED);
		// The online launch visits all three pages so each fills its table and folder before the
		// network is cut.
		MainActivity online = Host.launch();
		for (int p = 0; p < 3; p++) {
			Host.page(online, p);
		}
		Host.offline();
		MainActivity offline = Host.launch();
		// The offline launch toasts once. After that, each page lists the same rows from its table
		// and shows thumbnails from the saved files.
		assertEquals("Connect to Internet", ShadowToast.getTextOfLatestToast());
		for (int p = 0; p < 3; p++) {
			ListView list = Host.list(Host.page(offline, p));
			assertEquals(ROWS, Host.rows(list));
			assertNotNull(Host.thumbnail(list, 0).getDrawable());
		}
	}

	@Test
	public void pullToRefreshReplacesTheList() throws Exception {
		Host.serve(FEED);
		MainActivity activity = Host.launch();
		// The feed is swapped after the first load. Each page's refresh must replace its two rows
		// with the new two, not append them.
		Host.serve(story("us", 5, "Fresh story", "Wire", "blue.png", "United States world news ... more"),
				story("us", 6, "Second story", "Wire", "blue.png", "United States world news ... more"));
		for (int p = 0; p < 3; p++) {
			Fragment page = Host.page(activity, p);
			((SwipeRefreshLayout.OnRefreshListener) page).onRefresh();
			Host.pass(1); // the pull's delay, then the reload
			Host.pass(1); // the spinner's delay
			assertEquals(Arrays.asList("Fresh story - Wire / Wire - 5 Minutes ago", "Second story - Wire / Wire - 6 Minutes ago"), Host.rows(Host.list(page)));
			// A completed refresh ends with a "Refreshed" toast.
			assertEquals("Refreshed", ShadowToast.getTextOfLatestToast());
		}
	}

	@Test
	public void aRowTappedWhileThePullsReloadRunsOpensTheStoryItShows() throws Exception {
		Host.serve(FEED);
		MainActivity activity = Host.launch();
		for (int p = 0; p < 3; p++) {
			// serve() puts the executor back to inline runs, which undoes the previous round's
			// holdLoads before this page is shown.
			Host.serve(FEED);
			Fragment page = Host.page(activity, p);
			ListView list = Host.list(page);
			Host.serve(story("us", 5, "Fresh story", "Wire", "blue.png", "United States world news ... more"),
					story("us", 6, "Second story", "Wire", "blue.png", "United States world news ... more"));
			List<Runnable> worker = Host.holdLoads();
			((SwipeRefreshLayout.OnRefreshListener) page).onRefresh();
			Host.pass(1); // the pull's delay: the reload is made and waits for the worker
			// Until the looper delivers the reload's result, row 1 keeps opening Markets rally,
			// even after the load itself has run.
			assertEquals("Markets rally - Ledger", Host.tap(activity, list, 1).getStringExtra("title"));
			worker.remove(0).run(); // the reload reads the new feed
			assertEquals("Markets rally - Ledger", Host.tap(activity, list, 1).getStringExtra("title"));
			Host.idle();
			// Once delivered, row 1 is the 6-minute Second story.
			assertEquals("Second story - Wire", Host.tap(activity, list, 1).getStringExtra("title"));
		}
	}

	@Test
	public void aLoadThatRunsAfterItsScreenIsGoneStillSavesTheFeed() throws Exception {
		Host.serve(FEED);
		List<Runnable> worker = Host.holdLoads();
		// Loads are held so that no load runs until after the launcher is destroyed. Swiping to
		// position 1 also creates pages 0 and 2 under the pager's default offscreen limit of one,
		// so all three pages queue loads.
		ActivityController<MainActivity> launcher = Robolectric.buildActivity(MainActivity.class).setup();
		Host.page(launcher.get(), 1);
		launcher.destroy(); // e.g. the screen turned before the loads ran
		// Each held load runs and then the looper idles to deliver it, until none is left. Every
		// table must still end with both stories.
		while (!worker.isEmpty()) {
			worker.remove(0).run();
			Host.idle();
		}
		for (String table : TABLES) {
			assertEquals(2, table(table).size());
		}
	}

	@Test
	public void onADeviceInAnotherLanguageTheAgesStillRead() throws Exception {
		// On a French device showing fr-edition stories, the rows must match ROWS exactly, English
		// age labels included.
		RuntimeEnvironment.setQualifiers("fr-rFR");
		Host.serve(story("fr", 30, "Storm hits coast", "Daily Paper", "red.png", "France world news: rain ... more"),
				story("fr", 150, "Markets rally", "Ledger", "green.png", "France and world markets ... more"));
		MainActivity activity = Host.launch();
		for (int p = 0; p < 3; p++) {
			assertEquals(ROWS, Host.rows(Host.list(Host.page(activity, p))));
		}
	}

	@Test
	public void tappingARowOpensTheArticle() throws Exception {
		Host.serve(FEED);
		MainActivity activity = Host.launch();
		for (int p = 0; p < 3; p++) {
			ListView list = Host.list(Host.page(activity, p));
			Intent article = Host.tap(activity, list, 1);
			assertEquals(Topviewnews.class.getName(), article.getComponent().getClassName());
			assertEquals("Markets rally - Ledger", article.getStringExtra("title"));
			assertEquals("Ledger - 2 Hours ago", article.getStringExtra("publisher"));
			assertEquals("United States and world markets ... more", article.getStringExtra("content"));
			assertTrue(article.getStringExtra("weburl").endsWith("&url=https://example.com/markets-rally"));
			assertEquals(activity.getCacheDir() + "/" + FOLDERS[p] + "/1.jpg", article.getStringExtra("imgpath"));
		}
	}

	@Test
	public void theAgeLabelNamesTheLargestUnit() throws Exception {
		// Each age pairs with the label at the same index. Ages 1 and 2 check singular and plural,
		// and 60 and 1440 are where hours and days begin.
		String[] labels = { "null", "1 Minute ago", "2 Minutes ago", "1 Hour ago", "2 Hours ago", "1 Day ago", "2 Days ago" };
		int[] ages = { 0, 1, 2, 60, 120, 1440, 2880 };
		String[] feed = new String[ages.length];
		List<String> rows = new ArrayList<>();
		for (int i = 0; i < ages.length; i++) {
			feed[i] = story("us", ages[i], "Story " + i, "Wire", "red.png", "United States world news");
			rows.add("Story " + i + " - Wire / Wire - " + labels[i]);
		}
		Host.serve(feed);
		MainActivity activity = Host.launch();
		for (int p = 0; p < 3; p++) {
			assertEquals(rows, Host.rows(Host.list(Host.page(activity, p))));
		}
	}

	@Test
	public void indiaAsksForIndiaOnADeviceInIndiaElseForTheDevicesCountry() throws Exception {
		// Two hi_in stories and three us stories. On a US device the India page is expected to
		// list only the two us stories whose headline contains "United States", leaving out
		// "United win the cup".
		Host.serve(story("hi_in", 10, "India wins", "Sports Line", "red.png", "India news"),
				story("hi_in", 20, "India votes", "Daily", "red.png", "India news"),
				story("us", 30, "Storm hits United States", "Herald", "red.png", "news"),
				story("us", 40, "United States rally", "Herald", "red.png", "news"),
				story("us", 50, "United win the cup", "Herald", "red.png", "news"));
		assertEquals(Arrays.asList("Storm hits United States - Herald / Herald - 30 Minutes ago", "United States rally - Herald / Herald - 40 Minutes ago"),
				Host.rows(Host.list(Host.page(Host.launch(), 1))));
		// On an India device the same page lists the two hi_in stories instead.
		RuntimeEnvironment.setQualifiers("en-rIN");
		assertEquals(Arrays.asList("India wins - Sports Line / Sports Line - 10 Minutes ago", "India votes - Daily / Daily - 20 Minutes ago"),
				Host.rows(Host.list(Host.page(Host.launch(), 1))));
	}

	@Test
	public void aFailedFetchLeavesThePreviousTableForOfflineUse() throws Exception {
		Host.serve(FEED);
		Host.launch();
		// With nothing served, the next launch's Top News list is empty, yet newsold keeps its two
		// earlier rows. The offline launch then lists those rows.
		Host.serve();
		assertEquals(0, Host.list(Host.page(Host.launch(), 0)).getAdapter().getCount());
		assertEquals(2, table("newsold").size());
		Host.offline();
		assertEquals(ROWS, Host.rows(Host.list(Host.page(Host.launch(), 0))));
	}

	@Test
	public void aStoryWhoseImageCantBeHadKeepsItsRowWithoutAThumbnail() throws Exception {
		// missing.png is not a served image. Row 0 still lists, with no drawable and no 0.jpg
		// written, while row 1 keeps its thumbnail.
		Host.serve(story("us", 30, "Storm hits coast", "Daily Paper", "missing.png", "United States world news"), FEED[1]);
		MainActivity activity = Host.launch();
		ListView list = Host.list(Host.page(activity, 0));
		assertEquals(2, Host.rows(list).size());
		assertNull(Host.thumbnail(list, 0).getDrawable());
		assertNotNull(Host.thumbnail(list, 1).getDrawable());
		assertFalse(new File(activity.getCacheDir(), "profileimg/0.jpg").exists());
	}

	/** The table's rows as "title|publisher|imagesmall". */
	private static List<String> table(String name) {
		List<String> rows = new ArrayList<>();
		// Reads the database the pages write, opened through DatabaseHelper. try-with-resources
		// closes the cursor, and the table name comes only from the fixed TABLES entries.
		try (Cursor c = new DatabaseHelper(RuntimeEnvironment.getApplication()).getReadableDatabase()
				.rawQuery("select title, publisher, imagesmall from " + name, null)) {
			while (c.moveToNext()) {
				rows.add(c.getString(0) + "|" + c.getString(1) + "|" + c.getString(2));
			}
		}
		return rows;
	}
}
