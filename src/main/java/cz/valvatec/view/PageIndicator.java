/*
 * Fills a container with one inflated circle image per page and marks the current page by swapping
 * drawables on the old and new circles. The selected index stays -1 until setSelected is called.
 */
package cz.valvatec.view;

import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.ImageView;

import cz.valvatec.R;

import java.util.ArrayList;
import java.util.List;

public class PageIndicator {
	private List<ImageView> pageIndicators = new ArrayList<ImageView>();
	private int selected = -1;
	private ViewGroup pagerIndicator;

	public PageIndicator(ViewGroup pagerIndicator, int pagesCount,
			LayoutInflater mInflater) {
		this.pagerIndicator = pagerIndicator;
		pageIndicators.clear();
		// Clears children left in the container so that reusing it does not stack extra circles.
		pagerIndicator.removeAllViews();
		for (int i = 0; i < pagesCount; i++) {
			ImageView v = createPageIndicator(false, mInflater);
			pageIndicators.add(v);
			pagerIndicator.addView(v);
		}
	}

	private ImageView createPageIndicator(boolean active, LayoutInflater mInflater) {
		// Passing the parent with attachToRoot set to false gives the view layout params from the
		// container without adding it; the constructor adds it itself.
		ImageView v = (ImageView) mInflater.inflate(
				R.layout.point_detail_page_indicator_circle, pagerIndicator,
				false);
		if (active) {
			v.setImageResource(R.drawable.page_indicator_active_circle);
		}
		return v;
	}

	/**
	 * Out-of-range positions are still stored but mark nothing. For example, setSelected(5) with 3
	 * pages deactivates the old circle and leaves none active.
	 */
	public void setSelected(int position) {
		if (selected >= 0 && selected < pageIndicators.size())
			pageIndicators.get(selected).setImageResource(
					R.drawable.page_indicator_inactive_circle);
		if (position >= 0 && position < pageIndicators.size())
			pageIndicators.get(position).setImageResource(
					R.drawable.page_indicator_active_circle);
		selected = position;
	}

	public int getSelected() {
		return selected;
	}

}
