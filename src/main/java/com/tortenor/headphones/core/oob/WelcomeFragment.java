/*
 * Shows the swipeable welcome pages of the first-launch flow, one per WelcomePage constant, with a
 * tab indicator and a skip button. The adapter builds each page from the constant's image, title
 * and body resources. A page-change listener relabels the skip button and updates the indicator's
 * accessibility text. Tapping the button on any page hands this fragment to the listener, which
 * moves to the analytics page.
 */
package com.tortenor.headphones.core.oob;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.content.ContextCompat;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.tortenor.headphones.R;
import com.tortenor.headphones.sharedutilities.ViewUtils;
import com.google.android.material.tabs.TabLayout;

@SuppressWarnings("CodeBlock2Expr")
public final class WelcomeFragment extends BaseOOBFragment {
	/**
	 * Number of welcome pages, used to spot the last page. It matches the adapter's count because
	 * both read WelcomePage.values().
	 */
	private int pageCount;
	private AppCompatButton skipButton;

	public static WelcomeFragment newInstance() {
		return new WelcomeFragment();
	}

	@Override
	public final View onCreateView(
					LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		final View layout = inflater.inflate(R.layout.fragment_welcome, container, false);
		skipButton = layout.findViewById(R.id.app_oob_skip_button);

		//noinspection Convert2MethodRef
		skipButton.setOnClickListener(v -> onSkipClicked(v));

		skipButton.setContentDescription(this.getString(R.string.CTA_001));
		ViewUtils.setTextViewFont(skipButton, "Helvetica");

		final ViewPager pager = layout.findViewById(R.id.app_oob_view_pager);
		final TabLayout tabLayout = layout.findViewById(R.id.app_oob_tab_layout);
		final WelcomePagerAdapter welcomePagerAdapter = new WelcomePagerAdapter(getContext());
		pageCount = WelcomePage.values().length;
		pager.setAdapter(welcomePagerAdapter);
		tabLayout.setupWithViewPager(pager);

		// The page listener only fires on later changes, so the first page's description is set
		// here with page number 1.
		tabLayout
				.getChildAt(0)
				.setContentDescription(
						this.getString(
								R.string.cd_core_oob_page_control_pager, 1));

		pager.addOnPageChangeListener(
				new ViewPager.OnPageChangeListener() {
					@Override
					public final void onPageSelected(int position) {
						// Positions are zero-based, while the spoken page number starts at 1.
						final int pageNumber = position + 1;

						tabLayout
								.getChildAt(0)
								.setContentDescription(
										WelcomeFragment.this.getString(
												R.string.cd_core_oob_page_control_pager,
												pageNumber));

						// Example: with four pages, position 3 gives page number 4, so the button
						// shows CTA_015 in colour c8. Swiping back to position 2 restores CTA_001
						// in c7. Text and content description are set together so screen readers
						// match the label.
						if (pageNumber == pageCount) {
							skipButton.setText(WelcomeFragment.this.getString(R.string.CTA_015));

							skipButton.setContentDescription(
									WelcomeFragment.this.getString(R.string.CTA_015));

							updateButtonTextColor(R.color.c8);
						} else {
							skipButton.setText(WelcomeFragment.this.getString(R.string.CTA_001));

							skipButton.setContentDescription(
									WelcomeFragment.this.getString(R.string.CTA_001));

							updateButtonTextColor(R.color.c7);
						}
					}

					@Override
					public final void onPageScrolled(int i, float v, int positionOffsetPixels) {}

					@Override
					public final void onPageScrollStateChanged(int state) {}
				});

		return layout;
	}

	private void onSkipClicked(View view) {
		listener.navigate(this);
	}

	/**
	 * Updates skip button colour to given color id
	 *
	 * @param colorId new colour to set
	 */
	private void updateButtonTextColor(final int colorId) {
		if (getContext() == null) {
			// No context to resolve the colour from
		} else {
			skipButton.setTextColor(ContextCompat.getColor(getContext(), colorId));
		}
	}

	/**
	 * Declaration order sets the page order and the position index used by the adapter.
	 */
	enum WelcomePage {
		WELCOME(R.drawable.oob_welcome, R.string.OOB_001_01, R.string.OOB_001_02),
		PERSONALIZE(R.drawable.oob_personalize, R.string.OOB_002_01, R.string.OOB_002_03),
		LEARN(R.drawable.oob_learn, R.string.OOB_003_01, R.string.OOB_003_02),
		UPDATE(R.drawable.oob_update, R.string.OOB_004_01, R.string.OOB_004_02);

		final int imageRes;
		final int titleRes;
		final int bodyRes;

		WelcomePage(
				int imageRes,
				int titleRes,
				int bodyRes) {
			this.imageRes = imageRes;
			this.titleRes = titleRes;
			this.bodyRes = bodyRes;
		}
	}

	static final class WelcomePagerAdapter extends PagerAdapter {
		private final LayoutInflater inflater;
		private final Context context;

		WelcomePagerAdapter(Context context) {
			this.context = context;
			inflater = LayoutInflater.from(context);
		}

		@Override
		public final int getCount() {
			return WelcomePage.values().length;
		}

		@Override
		public final boolean isViewFromObject(View view, Object object) {
			// instantiateItem returns the page view itself as the key, so a view belongs to a key
			// only when it equals that key.
			return view.equals(object);
		}

		@Override
		public final Object instantiateItem(ViewGroup container, int position) {
			// Positions index directly into the enum values, so the pager must only ask for
			// positions below getCount().
			final WelcomePage welcomePage = WelcomePage.values()[position];

			final ViewGroup viewGroup =
					(ViewGroup) inflater.inflate(R.layout.item_app_oob_page, container, false);

			final AppCompatImageView imageView = viewGroup.findViewById(R.id.app_oob_pager_image);

			final String title = context.getString(welcomePage.titleRes);

			// The image description is built from the page title, so each image is announced with
			// its page's heading.
			imageView.setContentDescription(context.getString(R.string.cd_core_oob_image, title));

			final AppCompatTextView titleTextView =
					viewGroup.findViewById(R.id.app_oob_pager_title);

			final AppCompatTextView bodyTextView = viewGroup.findViewById(R.id.app_oob_pager_body);

			ViewUtils.setTextViewFont(titleTextView, "Helvetica-Light");
			ViewUtils.setTextViewFont(bodyTextView, "Helvetica");

			imageView.setImageResource(welcomePage.imageRes);
			titleTextView.setText(welcomePage.titleRes);
			bodyTextView.setText(welcomePage.bodyRes);

			// The adapter adds the page to the container itself, as PagerAdapter requires, and
			// destroyItem removes that same view.
			container.addView(viewGroup);

			return viewGroup;
		}

		@Override
		public final void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}
	}
}
