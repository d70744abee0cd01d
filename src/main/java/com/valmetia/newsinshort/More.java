/*
 * A fragment that shows a banner ad above eleven buttons, each bound to a fixed news category
 * name. Every button listener calls openCategory, which checks for a connected network. If there
 * is one, it starts MoreActivity with the name under the "category" extra; otherwise it shows a
 * short toast.
 */
package com.valmetia.newsinshort;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.TableRow;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

import java.util.ArrayList;
import java.util.HashMap;

public class More extends Fragment {
	ArrayList<HashMap<String, String>> inboxList;

	@SuppressLint("NewApi")
	private boolean isNetworkConnected() {
		ConnectivityManager cm = (ConnectivityManager) getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);

		NetworkInfo ni = cm.getActiveNetworkInfo();
		if (ni == null) {
			// There are no active networks.
			return false;
		} else
			return ni.isConnected();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// attachToRoot is false because the fragment machinery adds the returned view to the
		// container itself.
		View rootView = inflater.inflate(R.layout.morefrag, container, false);
		TableRow TR = (TableRow) rootView.findViewById(R.id.TR);
		// The banner is built in code and placed into the TR row of the layout before its request
		// is loaded.
		AdView adView = new AdView(getActivity());
		adView.setAdSize(AdSize.BANNER);
		adView.setAdUnitId("ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX");

		AdRequest adRequest = new AdRequest.Builder().build();
		TR.addView(adView);

		adView.loadAd(adRequest);

		// View ids do not match the category names: sportsbtn opens Business, sportsbtn3 opens
		// Sports, and so on. The string becomes the feed query in MoreActivity, which encodes its
		// spaces as %20.
		rootView.findViewById(R.id.sportsbtn).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				openCategory("Business");

			}
		});

		rootView.findViewById(R.id.sportsbtn1).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				openCategory("Bollywood");
			}
		});

		rootView.findViewById(R.id.sportsbtn2).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				openCategory("Hollywood");

			}
		});

		rootView.findViewById(R.id.sportsbtn3).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				openCategory("Sports");
			}
		});

		rootView.findViewById(R.id.sportsbtn4).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				openCategory("Science and Technology");
			}
		});

		rootView.findViewById(R.id.sportsbtn5).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				openCategory("Entertainment");
			}
		});

		rootView.findViewById(R.id.sportsbtn6).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				openCategory("Health");
			}
		});

		rootView.findViewById(R.id.sportsbtn7).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				openCategory("Lifestyle");
			}
		});

		rootView.findViewById(R.id.sportsbtn8).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				openCategory("Cricket");
			}
		});

		rootView.findViewById(R.id.sportsbtn9).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				openCategory("Stock");
			}
		});

		rootView.findViewById(R.id.sportsbtn10).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				openCategory("Jobs");
			}
		});

		return rootView;
	}

	/**
	 * Called from the button listeners on the main thread. The category string travels unchanged
	 * to MoreActivity, which reads it back in onCreate.
	 */
	public void openCategory(String category){
		if (isNetworkConnected()) {
			Intent i = new Intent(getActivity(), MoreActivity.class);
			i.putExtra("category", category);
			startActivity(i);
		} else {
			// When offline nothing is started, so a tap only produces this toast.
			Toast.makeText(getActivity(), "Connect to Internet", Toast.LENGTH_SHORT).show();
		}
	}
}
