/*
 * Starts AllInfoActivity under Robolectric and reads back the text it shows. One test follows the
 * real path from MainActivity's pick and "more" tap; the other passes a file that does not exist.
 */
package com.sytaria.imginfo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AllInfoActivityTest {

	private static String info(Intent intent) {
		AllInfoActivity activity = Robolectric.buildActivity(AllInfoActivity.class, intent).setup().get();
		// The activity must stay open even when reading fails, because onCreate catches the error
		// instead of finishing.
		assertTrue(!activity.isFinishing());
		return ((TextView) activity.findViewById(R.id.tv_info)).getText().toString();
	}

	@Test
	public void showsEveryTagOfThePickedImage() {
		MainActivity main = Robolectric.setupActivity(MainActivity.class);
		MainActivityTest.pick(main, "gps.jpg");
		main.findViewById(R.id.tv_more).performClick();
		// Uses the very intent MainActivity fired, so its "path" extra is what is being tested.
		String info = info(shadowOf(main).getNextStartedActivity());
		// Each expected line includes both separators and the trailing newline, so the exact line
		// format is checked, not just the values.
		assertTrue(info, info.contains("JFIF  >>  X Resolution  >>  72 dots\n"));
		assertTrue(info, info.contains("Exif IFD0  >>  Resolution Unit  >>  Inch\n"));
		assertTrue(info, info.contains("GPS  >>  GPS Latitude  >>  31° 14' 2.04\"\n"));
	}

	@Test
	public void anUnreadablePathLeavesTheScreenUpAndEmpty() {
		assertEquals("", info(new Intent().putExtra("path", "/no/such/file.jpg")));
	}
}
