/*
 * Feeds a grid with square image cells, loading each PhotoInfo's image URL through Glide into
 * either a reused SquareImageView or a new one.
 */
package com.torvibex.home.gallery;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.torvibex.R;

import java.util.List;

/**
 * Grid adapter of the photo wall: one square cell per PhotoInfo, showing its image. It keeps the
 * list given to setData, so a change to that list shows after notifyDataSetChanged.
 */
public class MyPhotoWallAdapter extends BaseAdapter {

	private Context mContext;
	private List<PhotoInfo> mData;

	public MyPhotoWallAdapter(Context context) {
		mContext = context;
	}

	public void setData(List<PhotoInfo> data) {
		mData = data;
	}

	@Override
	public int getCount() {
		// A null list, as before setData is called, shows an empty grid, so getItem is not called
		// then.
		return mData == null ? 0 : mData.size();
	}

	@Override
	public PhotoInfo getItem(int position) {
		return mData.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position serves as the id, so ids shift when the list changes.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A recycled cell comes from this method, so it is one of the ImageViews made below.
		ImageView imageView = (ImageView) convertView;
		if (imageView == null) {
			imageView = new SquareImageView(mContext);
			imageView.setLayoutParams(new AbsListView.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
			imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
		}
		// Loading into a recycled view replaces that view's earlier request, so fast scrolling
		// does not leave a stale image. The placeholder colour fills the cell until the image
		// arrives, and the image appears with no fade.
		Glide.with(mContext)
				.load(getItem(position).getImageUrl())
				.dontAnimate()
				.placeholder(new ColorDrawable(mContext.getResources().getColor(R.color.vw_placeholder)))
				.into(imageView);
		return imageView;
	}

	/** A cell as high as the grid column is wide. */
	private static class SquareImageView extends ImageView {

		SquareImageView(Context context) {
			super(context);
		}

		@Override
		protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
			// Measuring with the width spec in both places makes the measured height come out
			// equal to the width.
			super.onMeasure(widthMeasureSpec, widthMeasureSpec);
		}
	}
}
