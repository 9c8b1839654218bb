/*
 * Registers a new user from an email and a full name. Each tap of the button checks for a
 * connection and validates the email. It then sends both values as query parameters to the users
 * web API through XMLParser, and sorts the XML reply into success, duplicate email or failure. On
 * success the user's details go into the GlobalClass application object, and MenuActivity is
 * opened.
 */
package com.brirelia;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Patterns;
import android.view.Menu;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class RegisterUserActivity extends Activity {

	private ConnectionDetector cd;

	AlertDialogManager alert = new AlertDialogManager();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_register_user);
		
		Button btnRegister =(Button)findViewById(R.id.sign_in_button);
		
		btnRegister.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					
					// Connectivity is checked again on every tap, so an offline device gets the
					// alert and no request is sent.
					cd = new ConnectionDetector(getApplicationContext());
					// check for Internet status
					if (!cd.isConnectingToInternet()) {
						// Internet Connection is not present
						alert.showAlertDialog(RegisterUserActivity.this, "Internet Connection Error",
								"Please connect to working Internet connection", false);
					}
					else{										
						if (v.getId() == R.id.sign_in_button) {
							// UI oriented resources
							TextView txtUserName = (TextView)findViewById(R.id.email);
							TextView txtFullName = (TextView)findViewById(R.id.name);	
							
							// Both fields are read at tap time; only the email is validated, so
							// the name may be empty.
							if (isValidEmail(txtUserName.getText().toString())) {
	
								String strFullName = txtFullName.getText().toString();
								String strUserName = txtUserName.getText().toString();
								
								// Both values are percent-encoded, so "a b" becomes a%20b and @
								// becomes %40.
								String URL = "api/users/getUserFullName?username="+ Uri.encode(strUserName) + "&userfullname=" + Uri.encode(strFullName);
								
								XMLParser parser = new XMLParser();
								// The reply is handled on the main thread once it has come.
								parser.getXmlFromUrl(RegisterUserActivity.this, getResources().getString(R.string.webapi) + URL, new XMLParser.OnXml() { // getting XML from URL
								public void onXml(String xml) {
	
								if (xml != null) {
									
									// The reply is sorted by substring before any parsing: an
									// Error element means failure, a Tbl_User element means a
									// result to parse, and anything else falls through to the
									// generic failure toast.
									if (xml.contains("<Error>")) {
										// Server reported an error
										Toast.makeText(getApplicationContext(), "Unable to register new user.\r\n  Please provide valid information.",	Toast.LENGTH_LONG).show();
									}
									else if (xml.contains("<Tbl_User")) {
										
										Document doc = parser.getDomElement(xml);
		
										NodeList nl = doc.getElementsByTagName("Tbl_User");
										int intResultId = 0;
										
										// Save the result in singleton 
										GlobalClass g = (GlobalClass) getApplication();
										// Each Tbl_User node is handled on its own: an IntUserId
										// above 0 is a new account, -1 means the email is already
										// registered, and any other value is a failure.
										for (int i = 0; i < nl.getLength(); i++) {
											
											Element e = (Element) nl.item(i);
											// A missing or non-numeric IntUserId makes parseInt
											// throw a NumberFormatException.
											intResultId =Integer.parseInt(parser.getValue(e, "IntUserId"));
											
											if (intResultId > 0) {
												
												// Store the information in Global variables
												g.setUserfullname(parser.getValue(e, "StrUserFullName"));
												g.setUsername(parser.getValue(e, "StrUserName"));
												g.setUserTeamname(parser.getValue(e, "strUserTeamName"));												
												g.setUserId(Integer.parseInt(parser.getValue(e, "IntUserId")));
												
												// Registration successful, navigate to the menu
												if (g.getUserId() > 0) {
													Toast.makeText(getApplicationContext(), "Registration successful. Password has been sent to your email address.", Toast.LENGTH_SHORT).show();
													
													Intent myIntent = new Intent(RegisterUserActivity.this, MenuActivity.class);
													myIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
													startActivity(myIntent);
												}
												else {
													Toast.makeText(getApplicationContext(), "Unable to register new user.\r\n  Please provide valid information.",	Toast.LENGTH_LONG).show();
												}
											}
											else if (intResultId ==  -1) {												
												Toast.makeText(getApplicationContext(), "Email address already exists.\r\n  Please try again with another email address.",	Toast.LENGTH_LONG).show();
											}
											else {
												Toast.makeText(getApplicationContext(), "Unable to register new user.\r\n  Please provide valid information.",	Toast.LENGTH_LONG).show();
											}
										}
									}
									else {
										Toast.makeText(getApplicationContext(),
												"Unable to register new user. Please provide valid information.",
												Toast.LENGTH_LONG).show();
									}
								}
								else {
									// Connection failed with web service
									alert.showAlertDialog(RegisterUserActivity.this,
											"Internet Connection Error", "Please connect to working Internet connection",
											false);
								}
								}
								});
							}
							else {
								Toast.makeText(getApplicationContext(),
										"Please provide valid email address.",
										Toast.LENGTH_LONG).show();
							}
						}				
					}
				}
		});
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.register_user, menu);
		return true;
	}

	/**
	 * Null returns false; otherwise the whole text must match Android's built-in email pattern, so
	 * leading or trailing spaces make it fail.
	 */
	public final static boolean isValidEmail(CharSequence target) {
	    if (target == null) {
	        return false;
	    } else {
	        return Patterns.EMAIL_ADDRESS.matcher(target).matches();
	    }
	}	
}
