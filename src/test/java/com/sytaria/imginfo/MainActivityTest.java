/*
 * Drives MainActivity under Robolectric without real UI input. pick simulates the image-picker
 * round trip and select drives the options menu; other test classes reuse both helpers. The tests
 * check which metadata rows are filled or hidden after a pick, the intents started by the location
 * item and the "more" view, and the help and about dialogs, including each branch of the about
 * button.
 */
package com.sytaria.imginfo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.support.v7.app.AlertDialog;
import android.view.Menu;
import android.view.View;
import android.widget.PopupMenu;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
	/**
	 * Rebuilt by setUp before every test, so no picked image carries over between tests.
	 */
	private MainActivity activity;

	@Before
	public void setUp() {
		activity = Robolectric.setupActivity(MainActivity.class);
	}

	/** Taps the image and answers the pick with the named test resource; returns its path. */
	static String pick(MainActivity activity, String name) {
		// Resolves the file on the test classpath; a missing resource makes getResource return
		// null and this line throw.
		String path = MainActivityTest.class.getResource("/" + name).getPath();
		activity.findViewById(R.id.imageView).performClick();
		Intent pick = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_PICK, pick.getAction());
		// Answers the pick request with RESULT_OK and a file Uri, as a gallery would. This reaches
		// the activity's result handling.
		shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(new File(path))));
		return path;
	}

	/** Chooses the item from the menu that the activity inflates. */
	static void select(MainActivity activity, int id) {
		// The PopupMenu only supplies an empty Menu; onCreateOptionsMenu inflates the activity's
		// own items into it so findItem returns a real item.
		Menu menu = new PopupMenu(activity, activity.findViewById(R.id.imageView)).getMenu();
		activity.onCreateOptionsMenu(menu);
		activity.onOptionsItemSelected(menu.findItem(id));
	}

	private String text(int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	private boolean shown(int id) {
		// Only VISIBLE counts as shown; both GONE and INVISIBLE read as hidden.
		return activity.findViewById(id).getVisibility() == View.VISIBLE;
	}

	@Test
	public void pickingFillsRowsAndThePlainImageHidesThem() {
		// Before any pick, all three metadata groups are hidden.
		assertTrue(!shown(R.id.gps_ll) && !shown(R.id.ifd0_ll) && !shown(R.id.subifd_ll));
		pick(activity, "gps.jpg");
		// Each row is a fixed label, a full-width colon, then the value as metadata-extractor
		// describes it.
		assertEquals("文件名：gps.jpg", text(R.id.tv_file_name));
		assertTrue(shown(R.id.ifd0_ll) && shown(R.id.tv_ifd0_make));
		assertEquals("制造商：Canon", text(R.id.tv_ifd0_make));
		assertEquals("版权：CC0", text(R.id.tv_ifd0_copyright));
		assertTrue(shown(R.id.gps_ll));
		assertEquals("纬度：31° 14' 2.04\"", text(R.id.tv_gps_lat));
		assertEquals("GPS朝向：90 degrees", text(R.id.tv_gps_dire));
		assertTrue(shown(R.id.subifd_ll));
		assertEquals("ISO感光度：200", text(R.id.tv_subifd_iso));
		assertEquals("光圈：f/2.8", text(R.id.tv_subifd_fnumber));

		// A second pick on the same activity must hide the rows the first image filled, not leave
		// stale values.
		pick(activity, "plain.jpg");
		assertEquals("文件名：plain.jpg", text(R.id.tv_file_name));
		assertTrue(!shown(R.id.gps_ll) && !shown(R.id.tv_gps_lat) && !shown(R.id.ifd0_ll)
				&& !shown(R.id.tv_ifd0_make) && !shown(R.id.subifd_ll) && !shown(R.id.tv_subifd_iso));
		select(activity, R.id.item_loc);
		// Without coordinates the location item only shows a toast and starts no activity.
		assertEquals("该图片无经纬度信息", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(activity).getNextStartedActivity());
	}

	@Test
	public void locationItemOpensTheMapWithTheCoordinates() {
		pick(activity, "gps.jpg");
		select(activity, R.id.item_loc);
		Intent map = shadowOf(activity).getNextStartedActivity();
		assertEquals(MapActivity.class.getName(), map.getComponent().getClassName());
		// The extras carry description text, not numbers; MapActivity parses them.
		assertEquals("31° 14' 2.04\"", map.getStringExtra("lat"));
		assertEquals("121° 28' 9.12\"", map.getStringExtra("lon"));
	}

	@Test
	public void moreOpensAllInfoOnlyAfterAPick() {
		activity.findViewById(R.id.tv_more).performClick();
		// Before any pick there is no path, so the "more" view starts nothing.
		assertNull(shadowOf(activity).getNextStartedActivity());

		String path = pick(activity, "gps.jpg");
		activity.findViewById(R.id.tv_more).performClick();
		Intent more = shadowOf(activity).getNextStartedActivity();
		assertEquals(AllInfoActivity.class.getName(), more.getComponent().getClassName());
		// The path extra is the picked file's own path, passed through from the file Uri.
		assertEquals(path, more.getStringExtra("path"));
	}

	@Test
	public void helpShowsItsDialog() {
		select(activity, R.id.action_help);
		Dialog help = ShadowDialog.getLatestDialog();
		assertTrue(help.isShowing());
		assertTrue(((TextView) help.findViewById(android.R.id.message)).getText().toString().startsWith("使用方法"));
	}

	@Test
	public void aboutShowsTheVersionAndItsButtonTakesEachBranch() {
		select(activity, R.id.action_about);
		AlertDialog about = (AlertDialog) ShadowDialog.getLatestDialog();
		// The about message opens with the version line.
		assertTrue(((TextView) about.findViewById(android.R.id.message)).getText().toString().startsWith("图片信息 - - Beta 1.0\n"));
		View pay = about.getButton(AlertDialog.BUTTON_POSITIVE);

		pay.performClick();
		// With the package the button looks for absent, it only shows a toast.
		assertEquals("您没有安装支付宝客户端。", ShadowToast.getTextOfLatestToast());

		PackageInfo alipay = new PackageInfo();
		alipay.packageName = "com.eg.android.AlipayGphone";
		alipay.applicationInfo = new ApplicationInfo();
		alipay.applicationInfo.packageName = alipay.packageName;
		// Installed but disabled, which the activity must tell apart from absent.
		alipay.applicationInfo.enabled = false;
		shadowOf(activity.getPackageManager()).installPackage(alipay);
		pay.performClick();
		assertEquals("您的支付宝客户端已被禁用。", ShadowToast.getTextOfLatestToast());
		assertTrue(about.isShowing());
		// In the disabled case the dialog stays open and nothing is started.
		assertNull(shadowOf(activity).getNextStartedActivity());

		alipay.applicationInfo.enabled = true;
		shadowOf(activity.getPackageManager()).installPackage(alipay);
		pay.performClick();
		Intent view = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals("alipayqr", view.getData().getScheme());
		// Once the package is enabled, the button opens an "alipayqr" Uri with ACTION_VIEW and
		// dismisses the dialog.
		assertTrue(!about.isShowing());
	}
}
