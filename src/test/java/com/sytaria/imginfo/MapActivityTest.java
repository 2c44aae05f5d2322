/*
 * Tests MapActivity by reading the URL its WebView last loaded, since Robolectric records loads
 * instead of fetching pages. One test runs end to end from MainActivity's location item; the other
 * passes hand-written negative coordinates.
 */
package com.sytaria.imginfo;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.webkit.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MapActivityTest {

	private static Uri loaded(Intent intent) {
		MapActivity activity = Robolectric.buildActivity(MapActivity.class, intent).setup().get();
		// Parsed as a Uri so the mlat and mlon query parameters can be read and compared as
		// numbers.
		return Uri.parse(shadowOf((WebView) activity.findViewById(R.id.webView)).getLastLoadedUrl());
	}

	@Test
	public void showsThePickedPhotosPosition() {
		MainActivity main = Robolectric.setupActivity(MainActivity.class);
		MainActivityTest.pick(main, "gps.jpg");
		MainActivityTest.select(main, R.id.item_loc);
		Uri url = loaded(shadowOf(main).getNextStartedActivity());
		// 31° 14' 2.04" is 31 + 0.233333… + 0.000566… = 31.2339, and 121° 28' 9.12" is 121 +
		// 0.466666… + 0.002533… = 121.4692.
		assertEquals(31.2339, Double.parseDouble(url.getQueryParameter("mlat")), 1e-9);
		assertEquals(121.4692, Double.parseDouble(url.getQueryParameter("mlon")), 1e-9);
	}

	@Test
	public void southAndWestAreNegative() {
		// The longitude has a zero degree part, so it checks that the minus sign survives when the
		// degrees alone cannot carry it.
		Uri url = loaded(new Intent().putExtra("lat", "-33° 51' 54.5\"").putExtra("lon", "-0° 7' 39.36\""));
		// Expected about -33.8651389 and, below, -0.1276.
		assertEquals(-(33 + 51 / 60.0 + 54.5 / 3600), Double.parseDouble(url.getQueryParameter("mlat")), 1e-9);
		assertEquals(-(7 / 60.0 + 39.36 / 3600), Double.parseDouble(url.getQueryParameter("mlon")), 1e-9);
	}
}
