/*
 * Binds game rows for the list: the base SimpleAdapter fills the row views, then getView
 * overwrites the title with a 1-based index, sets the size, shows the thumbnail from the cache
 * directory or loads it asynchronously, and picks the download icon by whether the ROM file is
 * already in storage.
 */
package com.mimelin.gba;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.my.util.StringUtil;
import com.mimelin.lib.AsyncImageLoader;
import com.mimelin.lib.Global;

import java.io.File;
import java.util.List;
import java.util.Map;

public class ListAdapter extends SimpleAdapter {
	public Context _context;
	/**
	 * Same list object the caller passes in, so rows the caller appends are reachable here by
	 * position.
	 */
	private List<? extends Map<String, ?>> _dataSource;

	public ListAdapter(Context context, List<? extends Map<String, ?>> data,
			int resource, String[] from, int[] to) {
		super(context, data, resource, from, to);

		this._context = context;
		this._dataSource = data;

	}

	public View getView(final int position, View convertView, ViewGroup parent) {
		final View view = super.getView(position, convertView, parent);

		String title = (String) _dataSource.get(position).get("title");
		String size = (String) _dataSource.get(position).get("size");

		String thumbnailUrl = (String) _dataSource.get(position).get(
				"thumbnail");
		TextView tv_title = (TextView) view.findViewById(R.id.tv_title);
		// Position 0 with title "Abc" shows "1.Abc".
		tv_title.setText(Integer.toString(position + 1) + "." + title);

		Log.i("get view", Integer.toString(position + 1));

		TextView tv_size = (TextView) view.findViewById(R.id.tv_size);
		tv_size.setText(size);

		final ImageView img_thumbnail = (ImageView) view
				.findViewById(R.id.img_thumbnail);

		setViewImage(img_thumbnail, thumbnailUrl, title, position + 1);

		String fileName = (String) _dataSource.get(position).get("name");

		// A missing or empty name falls back to the title plus ".zip".
		if (fileName == null || fileName.equalsIgnoreCase("")) {
			fileName = (String) _dataSource.get(position).get("title") + ".zip";
		}

		final ImageView img_download = (ImageView) view
				.findViewById(R.id.img_download);

		// Checks both the plain and URL-encoded names, the same two forms ListActivity.getRomFile
		// looks for; one icon marks a present file, the other an absent one.
		File file = new File(Global.GetStorageDir(_context), fileName);
		File file2 = new File(Global.GetStorageDir(_context), StringUtil
				.UrlEncode(fileName));

		if (file.exists() || file2.exists()) {

			img_download.setImageDrawable(_context.getResources().getDrawable(
					R.drawable.download));

		} else {

			img_download.setImageDrawable(_context.getResources().getDrawable(
					R.drawable.tab_icon6));
		}

		return view;
	}

	public void setViewImage(final ImageView v, String url, String title,
			int position) {
		String cacheImageFileName = StringUtil.GetFileName(url);
		// A recycled row's view takes only the thumbnail of the row it now shows.
		v.setTag(StringUtil.UrlEncode(url));

		// The cache file is named by the URL-encoded last segment of the thumbnail URL; when it
		// exists it is shown at once with no load.
		File imageFile = new File(_context.getCacheDir(), StringUtil
				.UrlEncode(cacheImageFileName));

		if (imageFile.exists()) {

			v.setImageURI(Uri.fromFile(imageFile));

		} else {
			v.setImageDrawable(_context.getResources().getDrawable(
					R.drawable.icon_app));

			AsyncImageLoader asyncImageLoader = new AsyncImageLoader(_context);

			// Encoded the same way as the tag, so the callback's comparison can match.
			url = StringUtil.UrlEncode(url);

			asyncImageLoader.loadDrawable(url,
					new AsyncImageLoader.ImageCallback() {
						public void imageLoaded(Drawable imageDrawable,
								String imageUrl) {
							// Results for a view now tagged with another URL, null images and
							// zero-width images are dropped, leaving the placeholder in place.
							if (imageUrl.equals(v.getTag()) && imageDrawable != null
									&& imageDrawable.getIntrinsicWidth() > 0) {
								v.setImageDrawable(imageDrawable);
							}
						}
					});
		}
	}

}
