/*
 * Queries the media store once, in onCreate, for the file paths of external images, newest first,
 * and shows them as downsampled thumbnails in a grid. A tap returns the chosen path under
 * EXTRA_IMAGE_PATH with RESULT_OK and finishes. The adapter and the click listener both read the
 * same path list by grid position.
 */
package com.ralnonor.smartliving.activity;

import android.content.Intent;
import android.database.Cursor;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.ImageView;

import com.ralnonor.smartliving.R;
import com.ralnonor.smartliving.utility.ImagePickerConstants;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows the images of the device's gallery and returns the path of the one the user picks.
 */
public class ImagePickerActivity extends ParentActivity {

	private final List<String> mImagePaths = new ArrayList<String>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_image_picker);

		// Only the DATA column is requested, so getString(0) below reads each image's file path.
		Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
				new String[] { MediaStore.Images.Media.DATA }, null, null,
				MediaStore.Images.Media.DATE_ADDED + " DESC");
		// A null cursor leaves the list empty and the grid blank rather than failing.
		if (cursor != null) {
			while (cursor.moveToNext())
				mImagePaths.add(cursor.getString(0));
			cursor.close();
		}

		GridView grid = (GridView) findViewById(R.id.activity_image_picker_gv);
		grid.setAdapter(new ArrayAdapter<String>(this, 0, mImagePaths) {
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				ImageView imageView = convertView == null ? new ImageView(getContext()) : (ImageView) convertView;
				// Each cell fills the column width and is 240 pixels tall; CENTER_CROP fills it
				// without distorting the picture.
				imageView.setLayoutParams(new GridView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 240));
				imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
				BitmapFactory.Options options = new BitmapFactory.Options();
				// Decodes at one eighth of the width and height, so a 4000x3000 photo becomes a
				// 500x375 bitmap; the file is decoded again each time a cell is bound.
				options.inSampleSize = 8;
				imageView.setImageBitmap(BitmapFactory.decodeFile(getItem(position), options));
				return imageView;
			}
		});
		grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent result = new Intent();
				result.putExtra(ImagePickerConstants.EXTRA_IMAGE_PATH, mImagePaths.get(position));
				setResult(RESULT_OK, result);
				finish();
			}
		});
	}
}
