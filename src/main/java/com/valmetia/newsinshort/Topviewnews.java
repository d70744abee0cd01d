/*
 * Shows one news story passed in through intent extras (title, content, image file path, publisher
 * text, web URL and up to five related titles) below a banner ad. onCreate splits the content on
 * the publisher name to pull out one short related title and to trim the body at its first "...",
 * falling back to the raw content if that fails. The button opens the stored URL and title in
 * WebViewactivity only while a network is connected, and the menu item shares the title with a
 * store link.
 */
package com.valmetia.newsinshort;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

import java.io.File;
import java.util.regex.Pattern;

public class Topviewnews extends AppCompatActivity {
	TextView contenttv, titletv, relatedStoriestitle10tv,
			relatedStoriestitle101tv, relatedStoriestitle102tv,
			relatedStoriestitle103tv, relatedStoriestitle104tv,
			relatedStoriestitle105tv;
	ImageView image;
	String title, imgpath, weburl, content, relatedStoriestitle10,
			relatedStoriestitle11, relatedStoriestitle12,
			relatedStoriestitle13, relatedStoriestitle14,
			relatedStoriestitle15, position, publisher;

	@SuppressLint("NewApi")
	private boolean isNetworkConnected() {
		// Returns false when there is no active network info at all, otherwise whether that
		// network is currently connected.
		ConnectivityManager cm = (ConnectivityManager) getApplicationContext()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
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
		setContentView(R.layout.topactnews);
		TableRow TR = (TableRow) findViewById(R.id.TR);
		// The ad view is built in code and attached to the TR row before loadAd is called.
		AdView adView = new AdView(getApplicationContext());
		adView.setAdSize(AdSize.BANNER);
		adView.setAdUnitId("ca-app-pub-0000000000000000/0000000000");
		AdRequest adRequest = new AdRequest.Builder().build();
		TR.addView(adView);
		adView.loadAd(adRequest);

		Bundle extras = this.getIntent().getExtras();
		relatedStoriestitle10tv = (TextView) findViewById(R.id.textn1);
		relatedStoriestitle101tv = (TextView) findViewById(R.id.textn11);
		relatedStoriestitle102tv = (TextView) findViewById(R.id.textn12);
		relatedStoriestitle103tv = (TextView) findViewById(R.id.textn13);
		relatedStoriestitle104tv = (TextView) findViewById(R.id.textn14);
		relatedStoriestitle105tv = (TextView) findViewById(R.id.textn15);

		if (extras != null) {
			title = extras.getString("title");
			imgpath = extras.getString("imgpath");
			position = extras.getString("position");
		content = extras.getString("content");
		String publishers = extras.getString("publisher");
		// The publisher is everything before the first "-", so "Daily Post - 2h" gives "Daily Post
		// " with its trailing space, which must match the content exactly for the split below.
		publisher=publishers.substring(0,publishers.indexOf("-"));
		String date=publishers.substring(publishers.lastIndexOf("-")+1);
		TextView times=(TextView) findViewById(R.id.time);
		times.setText(publishers);
		System.out.println("pub "+publisher);
			// Split the content on the literal publisher name
			String[] part=content.split(Pattern.quote(publisher));
			
			try{
				// Parts under 10 characters are skipped; parts of 10 to 99 become the related
				// title, and a later one overwrites an earlier one; longer parts replace content
				// with their text up to and including the first "...". For "Markets rally as ...
				// more", content becomes "Markets rally as ...".
				for(int i=0;i<part.length;i++){
					if(part[i].length()>=10){
						if(part[i].length()<100){
							relatedStoriestitle10=part[i];
							System.out.println("1. "+part[i]);
						}else{
							content=part[i].substring(0,part[i].indexOf("...")+3);
							// With no "..." in the part, indexOf gives -1, so the substring ends
							// at 2 and is under 10 characters, which sends it to the previous part
							// instead. When i is 0, part[i-1] throws and the catch below runs.
							if(content.length()<10)
								content=part[i-1].substring(0,part[i-1].indexOf("...")+3);
							
							System.out.println(i+" "+part.length+" 2. "+content);
						}
					}
				}
			}catch(Exception ex){
				ex.printStackTrace();
				// Any exception while trimming restores the full, unsplit content extra.
				content = extras.getString("content");
			}
			weburl = extras.getString("weburl");
			// Only this first related view shows the title parsed from the content; the other five
			// read the relatdtitle1 to relatdtitle5 extras and are hidden when an extra is absent.
			if (relatedStoriestitle10 != null) {
				relatedStoriestitle10tv.setText(relatedStoriestitle10);
			} else {
				relatedStoriestitle10tv.setVisibility(View.GONE);
			}
			relatedStoriestitle11 = extras.getString("relatdtitle1");
			if (relatedStoriestitle11 != null) {
				relatedStoriestitle101tv.setText(relatedStoriestitle11);
			} else {
				relatedStoriestitle101tv.setVisibility(View.GONE);
			}
			relatedStoriestitle12 = extras.getString("relatdtitle2");
			if (relatedStoriestitle12 != null) {
				relatedStoriestitle102tv.setText(relatedStoriestitle12);
			} else {
				relatedStoriestitle102tv.setVisibility(View.GONE);
			}
			relatedStoriestitle13 = extras.getString("relatdtitle3");
			if (relatedStoriestitle13 != null) {
				relatedStoriestitle103tv.setText(relatedStoriestitle13);
			} else {
				relatedStoriestitle103tv.setVisibility(View.GONE);
			}
			relatedStoriestitle14 = extras.getString("relatdtitle4");
			if (relatedStoriestitle14 != null) {
				relatedStoriestitle104tv.setText(relatedStoriestitle14);
			} else {
				relatedStoriestitle104tv.setVisibility(View.GONE);
			}
			relatedStoriestitle15 = extras.getString("relatdtitle5");
			if (relatedStoriestitle15 != null) {
				relatedStoriestitle105tv.setText(relatedStoriestitle15);
			} else {
				relatedStoriestitle105tv.setVisibility(View.GONE);
			}
			System.out.println("topnews  " + content);
		}
		// The listener reads weburl and title when clicked, so it sends whatever onCreate stored,
		// which is null if no extras arrived.
		findViewById(R.id.morebbut).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				if (isNetworkConnected()) {
					Intent i = new Intent(Topviewnews.this,
							WebViewactivity.class);
					i.putExtra("url", weburl);
					i.putExtra("title", title);
					startActivity(i);
				} else
					Toast.makeText(getApplicationContext(), "Connect to Internet",
							Toast.LENGTH_SHORT).show();

			}
		});
		setTitle(title);
		titletv = (TextView) findViewById(R.id.title);
		contenttv = (TextView) findViewById(R.id.contents);

		image = (ImageView) findViewById(R.id.imags);
		contenttv.setText(content);

		// The image is decoded from the local file only if it exists; inScaled false keeps its
		// pixel size instead of scaling it for screen density.
		final File f = new File(imgpath);
		if (f.exists()) {
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inScaled = false;
			Bitmap bm = BitmapFactory.decodeFile(f.getAbsolutePath(), options);

			image.setImageBitmap(bm);
		}
	}

	

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		getMenuInflater().inflate(R.menu.main, menu);
		return true;
	}

	@SuppressLint("NewApi")
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		// Only action_search is handled here; returning false for other items leaves them
		// unhandled by this method.
		switch (item.getItemId()) {

		case R.id.action_search:
			try {

				// Builds a plain-text share of the app name, story title and store link, then lets
				// the user pick a target; any exception during this is dropped silently.
				Intent i = new Intent(android.content.Intent.ACTION_SEND);
				i.setType("text/plain");
				i.putExtra(android.content.Intent.EXTRA_SUBJECT, "Inews");
				String sAux = "\nI found this amazing News on "
						+ getString(R.string.app_name) + "\n\n";
				sAux = sAux + title + "\n\n";
				sAux = sAux
						+ "https://play.google.com/store/apps/details?id="
						+ getApplicationContext().getPackageName()
						+ " \n\n";
				i.putExtra(android.content.Intent.EXTRA_TEXT, sAux);
				startActivity(Intent.createChooser(i, "Choose One"));
			} catch (Exception e) {
			}

			return true;

		default:
			return false;
		}

	}
	
	
	

}
