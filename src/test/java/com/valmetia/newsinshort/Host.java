package com.valmetia.newsinshort;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import feedserver.FeedServer;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/** The tests' side of the device: the feed stand-in's stories, the network, the launcher's pages. */
final class Host {
	private Host() {
	}

	/** Serves these stories (lines in the stand-in's format) and points the app at the stand-in. */
	static void serve(String... stories) throws Exception {
		FeedServer.shared().setStories(String.join("\n", stories));
		// The app's loads run one after another; idle() runs the main looper until they are done.
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
	}

	/** A story line: the image is one of stubs/feed/images, or a missing one. */
	static String story(String editions, int ageMinutes, String headline, String publisher, String image, String summary, String... related) {
		String article = "https://example.com/" + headline.toLowerCase().replace(' ', '-');
		return editions + "\t" + ageMinutes + "\t" + headline + "\t" + publisher + "\t" + article + "\t" + image + "\t" + summary
				+ (related.length > 0 ? "\t" + String.join("\t", related) : "");
	}

	/** Holds the app's loads until the test runs them, as a busy worker thread would. */
	static List<Runnable> holdLoads() {
		List<Runnable> worker = new ArrayList<>();
		ShadowPausedAsyncTask.overrideExecutor(worker::add);
		return worker;
	}

	static void offline() {
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setActiveNetworkInfo(null);
	}

	static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Taps a row of the list; returns the screen it started. */
	static Intent tap(Activity activity, ListView list, int row) {
		shadowOf(list).performItemClick(row);
		return shadowOf(activity).getNextStartedActivity();
	}

	/** Runs the looper through this many seconds, past one of the screens' one-second refresh delays. */
	static void pass(int seconds) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
	}

	static MainActivity launch() {
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		idle();
		return activity;
	}

	/** The launcher's page at this position, after swiping to it. */
	static Fragment page(MainActivity activity, int position) {
		((ViewPager) activity.findViewById(R.id.pager)).setCurrentItem(position);
		idle();
		return activity.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.pager + ":" + position);
	}

	static ListView list(Fragment page) {
		return (ListView) page.getView().findViewById(R.id.listView);
	}

	/** The thumbnail view of a row of the list. */
	static ImageView thumbnail(ListView list, int row) {
		return (ImageView) list.getAdapter().getView(row, null, list).findViewById(R.id.thumbnails);
	}

	/** Each row as shown: "headline / publisher line". */
	static List<String> rows(ListView list) {
		List<String> rows = new ArrayList<>();
		ListAdapter adapter = list.getAdapter();
		for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
			View row = adapter.getView(i, null, list);
			rows.add(((TextView) row.findViewById(R.id.title)).getText() + " / " + ((TextView) row.findViewById(R.id.subject)).getText());
		}
		return rows;
	}
}
