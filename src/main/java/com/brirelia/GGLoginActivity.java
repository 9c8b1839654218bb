/*
 * Lets the user pick one of the device's Google accounts and signs them in to the backend web API
 * with that account's token. onCreate fills the spinner through getAccountList, which also sets
 * accountManager and the accounts array that onClick and onActivityResult index by spinner
 * position. A click asks AccountManager for an "ah" token, and OnTokenAcquired gets the result. If
 * a permission prompt is needed it is started for a result, and onActivityResult asks for the
 * token again. Otherwise setAuthToken looks the user up by XML, fills GlobalClass, saves the login
 * to SharedPreferences and opens MenuActivity. GetCookie and MyAuthenticatedRequest share
 * httpclient, so cookies set by the first travel with the second.
 */
package com.brirelia;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.accounts.AccountManagerCallback;
import android.accounts.AccountManagerFuture;
import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ArrayAdapter;
import android.widget.Spinner;
import android.widget.Toast;

import com.google.analytics.tracking.android.EasyTracker;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.StatusLine;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.cookie.Cookie;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpParams;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Displays the Google accounts on the device, from which to choose one. It
 * grabs the auth token for that account and looks up the matching user on the
 * backend web API.
 */
public class GGLoginActivity extends Activity implements OnClickListener
{

    /**
     * Shows the dialog used when the user lookup returns no XML at all.
     */
    AlertDialogManager alert = new AlertDialogManager();
    /**
     * Request code for the permission prompt; onActivityResult matches on it to tell that prompt's
     * result apart from any other.
     */
    private static final int USER_PERMISSION = 989;
    private String LOG_TAG = "GAEAuthMainActivity";
    private AccountManager accountManager;
    /**
     * Filled by getAccountList in the same order as the spinner's names, so a spinner position is
     * also an index into this array.
     */
    private Account[] accounts;
    /**
     * One client for both background requests, so its cookie store and its params are shared
     * between them.
     */
    private DefaultHttpClient httpclient = new DefaultHttpClient();

