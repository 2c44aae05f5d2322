/*
 * Reads the metadata of the file named by the "path" extra and lists it in the text view, one line
 * per tag as directory name, tag name and description joined by "  >>  ", followed by that
 * directory's errors prefixed "ERROR:".
 */
package com.sytaria.imginfo;

import android.os.Bundle;
import android.widget.TextView;

import com.drew.imaging.ImageMetadataReader;
import com.drew.metadata.Directory;
import com.drew.metadata.Metadata;
import com.drew.metadata.Tag;

import java.io.File;

/**
 * Shows every tag of every directory of the file under the "path" extra, and each directory's
 * errors.
 */
public class AllInfoActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_all_info);

		TextView tv_info = (TextView) findViewById(R.id.tv_info);
		StringBuilder info = new StringBuilder();
		try {
			Metadata metadata = ImageMetadataReader.readMetadata(new File(getIntent().getStringExtra("path")));
			for (Directory directory : metadata.getDirectories()) {
				for (Tag tag : directory.getTags()) {
					info.append(directory.getName() + "  >>  " + tag.getTagName() + "  >>  " + tag.getDescription() + "\n");
				}
				for (String error : directory.getErrors()) {
					info.append("ERROR:" + error + "\n");
				}
			}
		} catch (Exception e) {
			// Any failure, such as an unreadable file or a missing extra (new File(null) throws),
			// is only logged. Whatever lines were built before it still reach the screen.
			e.printStackTrace();
		}
		tv_info.setText(info);
	}
}
