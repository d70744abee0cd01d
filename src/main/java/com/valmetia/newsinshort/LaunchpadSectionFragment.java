/*
 * Shows a list of news headlines fetched from an RSS feed, keeps a copy in a local SQLite table,
 * and falls back to that copy when there is no network. LoadInbox downloads the feed for the
 * country stored in shared preferences and converts the XML to JSON. It turns each item into a
 * list row and a database row, then starts one ImageLoaderTask per row to cache its thumbnail by
 * list position. A swipe posts to the handler, which starts a fresh LoadInbox. Tapping a row opens
 * Topviewnews with the row's fields and the cached image path for that position.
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

/**
 * The fragment is its own swipe listener, so onRefresh is the entry point for every
 * pull-to-refresh gesture on swipeView.
 */
public class LaunchpadSectionFragment  extends Fragment implements SwipeRefreshLayout.OnRefreshListener{



    /**
     * Flipped on each refresh message handled by the handler; both values lead to the same reload.
     */
    boolean refreshToggle = true;
    /**
     * Rows of the online load, keyed by title, webviewurl, contents, imgpath, imgpathlarge and
     * publisher; thumbnail tasks later add a flag key holding the cached file path.
     */
    ArrayList<HashMap<String, String>> inboxList;
    /**
     * Rows read back from the newsold table by LoadInboxofline, with the same keys plus the
     * related-story titles.
     */
    ArrayList<HashMap<String, String>> inboxListofline;
    /**
     * Whichever SimpleAdapter was set on the list last; thumbnail tasks reread it from listView
     * before updating a row.
     */
    ListAdapter adapter;
    ProgressBar pb;
    private SwipeRefreshLayout swipeView;
    private ListView listView;

    /**
     * Created in onCreateView, so the load tasks and CreateTablenew can only run after the view
     * has been built.
     */
    DatabaseHelper dbl;

    @SuppressLint("NewApi")
    private boolean isNetworkConnected() {
        ConnectivityManager cm = (ConnectivityManager) getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);

