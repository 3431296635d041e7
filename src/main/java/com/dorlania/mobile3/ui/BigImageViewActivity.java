/*
 * Full-screen pager of zoomable images. start() packs a URI list and a start index into the
 * intent, and onCreate inflates one page per URI, each a SubsamplingScaleImageView with its own
 * loading spinner. The pages go to a ViewListPagerAdapter, and page changes update
 * currentPosition, which drives both the position counter and which URI the share button passes to
 * HomeworkFiles. uriList and viewList are filled in the same loop, so an index into one matches
 * the other.
 */
package com.dorlania.mobile3.ui;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.AppCompatImageButton;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.davemorrissey.labs.subscaleview.ImageSource;
import com.davemorrissey.labs.subscaleview.SubsamplingScaleImageView;
import com.dorlania.mobile3.R;
import com.dorlania.mobile3.homework.util.HomeworkFiles;
import com.dorlania.mobile3.util.ViewListPagerAdapter;

import java.util.ArrayList;
import java.util.List;

public class BigImageViewActivity extends android.support.v7.app.AppCompatActivity {
	/**
	 * The extra keys here must match the ones read back in onCreate; startPosition is zero-based.
	 */
	public static void start(Activity activity, ArrayList<Uri> uriList, int startPosition) {
		Intent intent = new Intent(activity, BigImageViewActivity.class);
		intent.putParcelableArrayListExtra("intent_key_uri_list", uriList);
		intent.putExtra("intent_key_start_position", startPosition);
		activity.startActivity(intent);
	}

	List<Uri> uriList = new ArrayList<>();
	List<View> viewList = new ArrayList<>();
	HomeworkFiles shareHelper = new HomeworkFiles(this);

	ViewListPagerAdapter adapter;
	ViewPager viewPager;
	AppCompatImageButton shareButton;
	TextView countView;
	int currentPosition;

	final void updateCountText() {
		// Shows a one-based position, e.g. currentPosition 0 with three pages reads 1/3.
		countView.setText(currentPosition + 1 + "/" + viewList.size());
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		final Window window = getWindow();
		// requestWindowFeature has to come before setContentView, since window features are fixed
		// once content is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.activity_scale_image);

		LayoutInflater inflater;
		RelativeLayout layout;
		Intent intent = getIntent();

		// Each page gets its own listener that closes over that page's image view and spinner, so
		// load events only toggle their own page.
		for (Uri uri : intent.<Uri>getParcelableArrayListExtra("intent_key_uri_list")) {
			uriList.add(uri);
			inflater = getLayoutInflater();
			layout = (RelativeLayout) inflater.inflate(R.layout.view_scale_image, null);
			final SubsamplingScaleImageView scaleImageView = (SubsamplingScaleImageView) layout.findViewById(R.id.scale_image_view);
			final ProgressBar loadingView = (ProgressBar) layout.findViewById(R.id.scale_image_view_loading);
			viewList.add(layout);
			scaleImageView.setImage(ImageSource.uri(uri));
			scaleImageView.setOnImageEventListener(new SubsamplingScaleImageView.OnImageEventListener() {
				@Override
				public final void onImageLoadError(Exception e) {
					e.printStackTrace();
					loadingView.setVisibility(View.GONE);
					Toast.makeText(BigImageViewActivity.this, R.string.big_image_load_failed, Toast.LENGTH_SHORT).show();
				}

				@Override
				public final void onImageLoaded() {
					loadingView.setVisibility(View.GONE);
					scaleImageView.setVisibility(View.VISIBLE);
				}

				@Override
				public final void onPreviewLoadError(Exception e) {
					e.printStackTrace();
				}

				@Override
				public final void onPreviewReleased() {
				}

				@Override
				public final void onReady() {
					// The spinner shows and the image hides until onImageLoaded swaps them back.
					// On a load error the spinner is hidden and a toast shown, leaving the image
					// hidden.
					loadingView.setVisibility(View.VISIBLE);
					scaleImageView.setVisibility(View.GONE);
				}

				@Override
				public final void onTileLoadError(Exception e) {
					e.printStackTrace();
				}
			});
		}

		// Defaults to the first page when no start index was passed.
		currentPosition = intent.getIntExtra("intent_key_start_position", 0);
		countView = (TextView) findViewById(R.id.scale_image_count);
		viewPager = (ViewPager) findViewById(R.id.scale_image_view_pager);
		shareButton = (AppCompatImageButton) findViewById(R.id.scale_image_button_share);

		updateCountText();
		viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public final void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			}

			@Override
			public final void onPageScrollStateChanged(int state) {
			}

			@Override
			public final void onPageSelected(int position) {
				currentPosition = position;
				updateCountText();
			}
		});
		adapter = new ViewListPagerAdapter(viewList);
		viewPager.setAdapter(adapter);
		// Applied after setAdapter, since the pager needs its pages before it can jump to the
		// start index.
		viewPager.setCurrentItem(currentPosition);
		shareButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public final void onClick(View v) {
				// Shares the URI of the page currently shown, as tracked by onPageSelected.
				shareHelper.shareImage(uriList.get(currentPosition));
			}
		});
	}
}
