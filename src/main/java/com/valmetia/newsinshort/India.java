/*
 * Shows a list of news headlines from an RSS feed, caches them in the SQLite table newsindia, and
 * shows that cache when there is no network. onCreateView builds the ad banner, the
 * swipe-to-refresh layout and the list, then runs LoadInbox if a network is up or LoadInboxofline
 * if not. LoadInbox downloads the feed, turns its XML into JSON, rebuilds the table with one row
 * per item and fills a list of row maps. Its onPostExecute binds that list to a SimpleAdapter and
 * starts one ImageLoaderTask per row, which saves the thumbnail to a cache file named by row
 * position and sets the row's "flag" key to that path. A pull on the list calls onRefresh, which
 * after a delay messages the handler, and the handler starts a fresh LoadInbox.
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

public class India extends Fragment implements SwipeRefreshLayout.OnRefreshListener  {
	private ListView listView;
	/**
	 * Rows from the online load, keyed title, webviewurl, contents, imgpath, imgpathlarge and
	 * publisher; each reload swaps in a new list instead of clearing this one.
	 */
	ArrayList<HashMap<String, String>> inboxList; 
	/**
	 * Rows read back from the newsindia table when the fragment opens offline.
	 */
	ArrayList<HashMap<String, String>> inboxListofline;
	DatabaseHelper dbl; 
	ListAdapter adapter;
	ProgressBar pb;

	private SwipeRefreshLayout swipeView;

	@SuppressLint("NewApi")
	private boolean isNetworkConnected() {
		ConnectivityManager cm = (ConnectivityManager) getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);

		NetworkInfo ni = cm.getActiveNetworkInfo();
		// False both when there is no active network at all (null info) and when one exists but is
		// not connected.
		return (ni != null && ni.isConnected());
	}
	/**
	 * Dropping first makes every online load replace the whole cache. The columns, in order, are
	 * id, heading, title, publisher, weburl, content, relatedstoriey0 to relatedstoriey6 (no
	 * declared type), imagesmall and imagelarge, that is indexes 0 to 14, which LoadInboxofline
	 * reads by position.
	 */
	private void CreateTablenew() {
		SQLiteDatabase db = dbl.getWritableDatabase();
		db.execSQL("DROP TABLE IF EXISTS " + "newsindia"); 

		// Creating table with fields
		String sql = "CREATE TABLE if not exists " + "newsindia" + " ("+"id"+" INTEGER PRIMARY KEY," +"heading"+" text,"+"title"+" text,"+"publisher"+" text,"+"weburl"+" text,"+"content"+" text,"+"relatedstoriey0"
				+ ","+"relatedstoriey1"+","+
				"relatedstoriey2"+","+"relatedstoriey3"+","+"relatedstoriey4"+","+"relatedstoriey5"+","+"relatedstoriey6"+","+
				"imagesmall"
				+" text,"+"imagelarge"+" text"+");";  
		db.execSQL(sql); 
	}

	/**
	 * Flips on each handler message; both branches start the same reload, so the flag only
	 * alternates between refreshes.
	 */
	boolean refreshToggle = true;
	/**
	 * Built with no Looper, so handleMessage runs on the looper of the thread that created the
	 * fragment, where it may touch views and start AsyncTasks.
	 */
	Handler handler = new Handler(){

		@Override
		public void  handleMessage(Message msg) {
			if(refreshToggle)
			{
				refreshToggle = false;
				if(isNetworkConnected()){
					// A reload fills a new list, so the list that the adapter shows is never
					// changed under it.
					inboxList = new ArrayList<HashMap<String, String>>();
					new LoadInbox().execute("");}else{

						Toast.makeText(getActivity(), "Connect to Internet" , Toast.LENGTH_SHORT).show();
					}
			}
			else{
				refreshToggle = true;
				if(isNetworkConnected()){
					inboxList = new ArrayList<HashMap<String, String>>();
					new LoadInbox().execute("");}else{

						Toast.makeText(getActivity(), "Connect to Internet" , Toast.LENGTH_SHORT).show();
					}}

			// The spinner stops and "Refreshed" shows one second after the reload starts, not when
			// it finishes.
			swipeView.postDelayed(new Runnable() {
				@Override
				public void run() {
					Toast.makeText(getActivity(), "Refreshed" , Toast.LENGTH_SHORT).show();
					swipeView.setRefreshing(false);
				}
			},1000);
		}
	};
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_section_launchpad,
				container, false);
		TableRow TR=(TableRow)rootView.findViewById(R.id.TR);
		pb = (ProgressBar)rootView.findViewById(R.id.progress_horizontal);
		AdView adview = new AdView(getActivity());
	    adview.setAdSize(AdSize.BANNER);
	    adview.setAdUnitId("ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX");

 
	    AdRequest adRequest = new AdRequest.Builder().build();
	    TR.addView(adview);  
	    
	    adview.loadAd(adRequest);
		// The helper must exist before either load task runs, since both tasks and CreateTablenew
		// open databases through it.
		dbl = new DatabaseHelper(getActivity()); 
		inboxList = new ArrayList<HashMap<String, String>>();
		inboxListofline = new ArrayList<HashMap<String, String>>();

		swipeView = (SwipeRefreshLayout) rootView.findViewById(R.id.swipe_view);
		swipeView.setOnRefreshListener(this);
		swipeView.setColorSchemeColors(Color.GRAY, Color.GREEN, Color.BLUE,
				Color.RED, Color.CYAN);
		swipeView.setDistanceToTriggerSync(20);
		swipeView.setSize(SwipeRefreshLayout.DEFAULT);

		listView = (ListView) rootView.findViewById(R.id.listView); 
		// Opens Topviewnews with the clicked row's fields as extras.
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?>  parent, final View view,
					int position, long id) {
				final int itemPosition =  position;
				
				@SuppressWarnings("unchecked")
				HashMap<String, String> itemValue = (HashMap<String, String>) listView.getItemAtPosition(itemPosition);
				 
					String title = itemValue.get("title");
					String content = itemValue.get("contents");
					String webviewurl = itemValue.get("webviewurl");
					Intent i = new Intent(getActivity(),
							Topviewnews.class);
			try { 

					String publisher = itemValue.get("publisher");
					i.putExtra("publisher", publisher);
					
					
					// The image path comes from the row position, matching the file
					// ImageLoaderTask writes; for row 3 it is the cache dir plus
					// /profileimgindia/3.jpg.
					i.putExtra("imgpath", getActivity().getCacheDir()+"/profileimgindia/"+itemPosition+".jpg");
					  
			
					  // Only rows read from the table carry the relatedStoriestitle keys; for rows
					  // from the online load these gets return null, and so do the extras.
					  String relatdtitle0=itemValue.get("relatedStoriestitle0");
					  String relatdtitle01=itemValue.get("relatedStoriestitle1");
					  String relatdtitle02=itemValue.get("relatedStoriestitle2");
					  String relatdtitle03=itemValue.get("relatedStoriestitle3");
					  String relatdtitle04=itemValue.get("relatedStoriestitle4");
					  String relatdtitle05=itemValue.get("relatedStoriestitle5");
						i.putExtra("title", title);
						i.putExtra("weburl", webviewurl);
						i.putExtra("position", ""+itemPosition);
						i.putExtra("content", content);
						i.putExtra("relatdtitle0", relatdtitle0); 
						i.putExtra("relatdtitle1", relatdtitle01);
						i.putExtra("relatdtitle2", relatdtitle02);
						i.putExtra("relatdtitle3", relatdtitle03);
						i.putExtra("relatdtitle4", relatdtitle04);
						i.putExtra("relatdtitle5", relatdtitle05);
						
					
					}catch(Exception e) 
					{
						e.printStackTrace(); 
					}
					
					startActivity(i);
				 
			}});

		// Online, the feed is fetched and the cache rebuilt; offline, the cached rows are shown
		// and the user is asked to connect.
		if(isNetworkConnected())
		{
			new LoadInbox().execute("203.0.113.10"); 
		}	
		else{
			new LoadInboxofline().execute();
			Toast.makeText(getActivity(), "Connect to Internet" , Toast.LENGTH_SHORT).show();
		}
		return rootView;
	}	

	@Override
	public void onRefresh() {
		// After one second the spinner is shown and message 0 goes to the handler, which ignores
		// the message contents and just reloads.
		swipeView.postDelayed(new Runnable() {
			@Override
			public void run() {
				swipeView.setRefreshing(true);
				handler.sendEmptyMessage(0); 

			}
		}, 1000);
	}
	/**
	 * Downloads and parses the feed off the main thread, writes each item to the table and to its
	 * list, then binds that list to the view.
	 */
	class LoadInbox extends AsyncTask<String, String, String> 
	{ 
		// Taken on the main thread when the load is made: the list it fills, and the context it
		// reads, so that a load still finishes after the fragment has left its activity.
		final ArrayList<HashMap<String, String>> items = inboxList;
		final Context context = getActivity();
		@Override 
		protected void onPreExecute() {
			super.onPreExecute();
			// Runs on the main thread before doInBackground, so the progress bar is visible for
			// the whole download.
			pb.setVisibility(View.VISIBLE); 
		}
		@SuppressLint("NewApi")
		protected String doInBackground(String... args) { 
			URL url=null;
		
			try {
			
				// Key "country" picks the feed edition, default "us"; key "countryabc" is the
				// search text.
				SharedPreferences sharedpreferences=context.getSharedPreferences("country", Context.MODE_PRIVATE);
				String country= sharedpreferences.getString("country","us");
				String countryName= sharedpreferences.getString("countryabc","us");

			
					// "in" in either case gets a fixed India query; any other code builds a query
					// from the text. For "GB" and "United Kingdom" the URL is the feed address
					// plus ?q=United%20Kingdom&ned=gb.
					if(country.equals("in") || country.equals("IN"))
					{
						url = new URL(BuildConfig.FEED_URL + "?ned=hi_in&q=india");
					}
					else{
						url = new URL(BuildConfig.FEED_URL + "?q="+countryName.replaceAll(" ", "%20")+"&ned="+country.toLowerCase());
					} 
					
		
			} catch (MalformedURLException e1) {
				e1.printStackTrace(); 
			}
		

			try {
				System.out.println("url "+url.toString());
				URLConnection connection = url.openConnection();
				connection.addRequestProperty("Referer", "www.referrer.example");
				StringBuilder builder = new StringBuilder();
				BufferedReader reader = new BufferedReader(
						new InputStreamReader(connection.getInputStream()));
				String line;
				// Lines are joined with no separator, so the XML loses its line breaks, which the
				// parser does not need.
				while ((line = reader.readLine()) != null) {

					builder.append(line); 
				}  
				reader.close();
				JSONObject json = null;
				try {
					json = XML.toJSONObject(builder.toString());
				} catch (JSONException e) { 

					Log.e("JSON exception", e.getMessage());
					e.printStackTrace(); 
				}  
				// getString returns the nested object as JSON text, which is then parsed again;
				// the path is rss, then channel, then the item array.
				String name = json.getString("rss");
				JSONObject jObj = new JSONObject(name);
				String ch =  jObj.getString("channel");
				JSONObject jObj2 = new JSONObject(ch);
				JSONArray inbox = jObj2.getJSONArray("item");
				// The table is rebuilt only after the feed has been read and parsed, so a failure
				// up to here leaves the earlier cached rows in place.
				CreateTablenew();

				for (int i = 0; i < inbox.length(); i++) {

					JSONObject c = inbox.getJSONObject(i);
					String publishddate= c.getString("pubDate");
 
					// Locale.ENGLISH lets day and month names in RFC 822 style pubDate values
					// parse whatever the device language is.
					SimpleDateFormat dateFormat = new SimpleDateFormat("EEE, d MMM yyyy HH:mm:ss Z", Locale.ENGLISH);
					String differneoftime = null;
					Date convertedDateold;
					try {

						Date  convertedDatenew = new Date();

						convertedDateold = dateFormat.parse(publishddate);

						// Days are checked first, then hours, then minutes. For a gap of
						// 90,000,000 ms, days is 1 and hours is 25 % 24 = 1, giving "1 Day ago";
						// for 150,000 ms it is "2 Minutes ago". Under a minute, or on a parse
						// failure, the text stays null and the publisher ends with " - null".
						long diff = convertedDatenew.getTime() - convertedDateold.getTime();

						@SuppressWarnings("unused")
						long diffSeconds = diff / 1000 % 60;
						long diffMinutes = diff / (60 * 1000) % 60;
						long diffHours = diff / (60 * 60 * 1000) % 24;
						long diffDays = diff / (24 * 60 * 60 * 1000);
						if(diffDays!=0)
						{
							if(diffDays>1)
							{ 
								differneoftime = diffDays+" Days ago";
							} 
							else
							{
								differneoftime = diffDays+" Day ago"; 
							}
						}
						else
						{
							if(diffHours!=0)
							{
								if(diffHours>1)
								{

									differneoftime = diffHours+" Hours ago";

								}
								else 
								{
									differneoftime = diffHours+" Hour ago";

								}
							}
							else
							{
								if(diffMinutes!=0)
								{
									if(diffMinutes>1)
									{

										differneoftime = diffMinutes+" Minutes ago"; 
									}
									else 
									{
										differneoftime = diffMinutes+" Minute ago"; 
									}
								}

							}


						}
					} catch (ParseException e1) {
						e1.printStackTrace(); 
					} 



					// Strips the &nbsp; and &#39; entities. A title without " - " gives
					// lastIndexOf -1, so the publisher below is the title from index 2 on.
					String titlnews = c.getString("title").replaceAll("&nbsp;", "").replaceAll("&#39;", "'");
					// The publisher name follows the last " - " in the title
					String publisherV =titlnews.substring(titlnews.lastIndexOf(" - ") + 3);

					String description = c.getString("description");

					String imageurlsmall = null;
					String imageurllarge = null;


					// The description is HTML. Each img with a non-empty src overwrites the last,
					// so the final image wins, and the small and large URLs are always the same.
					Document doc = Jsoup.parse(description);
					Elements images = doc.select("img");
					for (Element el : images) {
						String imgurl = el.attr("src");
						if(!imgurl.isEmpty())
						{

							imageurlsmall = imgurl;
							imageurllarge = imgurl; 
						} 
					}
					// The text of all font elements, joined, becomes the story's content.
					Elements links = doc.getElementsByTag("font");

					String content = links.text();
					HashMap<String, String> map = new HashMap<String, String>();
					ContentValues cvs=new ContentValues();

					String weburl =c.getString("link");
					map.put("title", titlnews); 
					map.put("webviewurl", weburl);
					map.put("contents",content);

					// Prefixing "http:" turns a protocol-relative src such as //host/path into a
					// full URL; with no image the value is "http:null".
					map.put("imgpath", "http:"+imageurlsmall);
					map.put("imgpathlarge", "http:"+imageurllarge);

					map.put("publisher", publisherV+" - "+differneoftime); 

					//Inserting Values In Database--------------------------------------
					cvs.put("content", content);
					cvs.put("weburl", weburl);
					// Every cached row gets heading "headline", the value LoadInboxofline needs in
					// column 1 to show the row.
					cvs.put("heading","headline");
					cvs.put("title",titlnews);

					//Setting Publisher
					cvs.put("publisher", publisherV+" - "+differneoftime);
					// Stores the cache file path for position i, the name ImageLoaderTask uses;
					// the file exists only once that task has saved it.
					String paths = context.getCacheDir()+"/profileimgindia/"+i+".jpg";
					cvs.put("imagesmall", paths);
					insertItem(cvs,"newsindia"); 

					// Adds to the list captured when this task was made, not to whatever inboxList
					// holds now.
					items.add(map);


				}
			} catch (Exception e) { 

				System.out.println("Json Error");
				e.printStackTrace(); 

			}

			// The result goes to onPostExecute, which does not read it.
			return url.toString();
		}



		/**
		 * Opens the writable database for each row and inserts with no conflict handling beyond
		 * the default.
		 */
		private void insertItem(ContentValues cb,String Tablename) throws SQLException {  
			SQLiteDatabase db = dbl.getWritableDatabase();
			db.insert(Tablename, null, cb);
		}


		protected void onPostExecute(String file_url) {
			pb.setVisibility(View.GONE); 
			
            try { 
				// title and publisher fill the two text views, and flag fills the thumbnail. flag
				// is missing at first, so each thumbnail stays empty until its ImageLoaderTask
				// sets the key; SimpleAdapter then treats the string as a resource id if it parses
				// as an int, or else as a URI, which a file path is.
				adapter = new SimpleAdapter(getActivity(),items, R.layout.inbox_list_item2,new String[] {"title","publisher","flag"},new int[] { R.id.title, R.id.subject,R.id.thumbnails });
				listView.setAdapter(adapter);
				// One image task per row, given the row's imgpath and its position, which also
				// names the cache file.
				for (int i = 0; i < adapter.getCount(); i++) {

					@SuppressWarnings("unchecked")
					HashMap<String, Object> hm  = (HashMap<String, Object>) adapter.getItem(i);
					HashMap<String, Object> hm1 = new HashMap<String, Object>();
					String imgUrl = (String) hm.get("imgpath");

					ImageLoaderTask imageLoaderTask = new ImageLoaderTask();
					hm1.put("flag_path",imgUrl);
					hm1.put("position",i);

					imageLoaderTask.execute(hm1);
				}}catch(Exception e)
				{ 
					e.printStackTrace(); 
				} 
		}
	} 
	/**
	 * Downloads one thumbnail, saves it as JPEG at quality 100 under profileimgindia named by
	 * position, and returns the path and position. On any error it returns an empty map, so the
	 * unboxing of position in onPostExecute throws, the catch swallows it, and the row keeps no
	 * image.
	 */
	@SuppressWarnings("unchecked")
	private class ImageLoaderTask extends AsyncTask<HashMap<String, Object>, Void, HashMap<String, Object>> {
		@Override
		protected HashMap<String, Object> doInBackground(HashMap<String, Object>... hm) {
			HashMap<String, Object> hmBitmap;
			try {
				String imgUrl = (String) hm[0].get("flag_path");
				int position = (Integer) hm[0].get("position");
				URL myFileUrl =new URL(imgUrl);
				HttpURLConnection conn = (HttpURLConnection)myFileUrl.openConnection();
				conn.connect();
				InputStream iStream = conn.getInputStream(); 
				
			
				File cacheDirectory =getActivity().getBaseContext().getCacheDir();  
				
				File tmpdirs = new File(cacheDirectory.toString() + "/profileimgindia/");
				tmpdirs.mkdirs(); 
				File tmpFiles = new File(cacheDirectory.toString() + "/profileimgindia/"+position+".jpg");
				tmpFiles.createNewFile();
				FileOutputStream fOutStream = new FileOutputStream(tmpFiles);
				Bitmap b = BitmapFactory.decodeStream(iStream);
				iStream.close();
				try {
					b.compress(Bitmap.CompressFormat.JPEG, 100, fOutStream);
					fOutStream.flush();
				} finally {
					fOutStream.close();
				}

				hmBitmap = new HashMap<String, Object>();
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
			try {
				String path = (String) result.get("flag");

				int position = (Integer) result.get("position");


				// Reads the adapter back from the list so the path goes into the row of the
				// adapter now shown, and notifyDataSetChanged then redraws that row's thumbnail.
				adapter = (SimpleAdapter) listView.getAdapter();

				((HashMap<String, Object>) adapter.getItem(position)).put("flag", path);

				((SimpleAdapter) adapter).notifyDataSetChanged();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}    
	}

	/**
	 * Like ImageLoaderTask but saves into News/largeimgindia and returns only the position; on
	 * failure it returns the icon's resource id as flag. Its onPostExecute does nothing.
	 */
	@SuppressWarnings("unchecked")
	private class ImageLoaderTask2 extends AsyncTask<HashMap<String, Object>, Void, HashMap<String, Object>> {
		@Override
		protected HashMap<String, Object> doInBackground(HashMap<String, Object>... hm) {     
			int position = 0;
			HashMap<String, Object> hmBitmap;

			try {
				String imgUrl = (String) hm[0].get("flag_path");

				position = (Integer) hm[0].get("position");

				URL myFileUrl =new URL(imgUrl);
				HttpURLConnection conn = (HttpURLConnection)myFileUrl.openConnection(); 
				conn.connect();
				InputStream iStream = conn.getInputStream();
				File cacheDirectory =getActivity().getBaseContext().getCacheDir();
				File tmpdirs = new File(cacheDirectory.toString() + "/News/largeimgindia/"); 
				tmpdirs.mkdirs();

				File tmpFiles= new File(cacheDirectory.toString() + "/News/largeimgindia/"+position+".jpg");
				tmpFiles.createNewFile();
				FileOutputStream fOutStream = new FileOutputStream(tmpFiles);
				Bitmap b = BitmapFactory.decodeStream(iStream);
				b.compress(Bitmap.CompressFormat.JPEG, 100, fOutStream);
				fOutStream.flush(); 
				fOutStream.close();
				hmBitmap = new HashMap<String, Object>();
				hmBitmap.put("position", position);
			} 
			catch (Exception e) 
			{
				e.printStackTrace();
				hmBitmap = new HashMap<String, Object>();
				hmBitmap.put("flag", Integer.toString(R.drawable.icon ));
				hmBitmap.put("position", position);
			}
			return hmBitmap;
		}
		@Override
		protected void onPostExecute(HashMap<String, Object> result)
		{
		}    
	}

	/**
	 * Rebuilds rows from the newsindia table by column index for display when offline.
	 */
	class LoadInboxofline extends AsyncTask<String, String, String> { 
		@Override 
		protected void onPreExecute() {
			super.onPreExecute();
		}
		@SuppressLint("NewApi")
		protected String doInBackground(String... args) { 
			try{
				// If the table was never created the query throws, the outer catch swallows it,
				// and an empty list is shown.
				Cursor DatabaseCursor = dbl.getReadableDatabase().rawQuery("select * from "+ "newsindia" , null);


				DatabaseCursor.moveToFirst(); 

				while ( DatabaseCursor.isAfterLast() == false )
				{ 
					try
					{
						// Column 1 is heading; only rows whose heading is "headline" are kept. A
						// null heading throws on isEmpty, and the inner catch skips that row as
						// well.
						if(DatabaseCursor.getString(1).isEmpty() || DatabaseCursor.getString(1)==null || !(DatabaseCursor.getString(1).equals("headline")))
						{

						}
						else{
							
							HashMap<String, String> mapss = new HashMap<String, String>();
							System.out.println(DatabaseCursor.getString(1)+" "+DatabaseCursor.getString(2)+"   "+DatabaseCursor.getString(3)+"  "+DatabaseCursor.getString(4));

							mapss.put("relatedStoriestitle0", DatabaseCursor.getString(6));
							mapss.put("relatedStoriestitle1", DatabaseCursor.getString(7));
							mapss.put("relatedStoriestitle2", DatabaseCursor.getString(8));
							mapss.put("relatedStoriestitle3",DatabaseCursor.getString(9));
							mapss.put("relatedStoriestitle4",DatabaseCursor.getString(10));
							mapss.put("relatedStoriestitle5",DatabaseCursor.getString(11));
							mapss.put("relatedStoriestitle6", DatabaseCursor.getString(12));
							mapss.put("title", DatabaseCursor.getString(2));
							mapss.put("webviewurl", DatabaseCursor.getString(4));
							mapss.put("contents", DatabaseCursor.getString(5));
							// flag takes the imagesmall column, the cached thumbnail path, so
							// images appear for rows whose files were saved during an earlier
							// online load.
							mapss.put("flag", DatabaseCursor.getString(13));
							mapss.put("imgpathlarge", DatabaseCursor.getString(14));
							mapss.put("publisher", DatabaseCursor.getString(3));
							
							inboxListofline.add(mapss);
						}
					}
					catch(Exception ex)
					{

					}
					DatabaseCursor.moveToNext();
				}
				DatabaseCursor.close();  
			}
			catch(Exception ex)
			{

			} 
			return null;
		}


		/**
		 * Same layout and keys as the online adapter, so both lists look alike; these rows get no
		 * image tasks.
		 */
		protected void onPostExecute(String file_url) { 
			adapter = new SimpleAdapter(getActivity(), inboxListofline, R.layout.inbox_list_item2,new String[] {"title","publisher","flag"},new int[] { R.id.title, R.id.subject, R.id.thumbnails });
			listView.setAdapter(adapter); 
	}				
	} 
}