        NetworkInfo ni = cm.getActiveNetworkInfo();
        // connected only if there is an active network that is connected
        return ni != null && ni.isConnected();
    }

    /**
     * Drops and recreates newsold, so each successful online load replaces every stored row
     * instead of adding to them. LoadInbox calls it only after the item array has been parsed, so
     * a failed fetch leaves the previous rows for offline use.
     */
    private void CreateTablenew() {
        SQLiteDatabase db = dbl.getWritableDatabase();
        db.execSQL("DROP TABLE IF EXISTS newsold");
        // Column order sets the cursor indexes read offline: 0 id, 1 heading, 2 title, 3
        // publisher, 4 weburl, 5 content, 6 to 12 the related-story columns, 13 imagesmall, 14
        // imagelarge.
        String sql = "CREATE TABLE if not exists newsold (id INTEGER PRIMARY KEY, heading text,title text,publisher text,weburl text,content text,relatedstoriey0,relatedstoriey1,relatedstoriey2,relatedstoriey3,relatedstoriey4,relatedstoriey5,relatedstoriey6,imagesmall text,imagelarge text);";
        db.execSQL(sql);
    }



    /**
     * Builds the view, adds the banner ad, wires the swipe and click listeners, and then starts
     * the first load. The connectivity check at the end chooses between the online load and the
     * offline one.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(
                R.layout.fragment_section_launchpad, container, false);
        TableRow TR = (TableRow)rootView.findViewById(R.id.TR);
        pb = (ProgressBar) rootView.findViewById(R.id.progress_horizontal);
        // The banner is built in code and added to the TableRow from the layout, not declared in
        // XML.
        AdView adView = new AdView(getActivity());
        adView.setAdSize(AdSize.BANNER);
        adView.setAdUnitId("ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX");
        AdRequest adRequest = new AdRequest.Builder().build();
        TR.addView(adView);
        adView.loadAd(adRequest);

        dbl = new DatabaseHelper(getActivity());

        inboxList = new ArrayList<HashMap<String, String>>();
        inboxListofline = new ArrayList<HashMap<String, String>>();
        // Registering this fragment as the listener routes every pull to onRefresh.
        swipeView = (SwipeRefreshLayout)rootView.findViewById(R.id.swipe_view);
        swipeView.setOnRefreshListener(this);
        swipeView.setColorSchemeColors(Color.GRAY,
                Color.GREEN, Color.BLUE,
                Color.RED, Color.CYAN);
        swipeView.setDistanceToTriggerSync(20);
        swipeView.setSize(SwipeRefreshLayout.DEFAULT);

        listView = (ListView) rootView.findViewById(R.id.listView);

        // Builds the Intent for Topviewnews from the tapped row's map. The row's index doubles as
        // the key to its cached thumbnail file.
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @SuppressWarnings("unchecked")
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                                    long id) {

                Intent i = new Intent(getActivity(),Topviewnews.class);
                int itemPosition = position;
                HashMap<String, String> itemValue = (HashMap<String, String>) listView
                        .getItemAtPosition(position);
                String title = itemValue.get("title");
                String publisher = itemValue.get("publisher");
                i.putExtra("publisher", publisher);
                String content = itemValue.get("contents");
                String webviewurl = itemValue.get("webviewurl");
                try {


                    // This path matches the file ImageLoaderTask writes for the same position. For
                    // row 3 it is the cache dir plus /profileimg/3.jpg, which exists only once
                    // that download has finished.
                    i.putExtra("imgpath", getActivity().getCacheDir()+"/profileimg/"+itemPosition+".jpg");


                    // Only rows from the offline load carry the relatedStoriestitle keys; online
                    // rows return null for them, so these extras are null.
                    String relatdtitle0 = itemValue.get("relatedStoriestitle0");
                    String relatdtitle01 = itemValue.get("relatedStoriestitle1");
                    String relatdtitle02 = itemValue.get("relatedStoriestitle2");
                    String relatdtitle03 = itemValue.get("relatedStoriestitle3");
                    String relatdtitle04 = itemValue.get("relatedStoriestitle4");
                    String relatdtitle05 = itemValue.get("relatedStoriestitle5");

                    i.putExtra("title", title);
                    i.putExtra("weburl", webviewurl);
                    // Passed as a String, for example "3", not as an int extra.
                    i.putExtra("position", itemPosition+"");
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
        // With a network the feed is fetched and the table rebuilt. Without one the stored rows
        // are shown and the user is told to connect.
        if (isNetworkConnected()) {

            new LoadInbox().execute("203.0.113.10");
        } else {
            new LoadInboxofline().execute();
            Toast.makeText(getActivity(), "Connect to Internet",
                    Toast.LENGTH_SHORT).show();
        }
        return rootView;
    }




    /**
     * Waits 1000 ms, turns the spinner on and hands off to the handler. The reload itself happens
     * in handleMessage on the main thread.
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
     * Runs on the main thread for the message sent by onRefresh and starts a fresh LoadInbox when
     * connected.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (refreshToggle) {
                refreshToggle = false;
                if (isNetworkConnected()) {
                    // Each reload fills a new list, so the list that the adapter shows is never
                    // changed under it. Both branches do the same work; only the flag flips.
                    inboxList = new ArrayList<HashMap<String, String>>();
                    new LoadInbox().execute("");

                } else {
                    Toast.makeText(getActivity(), "Connect to Internet",
                            Toast.LENGTH_SHORT).show();
                }
            } else {
                refreshToggle = true;
                if (isNetworkConnected()) {
                    inboxList = new ArrayList<HashMap<String, String>>();
                    new LoadInbox().execute("");

                } else {
                    Toast.makeText(getActivity(), "Connect to Internet",
                            Toast.LENGTH_SHORT).show();
                }
            }


            // The spinner is stopped and "Refreshed" shown on a fixed 1000 ms timer, not when
            // LoadInbox completes, so the toast can appear before the new list does.
            swipeView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(getActivity(), "Refreshed",
                            Toast.LENGTH_SHORT).show();
                    swipeView.setRefreshing(false);

                }
            }, 1000);
        }
    };

    /**
     * Fetches and parses the feed off the main thread and rebuilds the newsold table. Back on the
     * main thread it binds the collected rows to the list and starts the thumbnail downloads.
     */
    class LoadInbox extends AsyncTask<String, String, String> {

        // Taken on the main thread when the load is made: the list it fills, and the context it
        // reads, so that a load still finishes after the fragment has left its activity.
        final ArrayList<HashMap<String, String>> items = inboxList;
        final Context context = getActivity();

        /**
         * Shows the progress bar before loading starts
         * */
        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            pb.setVisibility(View.VISIBLE);

        }

        /**
         * Downloads the news feed, stores it in the database and fills the list
         * */
        @SuppressLint("NewApi")
        @Override
        protected String doInBackground(String... args) {
            // Builds the feed URL and reads the whole response. It converts the XML to JSON, then
            // for each item fills one list map and inserts one table row. Any exception after the
            // URL is built is caught at the end, leaving whatever rows were added so far.
            URL url = null;
            SharedPreferences sharedpreferences = context.getSharedPreferences("country",Context.MODE_PRIVATE);

            String country = sharedpreferences.getString("country", "us");
            // The stored country defaults to "us"; "in" or "IN" is sent as the fixed edition
            // hi_in.
            if(country.equals("in") || country.equals("IN"))
            {
                try {
                    url = new URL(BuildConfig.FEED_URL + "?ned=hi_in");
                } catch (MalformedURLException e) {
                    e.printStackTrace();
                }

            }
            else
            {
                try {
                    // Any other code is lowercased, so a stored "GB" requests FEED_URL?ned=gb.
                    url = new URL(BuildConfig.FEED_URL + "?ned="+country.toLowerCase());
                } catch (MalformedURLException e) {
                    e.printStackTrace();
                }

            }

            System.out.println(url);
            try {

                URLConnection connection;

                connection = url.openConnection();

                // The request carries a Referer header; no other request properties are set.
                connection.addRequestProperty("Referer", "www.newsapp.example");
                StringBuilder builder = new StringBuilder();
                BufferedReader reader = new BufferedReader(new InputStreamReader(connection.getInputStream()));
                String line = null;
                // readLine drops line breaks and the lines are joined with no separator, so the
                // XML reaches the parser as one line.
                while ((line = reader.readLine()) != null)
                {
                    builder.append(line);
                }
                reader.close();


                JSONObject json = null;
                try {
                    // org.json maps each element to a key of the same name, so the RSS nesting
                    // becomes rss, then channel, then item.
                    json = XML.toJSONObject(builder.toString());
                } catch (JSONException e) {
                    Log.e("JSON exception", e.getMessage());
                    e.printStackTrace();
                }

                // Each level is read as a string and parsed again into a JSONObject before the
                // next key is taken.
                String name = json.getString("rss");
                JSONObject jObj = new JSONObject(name);
                String ch=jObj.getString("channel");
                JSONObject jObj2 = new JSONObject(ch);
                // Repeated item elements become a JSONArray. A feed with exactly one item yields
                // an object instead, so this call throws and the outer catch ends the load with no
                // rows.
                JSONArray inbox = jObj2.getJSONArray("item");
                // The old table is dropped here, after the feed has parsed, so every insert below
                // goes into an empty table.
                CreateTablenew();

                for(int i = 0; i < inbox.length();i++){
                    JSONObject item  = inbox.getJSONObject(i);

                    String publishddate=item.getString("pubDate");
                    // The pattern matches RFC 822 dates such as "Tue, 3 Jun 2014 10:15:00 +0000",
                    // parsed with English day and month names whatever the device locale.
                    SimpleDateFormat dateFormat = new SimpleDateFormat("EEE, d MMM yyyy HH:mm:ss Z", Locale.ENGLISH);
                    Date convertedDatenew = new Date();
                    Date convertedDateold;
                    String differneoftime = null;
                    try {
                        convertedDateold = dateFormat.parse(publishddate);
                        // Each unit is taken from the millisecond gap. For 90,061,000 ms: days
                        // 90,061,000/86,400,000 = 1, hours 1, minutes 1, seconds 1.
                        long diff = convertedDatenew.getTime() - convertedDateold.getTime();
                        long seconds = diff / 1000 % 60;

                        long diffMinutes = diff / (60 * 1000)  % 60;
                        long diffHours = diff / (60 * 60 * 1000) % 24;
                        long diffDays = diff / (24 * 60 * 60 * 1000);
                        // Only the largest non-zero unit is shown, so the example above gives "1
                        // Day ago". Under a minute, or when the date fails to parse, the text
                        // stays null and is appended as "null".
                        if(diffDays!=0)
                        {
                            if(diffDays>1)
                            {
                                differneoftime=diffDays+" Days ago";
                            }
                            else
                            {
                                differneoftime=diffDays+" Day ago";
                            }
                        }
                        else if(diffHours!=0)
                        {
                            if(diffHours>1)
                            {
                                differneoftime=diffHours+" Hours ago";
                            }
                            else
                            {
                                differneoftime=diffHours+" Hour ago";
                            }
                        }
                        else if(diffMinutes!=0)
                        {
                            if(diffMinutes>1)
                            {
                                differneoftime=diffMinutes+" Minutes ago";
                            }
                            else
                            {
                                differneoftime=diffMinutes+" Minute ago";
                            }
                        }

                    } catch (ParseException e) {
                        e.printStackTrace();
                    }

                    // This strips the &nbsp; and &#39; entities that appear in feed titles.
                    String titlnews=item.getString("title").replaceAll("&nbsp;", "").replaceAll("&#39;", "'");

                    // Takes the text after the last " - ". "Rates rise - Daily Post" gives "Daily
                    // Post". With no " - ", lastIndexOf returns -1 and the substring starts at
                    // index 2.
                    String titletrim=titlnews.substring(titlnews.lastIndexOf(" - ")+3);
                    String author=item.getString("description");
                    // The item description is HTML; Jsoup parses it so that images and text can be
                    // picked out.
                    Document doc = Jsoup.parse(author);
                    String image = null,imagelarge = null;
                    // the last image with a non-empty source is used
                    for (Element el : doc.select("img")) {
                        String link = el.attr("src");
                        if (link.isEmpty() != true) {

                            image = link;
                            imagelarge = link;
                        }

                    }
                    // The story text is the joined text of all font elements in the description.
                    String content = doc.getElementsByTag("font").text();
                    // Every row inserted here gets this heading; LoadInboxofline shows only rows
                    // whose heading equals it.
                    String heading = "headline";
                    HashMap<String, String> map = new HashMap<String, String>();
                    ContentValues cvs = new ContentValues();
                    String weburl = item.getString("link");
                    map.put("title", titlnews);
                    map.put("webviewurl", weburl);
                    map.put("contents", content);
                    map.put("imgpath", "http:"+image);
                    map.put("imgpathlarge", "http:"+imagelarge);
                    map.put("publisher", titletrim+" - "+differneoftime);
                    cvs.put("content", content);
                    cvs.put("weburl", weburl);
                    cvs.put("heading", heading);
                    cvs.put("title", titlnews);
                    cvs.put("publisher", titletrim+" - "+differneoftime);
                    // The stored thumbnail path uses the loop index, the same number
                    // ImageLoaderTask receives as the list position, so offline rows point at the
                    // files cached online.
                    cvs.put("imagesmall", context.getCacheDir()+"/profileimg/" + i + ".jpg");
                    // Inserted one row at a time as each item is parsed; imagelarge and the
                    // related-story columns are left unset.
                    insertItem(cvs,"newsold");

                    // Added to the list captured when the task was made, not to whatever inboxList
                    // holds now.
                    items.add(map);

                }

            } catch (Exception e) {

                // Reached for network, JSON or database failures alike; the rows collected before
                // the failure are still shown by onPostExecute.
                System.out.println("Json Error");
                e.printStackTrace();

            }

            return url.toString();

        }
        /**
         * Inserts one row through a writable database from dbl. SQLiteDatabase.insert reports
         * failure by returning -1, not by throwing, and that return value is not read.
         */
        private void insertItem(ContentValues values,String Tablename) throws SQLException {



            dbl.getWritableDatabase().insert(Tablename, null, values);



        }


        /**
         * Hides the progress bar, shows the list and starts the thumbnail downloads
         * **/
        protected void onPostExecute(String file_url) {

            // Runs on the main thread after doInBackground, so it can touch the progress bar and
            // the list.
            pb.setVisibility(View.GONE);
            try {



                // Binds title and publisher to text views and flag to the thumbnail view. Rows
                // have no flag until their download finishes.
                adapter = new SimpleAdapter(
                        getActivity(), items,
                        R.layout.inbox_list_item2,
                        new String[] { "title", "publisher", "flag" }, new int[] {
                        R.id.title, R.id.subject, R.id.thumbnails });
                listView.setAdapter(adapter);
                // Starts one download per row, passing the row's imgpath URL and its index; the
                // index names the cache file and finds the row again later.
                for (int i = 0; i < adapter.getCount(); i++) {
                    HashMap<String, Object> hm = (HashMap<String, Object>) adapter.getItem(i);
                    HashMap<String, Object> imageParams = new HashMap<String, Object>();

                    String img_url = (String) hm.get("imgpath");

                    ImageLoaderTask imageLoaderTask = new ImageLoaderTask();
                    imageParams.put("flag_path", img_url);
                    imageParams.put("position", i);


                    imageLoaderTask.execute(imageParams);
                }

            } catch (Exception e) {
                e.printStackTrace();
            }


        }

    }

    /**
     * Downloads one image, re-encodes it as JPEG into cache/profileimg/<position>.jpg, then stores
     * that file path under flag in the matching row.
     */
    private class ImageLoaderTask extends AsyncTask<HashMap<String, Object>, Void, HashMap<String, Object>> {

        @Override
        protected HashMap<String, Object> doInBackground(HashMap<String, Object>... params) {
            try {


                // Expects the map built in LoadInbox.onPostExecute: flag_path is the URL string
                // and position is an Integer.
                String img_url = (String) params[0].get("flag_path");
                int position = (Integer) params[0].get("position");

                URL url = new URL(img_url);
                HttpURLConnection urlConnection = (HttpURLConnection) url
                        .openConnection();
                urlConnection.connect();

                InputStream iStream = urlConnection.getInputStream();
                // Needs the fragment to still be attached; getActivity is read on the background
                // thread when the download completes.
                File cacheDirectory = getActivity().getBaseContext().getCacheDir();
                File tmpdirs = new File(cacheDirectory + "/profileimg/");
                tmpdirs.mkdirs();
                File tmpFiles = new File(cacheDirectory + "/profileimg/" + position + ".jpg");
                // createNewFile does nothing if the file already exists; the stream below
                // overwrites its contents either way.
                tmpFiles.createNewFile();
                FileOutputStream fOutStream = new FileOutputStream(tmpFiles);
                // The download is decoded into a Bitmap and written back as JPEG at quality 100,
                // whatever format the server sent.
                Bitmap bitmap=BitmapFactory.decodeStream(iStream);
                iStream.close();
                try {
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fOutStream);
                    fOutStream.flush();
                } finally {
                    fOutStream.close();
                }

                // Carries the saved file path and the position back to onPostExecute.
                HashMap<String, Object> hmBitmap = new HashMap<String, Object>();
                hmBitmap.put("flag", tmpFiles.getPath());
                hmBitmap.put("position", position);

                return hmBitmap;

            } catch (Exception e) {
                // A failed download returns an empty map with no position.
                e.printStackTrace();
                HashMap<String, Object> hmBitmap = new HashMap<String, Object>();
                return hmBitmap;
            }
        }

        @SuppressLint("SimpleDateFormat")
        @Override
        protected void onPostExecute(HashMap<String, Object> result) {


            try {

                // For an empty result the cast gives null and unboxing the missing position
                // throws; the catch absorbs it and that row keeps no thumbnail.
                String image_path = (String) result.get("flag");

                int position = (Integer) result.get("position");


                // Uses the adapter current at completion, so after a refresh the position indexes
                // the new list.
                adapter = (SimpleAdapter) listView.getAdapter();
                @SuppressWarnings("unchecked")
                HashMap<String, Object> hmCurr = (HashMap<String, Object>) adapter.getItem(position);
                // The adapter's row maps are the same objects as the task's list, so putting the
                // path here changes the row in place; notifyDataSetChanged then redraws it with
                // the image.
                hmCurr.put("flag", image_path);

                ((BaseAdapter) adapter).notifyDataSetChanged();

            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    }
    /**
     * Downloads one image into cache/News/largeimge/<position>.jpg and returns only the position;
     * onPostExecute does nothing with the result.
     */
    private class ImageLoaderTask2 extends AsyncTask<HashMap<String, Object>, Void, HashMap<String, Object>> {

        @Override
        protected HashMap<String, Object> doInBackground(HashMap<String, Object>... params) {
            int position = 0;
            try {

                String img_url = (String) params[0].get("flag_path");
                position = (Integer) params[0].get("position");

                URL url = new URL(img_url);
                HttpURLConnection urlConnection = (HttpURLConnection) url
                        .openConnection();
                urlConnection.connect();

                InputStream iStream = urlConnection.getInputStream();
                File cacheDirectory = getActivity().getBaseContext().getCacheDir();
                // Files here are named by position like the thumbnails but kept in a separate
                // directory, so the two caches do not overwrite each other.
                File tmpdirs = new File(cacheDirectory + "/News/largeimge/");
                tmpdirs.mkdirs();
                File tmpFiles = new File(cacheDirectory + "/News/largeimge/" + position + ".jpg");
                tmpFiles.createNewFile();
                FileOutputStream fOutStream = new FileOutputStream(tmpFiles);
                Bitmap bitmap=BitmapFactory.decodeStream(iStream);
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fOutStream);
                fOutStream.flush();
                fOutStream.close();

                HashMap<String, Object> hmBitmap = new HashMap<String, Object>();

                hmBitmap.put("position", position);

                return hmBitmap;

            } catch (Exception e) {
                // On failure the result names the icon drawable by its resource id as a string,
                // with position 0 if the failure came before position was read.
                e.printStackTrace();
                HashMap<String, Object> hmBitmap = new HashMap<String, Object>();
                hmBitmap.put("flag", Integer.toString(R.drawable.icon));
                hmBitmap.put("position", position);
                return hmBitmap;
            }
        }

        @SuppressLint("SimpleDateFormat")
        @Override
        protected void onPostExecute(HashMap<String, Object> result) {

        }
    }

    /**
     * Shows the rows saved by the last successful online load; it runs only from onCreateView when
     * there is no network.
     */
    @SuppressLint("NewApi")
    class LoadInboxofline extends AsyncTask<String, String, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();




        }

        /**
         * Reads the stored headlines from the database
         * */
        @SuppressLint("NewApi")
        @Override
        protected String doInBackground(String... args) {
            try {
                // Execute SELECT query
                SQLiteDatabase db = dbl.getReadableDatabase();

                // Reads every stored row; rows are kept in insertion order only as far as SQLite
                // returns them that way, since the query has no ORDER BY.
                String selectQuery = "select * from newsold";
                Cursor cursor = db.rawQuery(selectQuery, null);
                cursor.moveToFirst();



                while (cursor.isAfterLast() == false) {
                    try {
                        // Keeps only rows whose heading column (index 1) is "headline"; any
                        // exception while reading a row skips just that row.
                        if(!cursor.getString(1).isEmpty() && cursor.getString(1)!= null) {
                            if(cursor.getString(1).equals("headline")) {
                                System.out.println(cursor.getString(1) + " " + cursor.getString(2) + "   " + cursor.getString(3) + "  " + cursor.getString(4));

                                HashMap<String, String> mapss = new HashMap<String, String>();
                                // Columns 6 to 12 map to relatedStoriestitle0 to
                                // relatedStoriestitle6; rows written by LoadInbox leave these
                                // null.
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
                                // Column 13 is the cached thumbnail path, so the list shows images
                                // downloaded during the last online load.
                                mapss.put("flag", cursor.getString(13));
                                mapss.put("imgpathlarge", cursor.getString(14));

                                mapss.put("publisher", cursor.getString(3));


                                inboxListofline.add(mapss);
                            }
                        }
                    }
                    catch (Exception e) {

                    }
                    // The cursor is advanced outside the inner try, so a row that throws does not
                    // stop the loop.
                    cursor.moveToNext();
                }
                cursor.close();
            } catch (Exception e) {

            }

            return null;

        }


        /**
         * Shows the stored headlines in the list
         * **/
        protected void onPostExecute(String file_url) {



            // Same layout and keys as the online list, so rows look alike in both modes; this
            // adapter also becomes the one the click listener reads from.
            adapter = new SimpleAdapter(
                    getActivity(), inboxListofline,
                    R.layout.inbox_list_item2,
                    new String[] { "title", "publisher", "flag" }, new int[] {
                    R.id.title, R.id.subject, R.id.thumbnails });
            listView.setAdapter(adapter);



        }

    }


}
