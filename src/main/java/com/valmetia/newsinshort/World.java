/*
 * Shows a world news list in a fragment, filled from an RSS feed when a network is up and from a
 * SQLite cache otherwise. LoadInbox fetches the feed on a background thread, turns each item into
 * a row map for the list and a row in the newsworld table, then starts one ImageLoaderTask per
 * row. Each ImageLoaderTask saves a thumbnail under the cache directory and writes its path into
 * the matching adapter row. LoadInboxofline rebuilds the list from that table. A swipe, through
 * onRefresh and the handler, starts a fresh LoadInbox into a new list.
 */
package com.valmetia.newsinshort;

import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.Bitmap.CompressFormat;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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
import java.sql.SQLException;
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

/**
 * Holds one adapter at a time: the online and offline loaders and each thumbnail task all replace
 * or read the shared adapter field.
 */
public class World extends Fragment implements SwipeRefreshLayout.OnRefreshListener {
	/**
	 * Rows from the last online load, keyed by title, webviewurl, contents, imgpath, imgpathlarge
	 * and publisher; ImageLoaderTask later adds flag to them.
	 */
	ArrayList<HashMap<String, String>> inboxList;
	/**
	 * Rows read back from the newsworld table; it is created once per view, so each offline load
	 * adds to it.
	 */
	ArrayList<HashMap<String, String>> inboxListofline;
	ListAdapter adapter;
	private ListView listView;
	DatabaseHelper dbl;
	ProgressBar pb;
	private SwipeRefreshLayout swipeView;
	boolean refreshToggle = true;
	/**
	 * Runs on the main thread when onRefresh sends its empty message, so it may create lists and
	 * start tasks.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Whichever branch runs, a connected device gets a new list and a new LoadInbox, and
			// an offline one only gets a toast.
			if (refreshToggle) {
				refreshToggle = false;
				if (isNetworkConnected()) {
					// A reload fills a new list, so the list that the adapter shows is never
					// changed under it.
					inboxList = new ArrayList<HashMap<String, String>>();
					new LoadInbox().execute("");
				} else {
					Toast.makeText(getActivity(), "Connect to Internet", Toast.LENGTH_SHORT).show();
				}
			} else {
				refreshToggle = true;
				if (isNetworkConnected()) {
					inboxList = new ArrayList<HashMap<String, String>>();
					new LoadInbox().execute("");
				} else {
					Toast.makeText(getActivity(), "Connect to Internet", Toast.LENGTH_SHORT).show();
				}
			}
			// The spinner is hidden one second after the load starts, whether or not the load has
			// finished by then.
			swipeView.postDelayed(new Runnable() {
				@Override
				public void run() {
					Toast.makeText(getActivity(), "Refreshed", Toast.LENGTH_SHORT).show();
					swipeView.setRefreshing(false);
				}
			}, 1000);
		}
	};

	@SuppressLint("NewApi")
	private boolean isNetworkConnected() {
		ConnectivityManager cm = (ConnectivityManager) getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo ni = cm.getActiveNetworkInfo();
		if (ni == null) {
			return false;
		} else
			return ni.isConnected();
	}

	/**
	 * Drops and recreates the cache table, so only the last successful online load is kept for
	 * offline use.
	 */
	private void CreateTablenew() {
		SQLiteDatabase db = dbl.getWritableDatabase();
		db.execSQL("DROP TABLE IF EXISTS newsworld");
		// Column order matters: LoadInboxofline reads by index, with heading at 1, title 2,
		// publisher 3, weburl 4, content 5, the seven relatedstoriey columns 6 to 12, imagesmall
		// 13 and imagelarge 14.
		String sql = "CREATE TABLE if not exists newsworld (id INTEGER PRIMARY KEY, heading text,title text,publisher text,weburl text,content text,relatedstoriey0,relatedstoriey1,relatedstoriey2,relatedstoriey3,relatedstoriey4,relatedstoriey5,relatedstoriey6,imagesmall text,imagelarge text);";
		db.execSQL(sql);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_section_launchpad, container, false);
		TableRow TR = (TableRow) rootView.findViewById(R.id.TR);
		pb = (ProgressBar) rootView.findViewById(R.id.progress_horizontal);
		// Create an ad.
		AdView adView = new AdView(getActivity());
		adView.setAdSize(AdSize.BANNER);
		adView.setAdUnitId("ca-app-pub-0000000000000000/0000000000");

