/*
 * Robolectric tests of the article screen. The screen is reached by tapping the first Top News row
 * or the first row of a More category list, or it is built directly from an intent with hand-made
 * extras. The tests check the joined title, the age line, how the summary is cut, the picture, and
 * which related-title views show. They also check that Read more starts the web screen only while
 * a network is up, and that Share sends a plain-text chooser. Each test first serves its own
 * stories through Host.
 */
package com.valmetia.newsinshort;

import static com.valmetia.newsinshort.Host.story;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The article screen opened from a tapped row, its Read more and its Share. */
@RunWith(RobolectricTestRunner.class)
public class ArticleTest {
	/**
	 * The text before the publisher's name is the headline plus a trailing space. The rest holds
	 * two "..." marks, and the screen is expected to show that rest only up to and including the
	 * first one.
	 */
	static final String SUMMARY = "Storm hits coast Daily Paper Heavy rain lashed the coast overnight as the storm arrived, "
			+ "cutting power to thousands of homes across the region ... Crews are at work.";
	/**
	 * These are the related-title views after textn1. A Top News story with no related entries
	 * leaves all five of them gone.
	 */
	static final int[] RELATED = { R.id.textn11, R.id.textn12, R.id.textn13, R.id.textn14, R.id.textn15 };

	/** The article screen of the Top News page's first row. */
	static Topviewnews openFromTopNews() throws Exception {
		Host.serve(story("us", 30, "Storm hits coast", "Daily Paper", "red.png", SUMMARY),
				story("us", 90, "Markets rally", "Ledger", "green.png", "Stocks ... more"));
		MainActivity main = Host.launch();
		return Robolectric.buildActivity(Topviewnews.class, Host.tap(main, Host.list(Host.page(main, 0)), 0)).setup().get();
	}

	/**
	 * Builds the screen straight from extras, skipping the feed. The image path names no existing
	 * file, and the summary checks below never look at the picture.
	 */
	static Topviewnews article(String content) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), Topviewnews.class).putExtra("title", "Storm")
				.putExtra("publisher", "Daily Paper - 1 Hour ago").putExtra("content", content).putExtra("imgpath", "/no/such.jpg");
		return Robolectric.buildActivity(Topviewnews.class, intent).setup().get();
	}

	static String text(Topviewnews activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	@Test
	public void showsTheStoryItsPictureAndTheRelatedTitlesThatExist() throws Exception {
		Topviewnews activity = openFromTopNews();
		// Headline and publisher are joined with " - ". The served age of 30 minutes reads as "30
		// Minutes ago" after the publisher.
		assertEquals("Storm hits coast - Daily Paper", activity.getTitle().toString());
		assertEquals("Daily Paper - 30 Minutes ago", text(activity, R.id.time));
		assertEquals("Heavy rain lashed the coast overnight as the storm arrived, cutting power to thousands of homes across the region ...",
				text(activity, R.id.contents));
		assertNotNull(((ImageView) activity.findViewById(R.id.imags)).getDrawable());
		// Cutting SUMMARY on "Daily Paper" leaves "Storm hits coast " before it, trailing space
		// kept. That part is under 100 characters, so it becomes the first related title.
		assertEquals("Storm hits coast ", text(activity, R.id.textn1));
		for (int id : RELATED) {
			assertEquals(View.GONE, activity.findViewById(id).getVisibility());
		}

		// The first Science and Technology story carries two related entries. Only textn11 is
		// expected to show, holding the second entry as "title - publisher", while textn12 stays
		// gone.
		Host.serve(MoreTest.FEED);
		MoreActivity more = MoreTest.open(R.id.sportsbtn4);
		Topviewnews related = Robolectric.buildActivity(Topviewnews.class, Host.tap(more, (ListView) more.findViewById(R.id.listView), 0)).setup().get();
		assertEquals("Fair in pictures - Photo Desk", text(related, R.id.textn11));
		assertEquals(View.VISIBLE, related.findViewById(R.id.textn11).getVisibility());
		assertEquals(View.GONE, related.findViewById(R.id.textn12).getVisibility());
	}

	@Test
	public void readMoreOpensTheArticleOnlineAndOfflineOnlySaysSo() throws Exception {
		Topviewnews activity = openFromTopNews();
		// Read more is expected to start the web screen. The address ends with "&url=" followed by
		// the story's article address, and the title is the same joined title.
		activity.findViewById(R.id.morebbut).performClick();
		Intent web = shadowOf(activity).getNextStartedActivity();
		assertEquals(WebViewactivity.class.getName(), web.getComponent().getClassName());
		assertTrue(web.getStringExtra("url").endsWith("&url=https://example.com/storm-hits-coast"));
		assertEquals("Storm hits coast - Daily Paper", web.getStringExtra("title"));

		// With no active network the same click starts no screen; its only effect is the toast.
		Host.offline();
		activity.findViewById(R.id.morebbut).performClick();
		assertNull(shadowOf(activity).getNextStartedActivity());
		assertEquals("Connect to Internet", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void shareSendsTheTitleAndTheStoreAddress() throws Exception {
		Topviewnews activity = openFromTopNews();
		// Share is wired to the action_search menu item. The chooser wraps an ACTION_SEND intent
		// whose text holds the joined title and the store address.
		assertTrue(shadowOf(activity).clickMenuItem(R.id.action_search));
		Intent chooser = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals("text/plain", send.getType());
		String message = send.getStringExtra(Intent.EXTRA_TEXT);
		assertTrue(message.contains("Storm hits coast - Daily Paper"));
		assertTrue(message.contains("https://play.google.com/store/apps/details?id=com.valmetia.newsinshort"));
	}

	@Test
	public void theSummaryIsCutOnThePublishersName() {
		// A part under 100 characters becomes the first related title, the last such part winning.
		Topviewnews shortParts = article("First short part Daily Paper Second short part");
		// Cutting on "Daily Paper" gives two short parts, and the second replaces the first as the
		// related title. The contents keep the whole summary untouched.
		assertEquals("Second short part", text(shortParts, R.id.textn1));
		assertEquals("First short part Daily Paper Second short part", text(shortParts, R.id.contents));
		// A longer part is cut after its first "...".
		String longPart = "Heavy rain lashed the coast overnight as the storm arrived and cut power to thousands of homes";
		// The publisher's name is absent, so the summary is one 132-character part. It is cut to
		// the 98 characters that end with the first " ...".
		assertEquals(longPart + " ...", text(article(longPart + " ... Crews are at work ... More later."), R.id.contents));
		// With no "..." the cut fails, and the whole summary is shown.
		assertEquals(longPart + " today.", text(article(longPart + " today."), R.id.contents));
	}
}
