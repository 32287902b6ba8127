/*
 * Groups pairs of a NavigationPanelButton and a View into tabs, showing one view at a time. add
 * shows the first pair and hides later ones. Every button shares one click listener, which checks
 * the clicked button and shows its view, unchecks and hides the others, and reports the new index
 * to an optional listener. Restoring or setting a tab works by simulating a click, so every change
 * of selection takes the same path.
 */
package cz.valvatec.view;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import cz.valvatec.R;

import java.util.ArrayList;
import java.util.List;

public class TabPanel {
	private List<TabPanelEntry> entries = new ArrayList<TabPanelEntry>();
	private final Animation animationFadeOut;
	private final Animation animationFadeIn;
	private TabClickListener listener = new TabClickListener();
	private int selectedTab = -1;
	private TabOnSelectedListener onSelectedListener;

	public TabPanel(Context context) {
		animationFadeOut = AnimationUtils.loadAnimation(context, R.anim.fadeout);
		animationFadeIn = AnimationUtils.loadAnimation(context, R.anim.fadein);
	}

	/**
	 * Either animation may be null, in which case the click listener skips it.
	 */
	public TabPanel(Context context, Animation animationIn, Animation animationOut) {
		animationFadeOut = animationOut;
		animationFadeIn = animationIn;
	}

	/**
	 * The first pair added becomes tab 0. Its selection callback fires only if a listener is
	 * already set, so the listener must be set before the first add to hear it.
	 */
	public void add(NavigationPanelButton button, View view) {
		if (entries.size() == 0) {
			selectedTab = 0;
			view.setVisibility(View.VISIBLE);
			button.setChecked(true);
			if (onSelectedListener != null) 
				onSelectedListener.onTabSelected(selectedTab);
		} else {
			view.setVisibility(View.GONE);
			button.setChecked(false);
		}
		entries.add(new TabPanelEntry(button, view));
		// Replaces any click listener already set on the button.
		button.setOnClickListener(listener);
	}

	/**
	 * performClick goes through TabClickListener, which updates views and notifies. If that tab's
	 * button is already checked, the listener returns at once and no callback fires. selectedTab
	 * is set beforehand, so it holds the requested index even then. An index outside the entries
	 * throws IndexOutOfBoundsException.
	 */
	public void setSelectedTab(int tab) {
		selectedTab = tab;
		entries.get(selectedTab).getButton().performClick();
	}

	public int getSelectedTab() {
		return selectedTab;
	}

	/**
	 * Before any tab is added, selectedTab is -1, so this and getSelectedView throw.
	 */
	public NavigationPanelButton getSelectedButton() {
		return entries.get(getSelectedTab()).getButton();
	}

	public View getSelectedView() {
		return entries.get(getSelectedTab()).getView();
	}

	public void onRestoreInstanceState(Bundle savedInstanceState) {
		// A bundle without the key yields 0 from getInt, which selects the first tab.
		setSelectedTab(savedInstanceState.getInt("SELECTED_TAB"));
	}

	public void onSaveInstanceState(Bundle outState) {
		outState.putInt("SELECTED_TAB", getSelectedTab());
	}

	class TabPanelEntry {
		private final NavigationPanelButton button;
		private final View view;

		public TabPanelEntry(NavigationPanelButton button, View view) {
			this.button = button;
			this.view = view;
		}

		public NavigationPanelButton getButton() {
			return button;
		}

		public View getView() {
			return view;
		}
	}

	private class TabClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			NavigationPanelButton navButton = (NavigationPanelButton) v;
			// Clicking the tab that is already checked changes nothing and sends no callback.
			if (navButton.isChecked())
				return;

			for (int i = 0; i < entries.size(); i++) {
				TabPanelEntry entry = entries.get(i);
				if (entry.getButton() == v) {
					selectedTab = i;
					entry.getButton().setChecked(true);
					entry.getView().setVisibility(View.VISIBLE);
					if (animationFadeIn != null)
						entry.getView().startAnimation(animationFadeIn);
				} else if (entry.getButton().isChecked()) {
					entry.getButton().setChecked(false);
					entry.getView().setVisibility(View.GONE);
					if (animationFadeOut != null)
						entry.getView().startAnimation(animationFadeOut);
				} else {
					entry.getButton().setChecked(false);
					entry.getView().setVisibility(View.GONE);
				}
			}
			if (onSelectedListener != null) 
				onSelectedListener.onTabSelected(selectedTab);
		}
	}
	
	public interface TabOnSelectedListener {
		void onTabSelected(int tabIndex);
	};

	public void setOnSelectedListener(TabOnSelectedListener onSelectedListener) {
		this.onSelectedListener = onSelectedListener;
	}

}