		AdRequest adRequest = new AdRequest.Builder().build();
		TR.addView(adView);
		adView.loadAd(adRequest);
		// The helper must exist before either loader runs, as both open it on their background
		// threads.
		dbl = new DatabaseHelper(getActivity());

		inboxList = new ArrayList<HashMap<String, String>>();
		inboxListofline = new ArrayList<HashMap<String, String>>();
		swipeView = (SwipeRefreshLayout) rootView.findViewById(R.id.swipe_view);
		swipeView.setOnRefreshListener(this);
		swipeView.setColorSchemeColors(Color.GRAY, Color.GREEN, Color.BLUE, Color.RED, Color.CYAN);
		swipeView.setDistanceToTriggerSync(20);
		swipeView.setSize(SwipeRefreshLayout.DEFAULT);
		listView = (ListView) rootView.findViewById(R.id.listView);
		// Opens Topviewnews with the tapped row's fields; the row comes from whichever adapter is
		// current.
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				int itemPosition = position;
				HashMap<String, String> itemValue = (HashMap<String, String>) listView.getItemAtPosition(position);
				String title = itemValue.get("title");
				String content = itemValue.get("contents");
				String webviewurl = itemValue.get("webviewurl");
				Intent i = new Intent(getActivity(), Topviewnews.class);
				try {
					String publisher = itemValue.get("publisher");
					i.putExtra("publisher",publisher);
					// Points at the file ImageLoaderTask writes for this position, so the detail
					// screen finds the thumbnail only once that task has finished.
					i.putExtra("imgpath", getActivity().getCacheDir() + "/profileimgworld/" + itemPosition + ".jpg");
					// Only offline rows carry relatedStoriestitle keys, so for rows from an online
					// load these extras are null.
					String relatdtitle0 = (itemValue.get("relatedStoriestitle0"));
					String relatdtitle01 = (itemValue.get("relatedStoriestitle1"));
					String relatdtitle02 = (itemValue.get("relatedStoriestitle2"));
					String relatdtitle03 = (itemValue.get("relatedStoriestitle3"));
					String relatdtitle04 = (itemValue.get("relatedStoriestitle4"));
					String relatdtitle05 = (itemValue.get("relatedStoriestitle5"));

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

				startActivity(i);
			}
		});

		// The first display depends on connectivity at view creation: online starts a network
		// load, offline reads the cached table.
		if (isNetworkConnected()) {
			new LoadInbox().execute("203.0.113.10");
		} else {
			new LoadInboxofline().execute();
			Toast.makeText(getActivity(), "Connect to Internet", Toast.LENGTH_SHORT).show();
		}
		return rootView;
	}

	/**
	 * Waits one second, then shows the spinner and hands the work to the handler through an empty
	 * message.
	 */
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
	 * Downloads one thumbnail, stores it as cacheDir/profileimgworld/<position>.jpg and points the
	 * list row at it.
	 */
	private class ImageLoaderTask extends AsyncTask<HashMap<String, Object>, Void, HashMap<String, Object>> {
		@Override
		protected HashMap<String, Object> doInBackground(HashMap<String, Object>... hm) {
			HashMap<String, Object> hmBitmap;

			try {
				// The input map carries flag_path, the image URL, and position, the row index, as
				// set by LoadInbox.onPostExecute.
				String imgUrl = (String) hm[0].get("flag_path");
				int position = (int) hm[0].get("position");
				URL url = new URL(imgUrl);
				HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
				urlConnection.connect();
				InputStream iStream = urlConnection.getInputStream();
				File cacheDirectory = getActivity().getBaseContext().getCacheDir();
				File tmpdirs = new File(cacheDirectory + "/profileimgworld/");
				tmpdirs.mkdirs();
				File tmpFiles = new File(cacheDirectory + "/profileimgworld/" + position + ".jpg");
				tmpFiles.createNewFile();
				FileOutputStream fOutStream = new FileOutputStream(tmpFiles);
				// The bitmap is decoded from the network stream and then recompressed as JPEG at
				// quality 100 into the cache file.
				Bitmap b = BitmapFactory.decodeStream(iStream);
				iStream.close();
				try {
					b.compress(CompressFormat.JPEG, 100, fOutStream);
					fOutStream.flush();
				} finally {
					fOutStream.close();
				}

				hmBitmap = new HashMap<>();
				hmBitmap.put("flag", tmpFiles.getPath());
				hmBitmap.put("position", position);

			} catch (Exception e) {
				e.printStackTrace();
				hmBitmap = new HashMap<>();
			}
			return hmBitmap;
		}

		@Override
		protected void onPostExecute(HashMap<String, Object> result) {
			try {
				String path = (String) result.get("flag");
				int position = (int) result.get("position");
				adapter = (SimpleAdapter) listView.getAdapter();
				((HashMap<String, Object>) adapter.getItem(position)).put("flag", path);
				((BaseAdapter) adapter).notifyDataSetChanged();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Same download as ImageLoaderTask, but into cacheDir/News/largeimgworld/<position>.jpg, and
	 * its result changes no view.
	 */
	private class ImageLoaderTask2 extends AsyncTask<HashMap<String, Object>, Void, HashMap<String, Object>> {
		@Override
		protected HashMap<String, Object> doInBackground(HashMap<String, Object>... hm) {
			HashMap<String, Object> hmBitmap;
			int position = 0;
			try {
				String imgUrl = (String) hm[0].get("flag_path");
				position = (int) hm[0].get("position");
				URL url = new URL(imgUrl);
				HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
				urlConnection.connect();
				InputStream iStream = urlConnection.getInputStream();
				File cacheDirectory = getActivity().getBaseContext().getCacheDir();
				File tmpdirs = new File(cacheDirectory + "/News/largeimgworld/");
				tmpdirs.mkdirs();
				File tmpFiles = new File(cacheDirectory + "/News/largeimgworld/" + position + ".jpg");
				tmpFiles.createNewFile();
				FileOutputStream fOutStream = new FileOutputStream(tmpFiles);
				Bitmap b = BitmapFactory.decodeStream(iStream);
				b.compress(CompressFormat.JPEG, 100, fOutStream);
				fOutStream.flush();
				fOutStream.close();

				hmBitmap = new HashMap<>();
				hmBitmap.put("position", position);

			} catch (Exception e) {
				e.printStackTrace();
				// On failure the map carries the icon resource id as a string together with the
				// position reached before the error.
				hmBitmap = new HashMap<>();
				hmBitmap.put("flag", Integer.toString(R.drawable.icon));
				hmBitmap.put("position", position);
			}
			return hmBitmap;
		}

		@Override
		protected void onPostExecute(HashMap<String, Object> result) {
		}
	}

	/**
	 * Loads the feed, rebuilds the cache table and builds the list; all the work on the table and
	 * the list happens in doInBackground.
	 */
	class LoadInbox extends AsyncTask<String, String, String> {
		// Taken on the main thread when the load is made: the list it fills, and the context it
		// reads, so that a load still finishes after the fragment has left its activity.
		final ArrayList<HashMap<String, String>> items = inboxList;
		final Context context = getActivity();

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			pb.setVisibility(View.VISIBLE);
		}

		@SuppressLint("NewApi")
		protected String doInBackground(String... args) {
			URL url = null;
			// The country setting defaults to us; in or IN picks the hi_in edition, and any other
			// code is lowercased into the ned parameter.
			SharedPreferences sharedpreferences = context.getSharedPreferences("country", Context.MODE_PRIVATE);
			String country = sharedpreferences.getString("country", "us");
			if (country.equals("in") || country.equals("IN")) {
				try {
					url = new URL(BuildConfig.FEED_URL + "?ned=hi_in&q=world");
				} catch (MalformedURLException e) {
					e.printStackTrace();
				}
			} else {
				try {
					url = new URL(BuildConfig.FEED_URL + "?q=world&ned=" + country.toLowerCase());
				} catch (MalformedURLException e) {
					e.printStackTrace();
				}
			}
			try {
				URLConnection connection = url.openConnection();
				connection.addRequestProperty("Referer", "www.referer.example");
				StringBuilder builder = new StringBuilder();
				// Lines are joined with no separator, which is enough because the text is parsed
				// as XML next.
				BufferedReader reader = new BufferedReader(new InputStreamReader(connection.getInputStream()));
				String line = null;
				while ((line = reader.readLine()) != null) {
					builder.append(line);
				}
				reader.close();
				JSONObject json = null;
				try {
					// If XML conversion fails, json stays null and the next call throws, which the
					// outer catch absorbs with the list left empty.
					json = XML.toJSONObject(builder.toString());
				} catch (JSONException e) {
					Log.e("JSON exception", e.getMessage());
					e.printStackTrace();
				}

				// Walks rss, channel and item; with a single item, XML.toJSONObject gives an
				// object rather than an array, so getJSONArray throws and nothing is loaded.
				String name = json.getString("rss");
				JSONObject jObj = new JSONObject(name);
				String ch = jObj.getString("channel");
				JSONObject jObj2 = new JSONObject(ch);
				JSONArray inbox = jObj2.getJSONArray("item");
				// The table is cleared only after the item array was found, so a feed that fails
				// to parse leaves the previous cache in place.
				CreateTablenew();
				for (int i = 0; i < inbox.length(); i++) {
					JSONObject c = inbox.getJSONObject(i);
					String publishddate = c.getString("pubDate");
					// Parses dates like Tue, 5 Mar 2019 10:00:00 +0000 in English whatever the
					// device locale.
					SimpleDateFormat dateFormat = new SimpleDateFormat("EEE, d MMM yyyy HH:mm:ss Z", Locale.ENGLISH);
					Date convertedDatenew = new Date();
					String differneoftime = null;
					try {
						Date convertedDateold = dateFormat.parse(publishddate);
						// Example: a gap of 90,061,000 ms gives 1 day, 1 hour, 1 minute, 1 second,
						// and only the largest nonzero unit is shown, so 1 Day ago.
						long diff = convertedDatenew.getTime() - convertedDateold.getTime();
						long diffSeconds = diff / 1000 % 60;
						long diffMinutes = diff / (60 * 1000) % 60;
						long diffHours = diff / (60 * 60 * 1000) % 24;
						long diffDays = diff / (24 * 60 * 60 * 1000);
						if (diffDays != 0) {
							if (diffDays > 1) {
								differneoftime = diffDays + " Days ago";
							} else {
								differneoftime = diffDays + " Day ago";
							}
						} else {
							if (diffHours != 0) {
								if (diffHours > 1) {
									differneoftime = diffHours + " Hours ago";
								} else {
									differneoftime = diffHours + " Hour ago";
								}
							} else {
								if (diffMinutes != 0) {
									if (diffMinutes > 1) {
										differneoftime = diffMinutes + " Minutes ago";
									} else {
										differneoftime = diffMinutes + " Minute ago";
									}
								}
							}
						}
					} catch (ParseException e) {
						e.printStackTrace();
					}

					String titlnews = c.getString("title").replaceAll("&nbsp;", "").replaceAll("&#39;", "'");
					// Takes the text after the last " - ", so Markets rise - Daily Post gives
					// Daily Post; with no such separator, lastIndexOf is -1 and the first two
					// characters are dropped.
					String publisherV = titlnews.substring(titlnews.lastIndexOf(" - ") + 3);
					String description = c.getString("description");
					String imageurlsmall = null;
					String imageurllarge = null;
					Document doc = Jsoup.parse(description);
					Elements imgs = doc.select("img");
					// The last img with a non-empty src wins, and both small and large URLs get
					// the same value.
					for (Element el : imgs) {
						String imgurl = el.attr("src");
						if (!imgurl.isEmpty()) {
							imageurlsmall = imgurl;
							imageurllarge = imgurl;
						}
					}

					// The story text is all text inside font tags of the description HTML, joined
					// by jsoup.
					String content = doc.getElementsByTag("font").text();
					HashMap<String, String> map = new HashMap<String, String>();
					ContentValues cvs = new ContentValues();
					String weburl = c.getString("link");
					map.put("title", titlnews);
					map.put("webviewurl", weburl);
					map.put("contents", content);
					map.put("imgpath", "http:" + imageurlsmall);
					map.put("imgpathlarge", "http:" + imageurllarge);
					map.put("publisher", publisherV + " - " + differneoftime);
					cvs.put("content", content);
					cvs.put("weburl", weburl);
					// Every stored row gets heading set to headline, which is the value
					// LoadInboxofline filters on.
					cvs.put("heading", "headline");
					cvs.put("title", titlnews);
					cvs.put("publisher", publisherV + " - " + differneoftime);
					// Index i matches the position ImageLoaderTask is given later, because
					// each load fills a new list.
					cvs.put("imagesmall", context.getCacheDir() + "/profileimgworld/" + i + ".jpg");
					// Each insert opens the helper's writable database on this background thread,
					// one row per feed item.
					insertItem(cvs, "newsworld");
					items.add(map);

				}
			} catch (Exception e) {
				System.out.println("Json Error");
				e.printStackTrace();
			}
			return url.toString();
		}

		private void insertItem(ContentValues cb, String Tablename) throws SQLException {
			SQLiteDatabase db = dbl.getWritableDatabase();
			db.insert(Tablename, null, cb);

		}

		@Override
		protected void onPostExecute(String file_url) {
			pb.setVisibility(View.GONE);
			try {
				// The thumbnails slot maps to the flag key, which rows from this load only get
				// once their ImageLoaderTask finishes.
				adapter = new SimpleAdapter(getActivity(), items, R.layout.inbox_list_item2, new String[] { "title", "publisher", "flag" }, new int[] { R.id.title, R.id.subject, R.id.thumbnails });

				listView.setAdapter(adapter);

				// Starts one download per row with its index, so the file name and the adapter
				// position agree for each row.
				for (int i = 0; i < adapter.getCount(); i++) {
					HashMap<String, Object> hm = (HashMap<String, Object>) adapter.getItem(i);
					HashMap<String, Object> hm1 = new HashMap<>();
					String imgUrl = (String) hm.get("imgpath");
					ImageLoaderTask imageLoaderTask = new ImageLoaderTask();
					hm1.put("flag_path", imgUrl);
					hm1.put("position", i);
					imageLoaderTask.execute(hm1);
				}

			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Rebuilds the list from the newsworld table without network access.
	 */
	class LoadInboxofline extends AsyncTask<String, String, String> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@SuppressLint("NewApi")
		protected String doInBackground(String... args) {
			try {
				SQLiteDatabase db = dbl.getReadableDatabase();
				// Reads all columns by position, so this depends on the column order fixed in
				// CreateTablenew.
				Cursor cursor = db.rawQuery("select * from " + "newsworld", null);
				cursor.moveToFirst();
				while (!cursor.isAfterLast()) {
					try {
						// Only rows whose heading is headline are shown; a row that throws while
						// being read is skipped and the loop moves on.
						if (!cursor.getString(1).isEmpty() && cursor.getString(1) != null && cursor.getString(1).equals("headline")) {
							System.out.println(cursor.getString(1) + " " + cursor.getString(2) + "   " + cursor.getString(3) + "  " + cursor.getString(4));
							HashMap<String, String> mapss = new HashMap<String, String>();
							// Columns 6 to 12 are the relatedstoriey columns, which LoadInbox
							// never fills.
							mapss.put("relatedStoriestitle0", cursor.getString(6));
							mapss.put("relatedStoriestitle1", cursor.getString(7));
							mapss.put("relatedStoriestitle2", cursor.getString(8));
							mapss.put("relatedStoriestitle3", cursor.getString(9));
							mapss.put("relatedStoriestitle4", cursor.getString(10));
							mapss.put("relatedStoriestitle5", cursor.getString(11));
							mapss.put("relatedStoriestitle6", cursor.getString(12));
							mapss.put("title", cursor.getString(2));
							mapss.put("webviewurl", cursor.getString(4));
							mapss.put("contents", cursor.getString(5));
							// The stored thumbnail path goes straight into flag, so an image
							// appears only if its cache file still exists.
							mapss.put("flag", cursor.getString(13));
							mapss.put("imgpathlarge", cursor.getString(14));
							mapss.put("publisher", cursor.getString(3));
							inboxListofline.add(mapss);
						}
					} catch (Exception e) {
					}

					cursor.moveToNext();
				}
				cursor.close();

			} catch (Exception e) {
				return null;
			}
			return null;
		}

		@Override
		protected void onPostExecute(String file_url) {

			// Runs on the main thread after the cursor is closed, and shows whatever rows were
			// collected, even none.
			adapter = new SimpleAdapter(getActivity(), inboxListofline, R.layout.inbox_list_item2, new String[] { "title", "publisher", "flag" }, new int[] { R.id.title, R.id.subject, R.id.thumbnails });

			listView.setAdapter(adapter);
		}
	}

}
