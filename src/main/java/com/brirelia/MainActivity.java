/*
 * Signs the user in against the web API, then opens the menu. onCreate wires the three buttons
 * and, when a user name and password were saved before, calls login at once. login sends both,
 * URL-encoded, through XMLParser, whose reply arrives on the main thread. A sign-in reply fills
 * GlobalClass with the user's names and id, saves key1 to key3 in the preferences file that
 * CFLService also reads, and starts MenuActivity; other replies end in a dialog or a toast.
 */
package com.brirelia;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.google.analytics.tracking.android.EasyTracker;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * The launcher: signs in with user name and password, or by itself from the details saved at the
 * last sign-in, and leads to registration and to the Google account sign-in.
 */
public class MainActivity extends Activity {

	AlertDialogManager alert = new AlertDialogManager();
	/**
	 * Must match CFLService.filename so that both read and write the same preferences file.
	 */
	public static String filename = "Valustoringfile";
	SharedPreferences SP;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);

		Button btnLogin = (Button) findViewById(R.id.sign_in_button);
		btnLogin.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				TextView txtUsername = (TextView) findViewById(R.id.username);
				TextView txtPassword = (TextView) findViewById(R.id.password);
				login(txtUsername.getText().toString(), txtPassword.getText().toString());
			}
		});

		findViewById(R.id.register_button).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(MainActivity.this, RegisterUserActivity.class));
			}
		});

		findViewById(R.id.google_button).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(MainActivity.this, GGLoginActivity.class));
			}
		});

		// Signs in by itself with the details saved at the last sign-in.
		SP = getSharedPreferences(filename, MODE_PRIVATE);
		String strUsername = SP.getString("key1", "");
		String strPassword = SP.getString("key2", "");
		// Both values must be non-empty; login writes them only after a successful sign-in, so a
		// fresh install shows the form.
		if (strUsername.length() > 0 && strPassword.length() > 0)
			login(strUsername, strPassword);
	}

	private void login(String strUsername, String strPassword) {
		// Uri.encode escapes characters that would break the query, so a password such as a&b goes
		// out as a%26b instead of ending the parameter.
		String URL = "api/users/GetUserLogin?username=" + Uri.encode(strUsername)
				+ "&password=" + Uri.encode(strPassword);
		XMLParser parser = new XMLParser();
		parser.getXmlFromUrl(this, getResources().getString(R.string.webapi) + URL, new XMLParser.OnXml() {
			public void onXml(String xml) {
				if (xml == null) {
					alert.showAlertDialog(MainActivity.this, "Internet Connection Error",
							"Please connect to working Internet connection", false);
				} else if (xml.contains("<Error>")) {
					Toast.makeText(getApplicationContext(), "Invalid Username or Password.",
							Toast.LENGTH_LONG).show();
				} else if (xml.contains("<Tbl_User")) {
					Document doc = parser.getDomElement(xml);
					Element e = (Element) doc.getElementsByTagName("Tbl_User").item(0);
					GlobalClass g = (GlobalClass) getApplication();
					g.setUserfullname(parser.getValue(e, "StrUserFullName"));
					g.setUsername(parser.getValue(e, "StrUserName"));
					g.setUserTeamname(parser.getValue(e, "strUserTeamName"));
					g.setUserId(Integer.parseInt(parser.getValue(e, "IntUserId")));

					// Save login details in sharedpreferences
					SharedPreferences.Editor editit = SP.edit();
					editit.putString("key1", g.getUsername());
					editit.putString("key2", strPassword);
					editit.putString("key3", String.valueOf(g.getUserId()));
					// commit writes synchronously, so the details are stored before MenuActivity
					// starts.
					editit.commit();

					startActivity(new Intent(MainActivity.this, MenuActivity.class));
				} else {
					Toast.makeText(getApplicationContext(), "Please provide valid information.",
							Toast.LENGTH_LONG).show();
				}
			}
		});
	}

	@Override
	public void onStart() {
		super.onStart();
		// Analytics tracking starts here and stops in onStop, so it spans the time the screen is
		// visible.
		EasyTracker.getInstance(this).activityStart(this);
	}

	@Override
	public void onStop() {
		super.onStop();
		EasyTracker.getInstance(this).activityStop(this);
	}
}