    // SharedPreferences
    public static String filename = "Valustoringfile";
    /**
     * Private preferences file where a successful login is stored.
     */
    SharedPreferences SP;
    /**
     * Set to true by the expireToken button and to false by startAuth; the token request made is
     * the same in both cases.
     */
    boolean expireToken = false;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gglogin);

        // SharedPreferences
        SP = getSharedPreferences(filename, MODE_PRIVATE);

        // We get the list of available accounts on the device, and display them
        Spinner spinner = (Spinner) findViewById(R.id.account);
        // The adapter lists account names in the order of the accounts array, and onClick depends
        // on that order.
        ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(this,
               android.R.layout.simple_spinner_item, getAccountList());
        dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner.setAdapter(dataAdapter);

        // When they click go, get the selected account, authcookie, and login
        findViewById(R.id.startAuth).setOnClickListener(this);
        // Both buttons go to onClick, which branches on the view id.
        findViewById(R.id.expireToken).setOnClickListener(this);
    }

    @Override
    public void onStart()
    {
        super.onStart();
        // Paired with activityStop in onStop, so analytics sees each visible period of this
        // screen.
        EasyTracker.getInstance(this).activityStart(this);
    }

    @Override
    public void onStop()
    {
        super.onStop();
        EasyTracker.getInstance(this).activityStop(this);
    }

    @Override
    public void onClick(View v)
    {

        Spinner spinner = (Spinner) findViewById(R.id.account);
        // With no Google accounts the spinner is empty and reports INVALID_POSITION; returning
        // here keeps accounts from being indexed with -1.
        if (spinner.getSelectedItemPosition() == Spinner.INVALID_POSITION)
        {
            Toast.makeText(getApplicationContext(), "Please add a Google account to this device.", Toast.LENGTH_SHORT).show();
            return;
        }
        Account account = accounts[spinner.getSelectedItemPosition()];
        switch (v.getId())
        {
            case R.id.startAuth:
                Toast.makeText(getApplicationContext(), "Connecting to Google", Toast.LENGTH_SHORT).show();
                expireToken = false;
                // Passing this activity lets AccountManager start any prompt itself; with a null
                // handler, OnTokenAcquired runs on the main thread.
                accountManager.getAuthToken(account, "ah", null, this, new OnTokenAcquired(), null);
                break;
            case R.id.expireToken:
                expireToken = true;
                accountManager.getAuthToken(account, "ah", null, this, new OnTokenAcquired(), null);
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        switch (requestCode)
        {
            case USER_PERMISSION:
                if (resultCode == Activity.RESULT_OK)
                {
                    Spinner spinner = (Spinner) findViewById(R.id.account);
                    Account account = accounts[spinner.getSelectedItemPosition()];
                    // This overload takes a boolean instead of an activity, so a further prompt
                    // comes back as a KEY_INTENT in the bundle rather than as a notification, and
                    // OnTokenAcquired handles it.
                    accountManager.getAuthToken(account, "ah", null, false, new OnTokenAcquired(), null);
                    // The user is looked up in setAuthToken, with the token that this request brings.
                }
                else if (resultCode == Activity.RESULT_CANCELED)
                    Toast.makeText(getBaseContext(), "Permission denied by User!", Toast.LENGTH_SHORT).show();
                break;
        }
    }

    /**
     * Gets the list of accounts the user has configured on the device
     * 
     * @return the names of the Google accounts
     */
    private ArrayList<String> getAccountList()
    {
        ArrayList<String> accountList = new ArrayList<String>();
        // Also sets accountManager, which onClick uses, so this must run in onCreate before any
        // click.
        accountManager = AccountManager.get(getApplicationContext());
        accounts = accountManager.getAccountsByType("com.google");
        for (Account account : accounts)
        {
            accountList.add(account.name);
        }
        return accountList;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.gglogin, menu);
        return true;
    }

    /**
     * Runs only when the bundle holds a token rather than a prompt; without an account name
     * nothing happens and no message is shown.
     */
    protected void setAuthToken(final Bundle bundle)
    {
        String authToken = bundle.getString(AccountManager.KEY_AUTHTOKEN);
        String username = bundle.getString(AccountManager.KEY_ACCOUNT_NAME);
        if (username != null)
        {
            Toast.makeText(getApplicationContext(), "User Authenticate", Toast.LENGTH_SHORT).show();
            final GlobalClass g = (GlobalClass) getApplication();
            // The token goes with the name, so that the web API can check the account is the user's.
            String URL = "api/users/getusername?username=google_" + Uri.encode(username) + "&token=" + Uri.encode(authToken);

            XMLParser parser = new XMLParser();
            // The reply arrives in this callback, and every outcome is handled inside it.
            parser.getXmlFromUrl(this, getResources().getString(R.string.webapi) + URL, new XMLParser.OnXml() {
            public void onXml(String xml) {

            // A null reply means the request failed. An Error element is checked before Tbl_User,
            // so a reply holding both counts as an invalid user.
            if (xml == null)
                alert.showAlertDialog(GGLoginActivity.this, "Internet Connection Error", "Please connect to working Internet connection", false);
            else if (xml.contains("<Error>"))
            {
                Toast.makeText(getApplicationContext(), "Invalid Username.", Toast.LENGTH_SHORT).show();
            }
            else if (xml.contains("<Tbl_User"))
            {
                Document doc = parser.getDomElement(xml);
                NodeList nl = doc.getElementsByTagName("Tbl_User");
                String strPwd = "";
                // If the reply has several Tbl_User rows, each one overwrites the GlobalClass
                // fields, so the last row wins.
                for (int i = 0; i < nl.getLength(); i++)
                {
                    Element e = (Element) nl.item(i);
                    g.setUserfullname("Authenticated");
                    g.setUsername(parser.getValue(e, "StrUserName"));
                    g.setUserTeamname(parser.getValue(e, "strUserTeamName"));
                    strPwd = parser.getValue(e, "StrPassword");
                    // IntUserId must be a plain integer string; anything else makes parseInt throw
                    // a NumberFormatException here.
                    g.setUserId(Integer.parseInt(parser.getValue(e, "IntUserId")));

                }
                // Moves on only with a positive id; GlobalClass starts the id at 0, and a zero or
                // negative id leaves the user on this screen with no message.
                if (g.getUserId() > 0)
                {
                    // Save login details in sharedpreferences
                    SharedPreferences.Editor editit = SP.edit();
                    editit.putString("key1", String.valueOf(g.getUsername()));
                    // The password from the reply is stored beside the name and id under these
                    // keys.
                    editit.putString("key2", strPwd);
                    editit.putString("key3", String.valueOf(g.getUserId()));
                    // commit writes to disk before MenuActivity starts, unlike apply, which writes
                    // in the background.
                    editit.commit();

                    Intent myIntent = new Intent(GGLoginActivity.this, MenuActivity.class);
                    startActivity(myIntent);
                }
            }
            else
                Toast.makeText(getApplicationContext(), "Please provide valid information.", Toast.LENGTH_SHORT).show();
            }
            });
        }
    }

    /**
     * Call back interface for when the getAuthToken call finishes.
     */
    private class OnTokenAcquired implements AccountManagerCallback<Bundle>
    {
        /**
         * Asks the user for permission if needed, otherwise handles the token.
         */
        @Override
        public void run(AccountManagerFuture<Bundle> result)
        {
            try
            {
                Bundle bundle = result.getResult();
                // A KEY_INTENT means the user must first grant access, so no token is present yet.
                if (bundle.containsKey(AccountManager.KEY_INTENT))
                {
                    Intent intent = bundle.getParcelable(AccountManager.KEY_INTENT);
                    int flags = intent.getFlags();
                    // FLAG_ACTIVITY_NEW_TASK would make startActivityForResult report
                    // RESULT_CANCELED at once, so it is cleared so that the real answer reaches
                    // onActivityResult.
                    flags &= ~Intent.FLAG_ACTIVITY_NEW_TASK;
                    intent.setFlags(flags);
                    startActivityForResult(intent, USER_PERMISSION);
                }
                else
                {
                    setAuthToken(bundle);
                }
            }
            catch (Exception e)
            {
                // Cancellation, authenticator and network failures all end here; the stack trace
                // is printed and the user sees nothing.
                e.printStackTrace();
            }
        }
    }

    /**
     * Trades a token for a session cookie on the shared client, then starts
     * MyAuthenticatedRequest, which sends that cookie.
     */
    private class GetCookie extends AsyncTask<String, Void, Boolean>
    {
        private HttpResponse response;
        /**
         * The client's own params object, not a copy, so any change here also affects every other
         * request on httpclient until it is reset.
         */
        HttpParams params = httpclient.getParams();

        @Override
        protected Boolean doInBackground(String... tokens)
        {
            try
            {

                // Don't follow redirects
                params.setBooleanParameter("http.protocol.handle-redirects", false);
                // Redirects are off so the 302 from the login URL stays visible and its Set-Cookie
                // headers can be read.
                HttpGet httpGet = new HttpGet("http://app.example/_ah/login?continue=http://localhost/&auth=" + tokens[0]);
                response = httpclient.execute(httpGet);

                ByteArrayOutputStream out = new ByteArrayOutputStream();
                // Reading the whole body frees the connection before the client is used again.
                response.getEntity().writeTo(out);
                out.close();
                // Returns true only for a 302 whose cookies include ACSID or SACSID; any other
                // status or cookie set gives false.
                if (response.getStatusLine().getStatusCode() == HttpStatus.SC_MOVED_TEMPORARILY)
                {
                    List<Cookie> cookies = httpclient.getCookieStore().getCookies();
                    for (Cookie cookie : cookies)
                    {
                        if (cookie.getName().equals("ACSID") || cookie.getName().equals("SACSID"))
                        {
                            return true;
                        }
                    }

                }
            }
            catch (ClientProtocolException e)
            {
                e.printStackTrace();
                // After cancel, AsyncTask calls onCancelled instead of onPostExecute, so the
                // follow-up request is not made.
                cancel(true);
            }
            catch (IOException e)
            {
                e.printStackTrace();
                cancel(true);
            }
            catch (Exception e)
            {
                e.printStackTrace();
                cancel(true);
            }
            finally
            {
                // Runs on every path, including the early return, so later requests on httpclient
                // follow redirects again.
                params.setBooleanParameter("http.protocol.handle-redirects", true); // Resetting!
            }
            return false;
        }

        @Override
        protected void onPostExecute(Boolean result)
        {
            // Starts the follow-up whatever result holds, so it also runs when no session cookie
            // was found.
            new MyAuthenticatedRequest()  .execute("http://app.example/hello");

        }

    }

    /**
     * Fetches a URL with the shared client, and any session cookies it holds go along with the
     * request.
     */
    private class MyAuthenticatedRequest extends AsyncTask<String, Void, Boolean>
    {

        private HttpResponse response;
        private String content = null;

        @Override
        protected Boolean doInBackground(String... urls)
        {
            try
            {
                HttpGet httpGet = new HttpGet(urls[0]);
                response = httpclient.execute(httpGet);
                StatusLine statusLine = response.getStatusLine();
                if (statusLine.getStatusCode() == HttpStatus.SC_OK)
                {
                    ByteArrayOutputStream out = new ByteArrayOutputStream();
                    response.getEntity().writeTo(out);
                    out.close();
                    // Body is kept only for a 200 reply; any other status leaves content null and
                    // returns false.
                    content = out.toString();
                    return true;
                }

            }
            catch (ClientProtocolException e)
            {
                e.printStackTrace();
                cancel(true);
            }
            catch (IOException e)
            {
                e.printStackTrace();
                cancel(true);
            }
            catch (Exception e)
            {
                e.printStackTrace();
                cancel(true);
            }
            return false;
        }

        @Override
        protected void onPostExecute(Boolean result)
        {
        }
    }
}
