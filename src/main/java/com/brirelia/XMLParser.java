package com.brirelia;

import android.app.Activity;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.StringReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

/**
 * Fetches the web API's XML replies and reads values out of them.
 */
public class XMLParser {

	/** Runs the requests of the screens off the main thread, one after another. */
	static final ExecutorService executor = Executors.newSingleThreadExecutor();

	/** Takes a reply on the main thread: its body, or null when the request failed. */
	public interface OnXml {
		void onXml(String xml);
	}

	/**
	 * Fetches url off the main thread, then hands the reply to listener on the main thread, unless
	 * the screen is finishing by then.
	 */
	public void getXmlFromUrl(final Activity activity, final String url, final OnXml listener) {
		executor.execute(new Runnable() {
			public void run() {
				final String xml = getXmlFromUrl(url);
				activity.runOnUiThread(new Runnable() {
					public void run() {
						if (!activity.isFinishing())
							listener.onXml(xml);
					}
				});
			}
		});
	}

	/**
	 * Returns the reply body of a GET on url, or null when the request fails or the server does
	 * not answer 200.
	 */
	public String getXmlFromUrl(String url) {
		try {
			HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
			connection.setConnectTimeout(15000);
			connection.setReadTimeout(30000);
			if (connection.getResponseCode() != HttpURLConnection.HTTP_OK)
				return null;
			InputStream in = connection.getInputStream();
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			for (int n; (n = in.read(buffer)) > 0;)
				out.write(buffer, 0, n);
			in.close();
			return out.toString("UTF-8");
		} catch (Exception e) {
			return null;
		}
	}

	/**
	 * Parses an XML reply; returns null when it is not well formed.
	 */
	public Document getDomElement(String xml) {
		try {
			return DocumentBuilderFactory.newInstance().newDocumentBuilder()
					.parse(new InputSource(new StringReader(xml)));
		} catch (Exception e) {
			return null;
		}
	}

	/**
	 * Text of the first child element named str, or "" when there is none.
	 */
	public String getValue(Element item, String str) {
		NodeList n = item.getElementsByTagName(str);
		return n.getLength() > 0 ? n.item(0).getTextContent() : "";
	}
}
