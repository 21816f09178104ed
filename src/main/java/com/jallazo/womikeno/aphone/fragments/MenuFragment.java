/*
 * Builds the menu screen, showing the point and token balances stored under availablePoints and
 * availableTokens (the keys SyncUserProfile writes) as they stand when the view is created. Click
 * handlers open the account and settings screens, launch one wallet app for spending points or
 * tokens, or open store pages for related apps. Opening the account screen sets
 * StringConstants.toAcc to "yes"; when the fragment becomes visible, toAcc and toSettings are
 * reset to "no".
 */
package com.jallazo.womikeno.aphone.fragments;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.jallazo.womikeno.aphone.MyAccountActivity;
import com.jallazo.womikeno.aphone.R;
import com.jallazo.womikeno.aphone.SettingsActivity;
import com.jallazo.womikeno.aphone.utils.StringConstants;
import com.jallazo.womikeno.aphone.utils.Utils;
import com.jallazo.womikeno.aphone.utils.WebService;

import java.text.DecimalFormat;
import java.text.NumberFormat;

public class MenuFragment extends Fragment {

	/**
	 * The inflated root. The onClick listeners below take their own parameter named v, which hides
	 * this field inside them.
	 */
	View v;

	LinearLayout spendTokensLayout, spendPointsLayout;

	Button spendTokensBtn, spendPointsBtn;

	ImageView menuMyAccount, menuSettings;

	TextView spendTokenText, spendPointsText;

	TextView perkShopping, perkSearch, perkBrowser, perkPopQuiz, perkWallet, perkTV, perkScreen;

	WebService webservice;

	LinearLayout contentParentLayout;

