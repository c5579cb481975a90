/*
 * Shows one promotion: banner, back button, an image loaded asynchronously with Universal Image
 * Loader, the title and HTML contents. create() stores the item in a field and in the arguments
 * Bundle; onCreateView reads it back from the arguments, so the screen can be rebuilt after the
 * system recreates the fragment from its arguments alone, without create().
 */
package com.tallador.fragments;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.tallador.activities.R;
import com.tallador.data.item.PromotionItem;
import com.tallador.data.utils.UniFont;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer;

public class PromotionContentFragment extends Fragment {

	private PromotionItem m_promotion;
	private DisplayImageOptions options;

	public static PromotionContentFragment create(final PromotionItem promotion) {
		final PromotionContentFragment frag = new PromotionContentFragment();
		frag.m_promotion = promotion;
		// Called in create and again in onCreateView, since a fragment recreated by the system
		// gets no call to create.
		frag.init();
		Bundle args = new Bundle();
		args.putSerializable("item", promotion);
		frag.setArguments(args);
		return frag;
	}

	private void init() {

		// Shows stub, empty and error drawables for loading, missing URL and failure, caches on
		// disk, decodes in RGB_565 at 2 bytes per pixel instead of 4, downsamples by an integer
		// factor and respects EXIF orientation.
		options = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.ic_stub)
				.showImageForEmptyUri(R.drawable.ic_empty).showImageOnFail(R.drawable.ic_error).cacheOnDisk(true)
				.bitmapConfig(Bitmap.Config.RGB_565).imageScaleType(ImageScaleType.IN_SAMPLE_INT)
				.considerExifParams(true).displayer(new SimpleBitmapDisplayer()).build();
	}

	@Override
	public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
		// PromotionItem must be Serializable to be stored with putSerializable in create.
		m_promotion = (PromotionItem) getArguments().getSerializable("item");
		init();

		final View rootView = inflater.inflate(R.layout.promotion_content, container, false);

		// With no item, the bare layout is returned with no content or back handler.
		if (m_promotion != null) {

			if (UniFont.mona != null) {
				final TextView bannerTitle = (TextView) rootView.findViewById(R.id.banner_title);
				bannerTitle.setTypeface(UniFont.mona);
			}

			final ImageButton back = (ImageButton) rootView.findViewById(R.id.back_to_newslist);
			back.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(final View v) {
					getFragmentManager().popBackStack();
				}
			});

			final ImageView img = (ImageView) rootView.findViewById(R.id.detail_img);
			ImageLoader.getInstance().displayImage(m_promotion.getImgUrl(), img, options);
			
			final TextView title = (TextView) rootView.findViewById(R.id.detail_title);
			if (title != null)
				title.setText(m_promotion.getTitle());

			final TextView content = (TextView) rootView.findViewById(R.id.contents);
			if (content != null)
				content.setText(Html.fromHtml(m_promotion.getContents()));

			if (UniFont.mona != null) {
				title.setTypeface(UniFont.mona);

				content.setTypeface(UniFont.mona);
			}
		}

		return rootView;
	}
}
