/*
 * Shows a list of news items for one category. LoadInbox downloads an RSS feed, converts it to
 * JSON, turns each item into a string map and shows the maps through a SimpleAdapter. One
 * ImageLoaderTask per row then caches its thumbnail and writes the file path into the row's "flag"
 * key. Pull-to-refresh alternates between the category query and an empty query. The loader
 * captures inboxList when it is constructed, so the field is replaced before each reload. Tapping
 * a row opens Topviewnews with that row's fields and cached image path.
 */
package com.valmetia.newsinshort;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.SimpleAdapter;
import android.widget.TableRow;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.XML;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

public class MoreActivity extends Activity implements SwipeRefreshLayout.OnRefreshListener {
	/**
	 * Taken from the "category" extra in onCreate; it stays null when the intent carries no
	 * extras.
	 */
	String category;
	String str;
	private ListView listView;
	ProgressBar pb;
	ListAdapter adapter;
	String ip;
	/**
	 * The list that the next LoadInbox fills and later shows; each reload assigns a fresh list
	 * before constructing the loader.
	 */
	ArrayList<HashMap<String, String>> inboxList;
	private SwipeRefreshLayout swipeView;

	@SuppressLint("NewApi")
	private boolean isNetworkConnected() {
		ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);

		NetworkInfo ni = cm.getActiveNetworkInfo();
		if (ni == null) {
			// There are no active networks.
			return false;
		} else
			return ni.isConnected();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.moreactivity);
		TableRow TR = (TableRow) findViewById(R.id.TR);
		pb = (ProgressBar) findViewById(R.id.progress_horizontal);
		// The banner is created with the application context, added to the TR row, and then
		// loaded.
		AdView adView = new AdView(getApplicationContext());
		adView.setAdSize(AdSize.BANNER);
		adView.setAdUnitId("ca-app-pub-XXXXXXXXXXXXXXXX/YYYYYYYYYY");

		AdRequest adRequest = new AdRequest.Builder().build();
		TR.addView(adView);

		adView.loadAd(adRequest);

		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			category = extras.getString("category");
		}
		inboxList = new ArrayList<HashMap<String, String>>();

		swipeView = (SwipeRefreshLayout) findViewById(R.id.swipe_view);
		swipeView.setOnRefreshListener(this);
		swipeView.setColorSchemeColors(Color.GRAY, Color.GREEN, Color.BLUE, Color.RED, Color.CYAN);
		// The pull distance that starts a refresh; SwipeRefreshLayout takes it in pixels.
		swipeView.setDistanceToTriggerSync(20);
		swipeView.setSize(SwipeRefreshLayout.DEFAULT);
		listView = (ListView) findViewById(R.id.listView);
		/** On click event for a single list item **/
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

				final int itemPosition = position;
				// The row item is the same map LoadInbox built, so these keys must match the ones
				// put there. Related titles beyond what the feed supplied come back null and are
				// passed on as null extras.
				HashMap<String, String> itemValue = (HashMap<String, String>) listView
						.getItemAtPosition(position);
				String title = itemValue.get("title");
				String content = itemValue.get("contents");
				String webviewurl = itemValue.get("webviewurl");
				Intent i = new Intent(MoreActivity.this, Topviewnews.class);
				try {
					// Uses the row position, the same index ImageLoaderTask uses for its file
					// name. The file may not exist yet if the download has not finished or has
					// failed.
					i.putExtra("imgpath", getCacheDir() + "/profileimgmore/" + itemPosition + ".jpg");
					String relatdtitle0 = itemValue.get("relatedStoriestitle" + 0);
					String relatdtitle01 = itemValue.get("relatedStoriestitle" + 1);
					String relatdtitle02 = itemValue.get("relatedStoriestitle" + 2);
					String relatdtitle03 = itemValue.get("relatedStoriestitle" + 3);
					String relatdtitle04 = itemValue.get("relatedStoriestitle" + 4);
					String relatdtitle05 = itemValue.get("relatedStoriestitle" + 5);

					String publisher = itemValue.get("publisher");
					i.putExtra("publisher", publisher);
					i.putExtra("title", title);
					i.putExtra("weburl", webviewurl);
					i.putExtra("position", itemPosition + "");
					i.putExtra("content", content);
					i.putExtra("relatdtitle0", relatdtitle0);
					i.putExtra("relatdtitle1", relatdtitle01);
					i.putExtra("relatdtitle2", relatdtitle02);
					i.putExtra("relatdtitle3", relatdtitle03);
					i.putExtra("relatdtitle4", relatdtitle04);
					i.putExtra("relatdtitle5", relatdtitle05);
				} catch (Exception e) {

					e.printStackTrace();
				}
				// Outside the try, so the screen opens even if filling some extras threw.
				startActivity(i);
			}
		});
		// The first load uses the intent's category. When offline, the list stays empty until a
		// refresh succeeds.
		if (isNetworkConnected()) {
			System.out.println("cagegory  " + category);
			new LoadInbox().execute(category);

		} else {
			Toast.makeText(getApplicationContext(), "Not Connected to net", Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Created during field initialisation on the main thread, so handleMessage runs there and may
	 * touch views and start AsyncTasks.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Alternates between reloading the category feed and the general feed
			if (refreshToggle) {
				// refreshToggle starts true, so the first refresh reloads the category, the second
				// loads with an empty query, the third the category again, and so on. The flag
				// flips even when the network is down.
				refreshToggle = false;
				if (isNetworkConnected()) {
					// A reload fills a new list, so the list that the adapter shows is never
					// changed under it.
					inboxList = new ArrayList<HashMap<String, String>>();
					new LoadInbox().execute(category);
				} else
					Toast.makeText(getApplicationContext(), "Not Connected to net", Toast.LENGTH_SHORT).show();
			} else {
				refreshToggle = true;

				if (isNetworkConnected()) {
					inboxList = new ArrayList<HashMap<String, String>>();
					new LoadInbox().execute("");
				} else
					Toast.makeText(getApplicationContext(), "Not Connected to net", Toast.LENGTH_SHORT).show();
			}

			// The toast and the end of the spinner come a fixed 1000 ms after the load is started,
			// whether or not the feed has arrived.
			swipeView.postDelayed(new Runnable() {
				@Override
				public void run() {
					Toast.makeText(getApplicationContext(), "Refreshed", Toast.LENGTH_SHORT).show();
					swipeView.setRefreshing(false);
				}
			}, 1000);
		};
	};

	boolean refreshToggle = true;

	@Override
	public void onRefresh() {
		swipeView.postDelayed(new Runnable() {
			@Override
			public void run() {
				swipeView.setRefreshing(true);
				handler.sendEmptyMessage(0);

			}
		}, 1000);
	}

	/**
	 * Downloads the image at "flag_path" and decodes it. It re-encodes the image as a quality-100
	 * JPEG at cache/profileimgmore/<position>.jpg and returns {flag: file path, position}. On any
	 * exception it returns an empty map.
	 */
	private class ImageLoaderTask extends AsyncTask<HashMap<String, Object>, Void, HashMap<String, Object>> {

		@Override
		protected HashMap<String, Object> doInBackground(HashMap<String, Object>... hm) {

			HashMap<String, Object> hmBitmap = null;
			String imgUrl;
			int position;

			try {

				imgUrl = (String) hm[0].get("flag_path");
				position = (Integer) hm[0].get("position");

				// Request to url and download image in file
				URL url = new URL(imgUrl);

				HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
				urlConnection.connect();
				InputStream iStream = urlConnection.getInputStream();

				// CreateDirectory
				File tmpdirs = new File(getCacheDir() + "/profileimgmore/");
				tmpdirs.mkdirs();

				// create a temporal file with given image id
				File tmpFiles = new File(getCacheDir() + "/profileimgmore/" + position + ".jpg");
				tmpFiles.createNewFile();

				FileOutputStream fOutStream = new FileOutputStream(tmpFiles);

				// Create bitmap
				Bitmap b = BitmapFactory.decodeStream(iStream);
				iStream.close();

				try {
					// sends the image in the file.
					b.compress(Bitmap.CompressFormat.JPEG, 100, fOutStream);

					// flushing the image
					fOutStream.flush();
				} finally {
					// close stream
					fOutStream.close();
				}

				hmBitmap = new HashMap<String, Object>();

				// adds the parameters to the hashmap
				hmBitmap.put("flag", tmpFiles.getPath());
				hmBitmap.put("position", position);

			} catch (Exception e) {
				e.printStackTrace();

				hmBitmap = new HashMap<String, Object>();
			}
			return hmBitmap;
		}

		@Override
		protected void onPostExecute(HashMap<String, Object> result) {
			String path;
			int position;
			try {

				// With the empty failure result, the Integer unboxing throws and is caught, so
				// that row keeps no image.
				path = (String) result.get("flag");
				position = (Integer) result.get("position");

				// update the field flag in the hashmap:{flag, position}
				adapter = (SimpleAdapter) listView.getAdapter();
				((HashMap<String, Object>) adapter.getItem(position)).put("flag", path);

				// update information of listview without updating whole list.
				((BaseAdapter) adapter).notifyDataSetChanged();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	} /*********** ImageLoaderTask Ends **************/

	/**
	 * Same download as ImageLoaderTask, but into cache/News/largeimgmore. It returns an empty map
	 * on success. On failure it returns the icon resource id as a string plus the position.
	 * onPostExecute ignores the result.
	 */
	private class ImageLoaderTask2 extends AsyncTask<HashMap<String, Object>, Void, HashMap<String, Object>> {

		@Override
		protected HashMap<String, Object> doInBackground(HashMap<String, Object>... hm) {

			HashMap<String, Object> hmBitmap = null;
			String imgUrl;
			// Starts at 0 so the catch block can still report a position when the failure happens
			// before it is read.
			int position = 0;

			try {

				imgUrl = (String) hm[0].get("flag_path");
				position = (Integer) hm[0].get("position");

				// Request to url and download image in file
				URL url = new URL(imgUrl);

				HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
				urlConnection.connect();
				InputStream iStream = urlConnection.getInputStream();

				// CreateDirectory
				File tmpdirs = new File(getCacheDir() + "/News/largeimgmore/");
				tmpdirs.mkdirs();

				// create a temporal file with given image id
				File tmpFiles = new File(getCacheDir() + "/News/largeimgmore/" + position + ".jpg");
				tmpFiles.createNewFile();

				FileOutputStream fOutStream = new FileOutputStream(tmpFiles);

				// Create bitmap
				Bitmap b = BitmapFactory.decodeStream(iStream);

				// sends the image in the file.
				b.compress(Bitmap.CompressFormat.JPEG, 100, fOutStream);

				// flushing the image
				fOutStream.flush();

				// close stream
				fOutStream.close();

				hmBitmap = new HashMap<String, Object>();

			} catch (Exception e) {
				e.printStackTrace();

				hmBitmap = new HashMap<String, Object>();
				hmBitmap.put("flag", R.drawable.icon + "");
				hmBitmap.put("position", position);
			}
			return hmBitmap;
		}

		@Override
		protected void onPostExecute(HashMap<String, Object> result) {

		}
	} /*********** ImageLoaderTask2 Ends **************/

	/**
	 * onPreExecute shows the progress bar. doInBackground builds the feed URL from the saved
	 * country and the query, then parses every feed item into items. onPostExecute binds the list
	 * and starts one thumbnail download per row.
	 */
	class LoadInbox extends AsyncTask<String, String, String> {
		// The list this load fills, taken on the main thread when the load is made.
		final ArrayList<HashMap<String, String>> items = inboxList;

		protected void onPreExecute() {
			super.onPreExecute();
			pb.setVisibility(View.VISIBLE);
		}

		@SuppressLint("NewApi")
		protected String doInBackground(String... args) {
			URL url = null;

			SharedPreferences sharedpreferences = getSharedPreferences("country", Context.MODE_PRIVATE);
			// Defaults to "us" when nothing is stored under "country".
			String country = sharedpreferences.getString("country", "us");
			// For "in" the query is always appended, giving
			// FEED_URL?ned=hi_in&q=Science%20and%20Technology. For "us" with Sports it gives
			// ?ned=hi_in&q=Sports&ned=us, and an empty query gives just ?ned=hi_in. Only spaces
			// are encoded; other characters go through as they are.
			if (country.equals("in") || country.equals("IN")) {
				try {
					url = new URL(BuildConfig.FEED_URL + "?ned=hi_in&q=" + args[0].replaceAll(" ", "%20"));

				} catch (MalformedURLException e1) {
					e1.printStackTrace();
				}
			} else {

				if (!args[0].isEmpty() && args[0] != null && args[0].length() != 0 && !args[0].equals("")) {

					try {
						url = new URL(BuildConfig.FEED_URL + "?ned=hi_in&q=" + args[0].replaceAll(" ", "%20")
								+ "&ned=" + country.toLowerCase());
					} catch (MalformedURLException e1) {
						e1.printStackTrace();
					}

				} else {

					try {
						url = new URL(BuildConfig.FEED_URL + "?ned=hi_in");
					} catch (MalformedURLException e) {
						e.printStackTrace();
					}

				}

			}
			try {
				JSONObject json;
				System.out.println("url " + url.toString());
				URLConnection connection = url.openConnection();
				connection.addRequestProperty("Referer", "www.referrer.example");
				String line;
				StringBuilder builder = new StringBuilder();
				// readLine drops line terminators, so the XML is joined into one string with no
				// newlines between lines.
				BufferedReader reader = new BufferedReader(new InputStreamReader(connection.getInputStream()));
				while ((line = reader.readLine()) != null) {
					builder.append(line);
				}
				reader.close();
				json = null;
				try {
					// If the conversion fails, json stays null, and the getString call below
					// throws into the outer catch.
					json = XML.toJSONObject(builder.toString());
				} catch (JSONException e) {
					Log.e("JSON exception", e.getMessage());
					e.printStackTrace();
				}

				// getString returns each nested object as JSON text, which is parsed again to
				// reach rss, then channel, then the item array.
				String name = json.getString("rss");
				JSONObject jObj = new JSONObject(name);
				String ch = jObj.getString("channel");
				JSONObject jObj2 = new JSONObject(ch);

				JSONArray inbox = jObj2.getJSONArray("item");
				// looping through all feed items
				for (int i = 0; i < inbox.length(); i++) {

					JSONObject c = inbox.getJSONObject(i);
					String publishddate = c.getString("pubDate");

					SimpleDateFormat dateFormat = new SimpleDateFormat("EEE, d MMM yyyy HH:mm:ss Z", Locale.ENGLISH);

					Date convertedDatenew = new Date();
					String differneoftime = null;
					long seconds = 0;
					long minutes = 0;
					long hours = 0;
					long days = 0;
					Date convertedDateold;
					try {
						convertedDateold = dateFormat.parse(publishddate);

						// Only the largest non-zero unit is shown. For example, diff 90,061,000 ms
						// gives days 1, hours 1, minutes 1 and seconds 1, so "1 Day ago". Under
						// one minute, or on a parse error, differneoftime stays null, which
						// concatenation writes as "null".
						long diff = convertedDatenew.getTime() - convertedDateold.getTime();
						seconds = diff / 1000 % 60;
						minutes = diff / (60 * 1000) % 60;
						hours = diff / (60 * 60 * 1000) % 24;
						days = diff / (24 * 60 * 60 * 1000);

						if (days != 0) {
							if (days > 1) {
								differneoftime = days + " Days ago";
							} else {
								differneoftime = days + " Day ago";
							}

						} else if (hours != 0) {

							if (hours > 1) {
								differneoftime = hours + " Hours ago";
							} else {
								differneoftime = hours + " Hour ago";
							}

						} else if (minutes != 0) {

							if (minutes > 1) {
								differneoftime = minutes + " Minutes ago";
							} else {
								differneoftime = minutes + " Minute ago";
							}

						}
					} catch (ParseException e) {
						e.printStackTrace();
					}

					String title = c.getString("title");
					// Only &nbsp; and &#39; are decoded; any other entity stays as raw text.
					String titlnews = title.replaceAll("&nbsp;", "");
					String titlenewsfinal = titlnews.replaceAll("&#39;", "'");
					// Takes the text after the last " - ". "Headline - Daily Paper" gives "Daily
					// Paper". With no separator, lastIndexOf returns -1, so the substring starts
					// at index 2.
					String publisherV = titlenewsfinal.substring(titlenewsfinal.lastIndexOf(" - ") + 3);
					String description = c.getString("description");
					String content = null;
					String imageurlsmall = null;
					// The description is HTML. The last non-empty img src wins, and the text of
					// all font elements becomes the content.
					Document doc = Jsoup.parse(description);
					Elements imgelements = doc.select("img");
					for (Element ell : imgelements) {
						String imgurl = ell.attr("src");
						if (!imgurl.isEmpty()) {
							imageurlsmall = imgurl;
						}
					}

					Elements t = doc.getElementsByTag("font");
					content = t.text();
					HashMap<String, String> map = new HashMap<String, String>();
					ContentValues cvs = new ContentValues();
					Element urls = doc.select("a").first();
					String linkurl = urls.attr("href");
					// Keeps what follows the last "&url=" in the first anchor's href. Without that
					// marker, -1 + 5 drops the first four characters.
					String weburl = linkurl.substring(linkurl.lastIndexOf("&url=") + 5);
					// *************** Related stories ************************

					JSONArray relatedstoriesjsonar;
					try {
						// Related stories are optional; if they are missing or malformed, the
						// exception is caught and the map simply lacks relatedStoriestitleN keys.
						// The click handler reads only indices 0 to 5.
						relatedstoriesjsonar = c.getJSONArray("relatedStories");

						for (int j = 0; j < relatedstoriesjsonar.length(); j++) {
							JSONObject crelated = relatedstoriesjsonar.getJSONObject(j);
							String relatedtile = crelated.getString("title");
							relatedtile = relatedtile.replaceAll("&nbsp;", "");
							relatedtile = relatedtile.replaceAll("&#39;", "'");
							relatedtile = relatedtile.replaceAll("<b>", "");
							relatedtile = relatedtile.replaceAll("</b>", "");
							String relatedtilepubli = crelated.getString("publisher");
							relatedtilepubli = relatedtilepubli.replaceAll("&nbsp;", "");
							relatedtilepubli = relatedtilepubli.replaceAll("&#39;", "'");
							relatedtilepubli = relatedtilepubli.replaceAll("<b>", "");
							relatedtilepubli = relatedtilepubli.replaceAll("</b>", "");
							map.put("relatedStoriestitle" + j, relatedtile + " - " + relatedtilepubli);
							System.out.println(
									"relatedstoriey0" + j + "   " + relatedtile + " - " + relatedtilepubli);
							cvs.put("relatedstoriey" + j, relatedtile + " - " + relatedtilepubli);
						}

					} catch (Exception e1) {
						e1.printStackTrace();
					}

					map.put("title", titlenewsfinal);
					map.put("webviewurl", weburl);
					map.put("contents", content);

					map.put("imgpath", "http:" + imageurlsmall);
					map.put("publisher", publisherV + " - " + differneoftime);
					// Items are added in feed order, so each list index matches the thumbnail file
					// name used later.
					items.add(map);

				}

			} catch (Exception e) {
				System.out.println("Json Error");
				e.printStackTrace();
			}

			return url.toString();
		}

		// After completing background task hide the progress bar
		protected void onPostExecute(final String file_url) {
			// updating UI from Background Thread
			runOnUiThread(new Runnable() {
				public void run() {
					pb.setVisibility(View.GONE);
					// Binds title to R.id.title, publisher to R.id.subject and flag to
					// R.id.thumbnails. Thumbnails stay empty until ImageLoaderTask writes "flag".
					adapter = new SimpleAdapter(getApplicationContext(), items, R.layout.inbox_list_item2,
							new String[] { "title", "publisher", "flag" }, new int[] { R.id.title, R.id.subject,
									R.id.thumbnails });
					listView.setAdapter(adapter);

					// Passes each row's imgpath and index to its own task, so the task's result
					// finds the same row again through the index.
					for (int i = 0; i < adapter.getCount(); i++) {
						HashMap<String, Object> hm = (HashMap<String, Object>) adapter.getItem(i);
						HashMap<String, Object> hm1 = new HashMap<String, Object>();
						String imgUrl = (String) hm.get("imgpath"); // url of the
																	// image
						ImageLoaderTask imageLoaderTask = new ImageLoaderTask();
						hm1.put("flag_path", imgUrl);
						hm1.put("position", i);
						imageLoaderTask.execute(hm1);

					}

				}
			});

		}

	}

}