	public MenuFragment() {

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		v = inflater.inflate(R.layout.menu_activity_layout, container, false);

		webservice = new WebService();

		spendTokensLayout = (LinearLayout) v.findViewById(R.id.spendTokensLayout);
		spendPointsLayout = (LinearLayout) v.findViewById(R.id.spendPointsLayout);

		spendTokensBtn = (Button) v.findViewById(R.id.spendTokensBtn);
		spendPointsBtn = (Button) v.findViewById(R.id.spendPointsBtn);

		menuMyAccount = (ImageView) v.findViewById(R.id.menuMyAccount);
		menuSettings = (ImageView) v.findViewById(R.id.menuSettings);

		spendTokenText = (TextView) v.findViewById(R.id.spendTokenText);
		spendPointsText = (TextView) v.findViewById(R.id.spendPointsText);

		perkShopping = (TextView) v.findViewById(R.id.perkShopping);
		perkSearch = (TextView) v.findViewById(R.id.perkSearch);
		perkPopQuiz = (TextView) v.findViewById(R.id.perkPopQuiz);
		perkTV = (TextView) v.findViewById(R.id.perkTV);
		perkBrowser = (TextView) v.findViewById(R.id.perkBrowser);
		perkScreen = (TextView) v.findViewById(R.id.perkScreen);
		perkWallet = (TextView) v.findViewById(R.id.perkWallet);

		try {
			// The pattern only adds grouping, e.g. 1234567 becomes "1,234,567" in a locale whose
			// grouping separator is a comma.
			NumberFormat formatter = new DecimalFormat("###,###,###");
			// With nothing stored, parseInt("") throws NumberFormatException. Both values are
			// parsed before either text is set, so one bad value leaves both TextViews with their
			// layout text. A value beyond int range fails the same way.
			int availablePoints = Integer.parseInt(Utils.sharedPreferences.getString("availablePoints", ""));
			int availableTokens = Integer.parseInt(Utils.sharedPreferences.getString("availableTokens", ""));
			String formattedAvailablePoints = formatter.format(availablePoints);
			String formattedAvailableTokens = formatter.format(availableTokens);
			spendTokenText.setText(formattedAvailableTokens);
			spendPointsText.setText(formattedAvailablePoints);
		} catch (NumberFormatException e) {
			e.printStackTrace();
		}

		menuSettings.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				Intent settingsActivity = new Intent(getActivity(), SettingsActivity.class);
				getActivity().startActivity(settingsActivity);
				// overridePendingTransition has to follow startActivity to apply the slide
				// animation to this transition.
				getActivity().overridePendingTransition(R.anim.slide_left_in, R.anim.slide_left_out);

			}
		});

		menuMyAccount.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				Intent accountActivity = new Intent(getActivity(), MyAccountActivity.class);
				getActivity().startActivity(accountActivity);
				getActivity().overridePendingTransition(R.anim.slide_left_in, R.anim.slide_left_out);
				// This flag stays "yes" until setUserVisibleHint(true) resets it.
				StringConstants.toAcc = "yes";
			}
		});

		// The row layout and its button call the same method, so a tap anywhere on the row behaves
		// the same.
		spendTokensLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				spendTokens();
			}
		});

		spendTokensBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				spendTokens();
			}
		});

		spendPointsLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				spendPoints();
			}
		});

		spendPointsBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				spendPoints();
			}
		});

		perkShopping.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {


				// Any installed app that handles this https link can satisfy the intent, so the
				// toast appears only when none can. The other store links below follow the same
				// pattern.
				Uri uri = Uri.parse("https://play.google.com/store/apps/details?id=com.jutera.perkshopping.atab&hl=en");

				Intent myAppLinkToMarket = new Intent(Intent.ACTION_VIEW, uri);
				try {
					startActivity(myAppLinkToMarket);
				} catch (ActivityNotFoundException e) {
					Toast.makeText(getActivity(), "Unable to find PlayStore app", Toast.LENGTH_SHORT).show();
				}

			}
		});

		perkSearch.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Uri uri = Uri.parse("https://play.google.com/store/apps/details?id=com.jutera.perksearch&hl=en");

				Intent myAppLinkToMarket = new Intent(Intent.ACTION_VIEW, uri);
				try {
					startActivity(myAppLinkToMarket);
				} catch (ActivityNotFoundException e) {
					Toast.makeText(getActivity(), "Unable to find PlayStore app", Toast.LENGTH_SHORT).show();
				}

			}
		});

		perkPopQuiz.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Uri uri = Uri.parse("https://play.google.com/store/apps/details?id=com.jutera.perkpopquiz.aphone&hl=en");

				Intent myAppLinkToMarket = new Intent(Intent.ACTION_VIEW, uri);
				try {
					startActivity(myAppLinkToMarket);
				} catch (ActivityNotFoundException e) {
					Toast.makeText(getActivity(), "Unable to find PlayStore app", Toast.LENGTH_SHORT).show();
				}

			}
		});

		perkTV.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Uri uri = Uri.parse("https://play.google.com/store/apps/details?id=com.juteralabs.perktv&hl=en");

				Intent myAppLinkToMarket = new Intent(Intent.ACTION_VIEW, uri);
				try {
					startActivity(myAppLinkToMarket);
				} catch (ActivityNotFoundException e) {
					Toast.makeText(getActivity(), "Unable to find PlayStore app", Toast.LENGTH_SHORT).show();
				}

			}
		});

		perkBrowser.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Uri uri = Uri.parse("https://play.google.com/store/apps/details?id=com.jutera.perkmobile&hl=en");

				Intent myAppLinkToMarket = new Intent(Intent.ACTION_VIEW, uri);
				try {
					startActivity(myAppLinkToMarket);
				} catch (ActivityNotFoundException e) {
					Toast.makeText(getActivity(), "Unable to find PlayStore app", Toast.LENGTH_SHORT).show();
				}

			}
		});

		perkScreen.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// This link has no hl parameter, so the store shows its default language.
				Uri uri = Uri.parse("https://play.google.com/store/apps/details?id=com.perk.screen");

				Intent myAppLinkToMarket = new Intent(Intent.ACTION_VIEW, uri);
				try {
					startActivity(myAppLinkToMarket);
				} catch (ActivityNotFoundException e) {
					Toast.makeText(getActivity(), "Unable to find PlayStore app", Toast.LENGTH_SHORT).show();
				}

			}
		});

		perkWallet.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Uri uri = Uri.parse("https://play.google.com/store/apps/details?id=com.jutera.perkwallet.aphone&hl=en");

				Intent myAppLinkToMarket = new Intent(Intent.ACTION_VIEW, uri);
				try {
					startActivity(myAppLinkToMarket);
				} catch (ActivityNotFoundException e) {
					Toast.makeText(getActivity(), "Unable to find PlayStore app", Toast.LENGTH_SHORT).show();
				}

			}
		});

		return v;
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);

		// Only a true hint resets the flags; a false hint leaves them as they are.
		if (isVisibleToUser) {
			StringConstants.toAcc = "no";
			StringConstants.toSettings = "no";
		}

	}

	private void spendPoints() {
			// Returns null when no app with this package is installed, which is the case the next
			// branch handles.
			Intent appIntent = this.getActivity().getPackageManager().getLaunchIntentForPackage("com.jutera.perkwallet.aphone");
			if (appIntent == null) { // app not installed: open its store page instead
				appIntent = new Intent(Intent.ACTION_VIEW);
				appIntent.setData(Uri.parse("market://details?id=com.jutera.perkwallet.aphone"));
			}
			// NEW_TASK starts the target in its own task, not on top of this app's back stack.
			appIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			this.getActivity().startActivity(appIntent);
	}

	/**
	 * Does the same as spendPoints; spending tokens and spending points open the same app.
	 */
	private void spendTokens() {
			Intent appIntent = this.getActivity().getPackageManager().getLaunchIntentForPackage("com.jutera.perkwallet.aphone");
			if (appIntent == null) { // app not installed: open its store page instead
				appIntent = new Intent(Intent.ACTION_VIEW);
				appIntent.setData(Uri.parse("market://details?id=com.jutera.perkwallet.aphone"));
			}
			appIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			this.getActivity().startActivity(appIntent);
	}

	@Override
	public void onResume() {
		super.onResume();
		System.out.println("inside MenuFragment onResume ");
	}
}
