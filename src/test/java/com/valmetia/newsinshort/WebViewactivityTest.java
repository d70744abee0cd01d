/*
 * Builds the web screen from an intent with url and title extras. It then checks that the WebView,
 * the content frame's only child, loaded exactly that url and that the screen's title is the given
 * title.
 */
package com.valmetia.newsinshort;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.ViewGroup;
import android.webkit.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class WebViewactivityTest {

	@Test
	public void loadsTheUrlUnderTheTitle() {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), WebViewactivity.class)
				.putExtra("url", "http://localhost/article.html").putExtra("title", "Storm hits coast");
		WebViewactivity activity = Robolectric.buildActivity(WebViewactivity.class, intent).setup().get();

		// setContentView puts the WebView straight into the content frame, so it is the child at
		// index 0.
		WebView webView = (WebView) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
		assertEquals("http://localhost/article.html", shadowOf(webView).getLastLoadedUrl());
		assertEquals("Storm hits coast", activity.getTitle());
	}
}
