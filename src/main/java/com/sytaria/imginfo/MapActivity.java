/*
 * Converts the degrees-minutes-seconds "lat" and "lon" extras to decimal degrees with toDegrees.
 * It then loads an OpenStreetMap page in the WebView, with a marker on that point and a zoom-16
 * view centred there.
 */
package com.sytaria.imginfo;

import android.os.Bundle;
import android.webkit.WebView;

/**
 * Shows the point under the "lat" and "lon" extras, metadata-extractor's degrees-minutes-seconds
 * descriptions, on an OpenStreetMap page.
 */
public class MapActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_map);

		double lat = toDegrees(getIntent().getStringExtra("lat"));
		double lon = toDegrees(getIntent().getStringExtra("lon"));
		WebView webView = (WebView) findViewById(R.id.webView);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.loadUrl("https://www.openstreetmap.org/?mlat=" + lat + "&mlon=" + lon + "#map=16/" + lat + "/" + lon);
	}

	/**
	 * Turns text such as 31° 14' 2.04" into decimal degrees; a leading minus, for south or west,
	 * gives the sign.
	 */
	static double toDegrees(String dms) {
		// Splits on runs of degree signs, quotes and spaces, so "31° 14' 2.04\"" gives "31", "14",
		// "2.04". The trailing empty piece is dropped by split.
		String[] parts = dms.trim().split("[°'\"\\s]+");
		// For 31° 14' 2.04" this is 31 + 14/60 + 2.04/3600 = 31.2339.
		double degrees = Math.abs(Double.parseDouble(parts[0]))
				+ Double.parseDouble(parts[1]) / 60 + Double.parseDouble(parts[2]) / 3600;
		// The sign is read from the text rather than the number, so "-0° 7' 39.36\"" stays
		// negative even though its degree part parses to zero.
		return parts[0].startsWith("-") ? -degrees : degrees;
	}
}
