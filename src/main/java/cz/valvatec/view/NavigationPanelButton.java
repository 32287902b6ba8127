/*
 * A LinearLayout that inflates a layout holding an image and a label. It fills them from XML
 * attributes: text, top drawable, text colour and line count. It keeps a checked flag that is
 * mirrored into the selected state of itself and both children, so selector drawables and colours
 * can style it. TabPanel drives it through setChecked and click listeners.
 */
package cz.valvatec.view;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cz.valvatec.R;

/**
 * Custom navigation button
 * 
 */
public class NavigationPanelButton extends LinearLayout {
	private ImageView imageView;
	private TextView textView;
	private boolean checked;

	/**
	 * This constructor does not inflate the layout, so imageView and textView stay null.
	 * setChecked and toggle therefore need an instance made with the AttributeSet constructor.
	 */
	public NavigationPanelButton(Context context) {
		super(context);
	}

	public NavigationPanelButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(attrs);
	}

	private void init(AttributeSet attrs) {
		LayoutInflater inflater = LayoutInflater.from(getContext());
		// The layout is attached to this view, so findViewById below can find its children.
		inflater.inflate(R.layout.navigation_button, this, true);

		TypedArray a = getContext().obtainStyledAttributes(attrs,
				R.styleable.NavigationButton, 0, 0);

		String label = a.getString(R.styleable.NavigationButton_android_text);
		Drawable icon = a.getDrawable(R.styleable.NavigationButton_android_drawableTop);
		ColorStateList textColor = a.getColorStateList(R.styleable.NavigationButton_android_textColor);
		// When android:lines is absent, the label shows one line.
		int textLines = a.getInt(R.styleable.NavigationButton_android_lines, 1);

		textView = (TextView) findViewById(R.id.label);
		textView.setText(label);
		textView.setTextColor(textColor);
		textView.setLines(textLines);

		imageView = (ImageView) findViewById(R.id.image);
		imageView.setImageDrawable(icon);

		// Returns the TypedArray to the shared pool; it must not be read after this point.
		a.recycle();
	}

	/**
	 * The framework neither saves nor restores this view's own state, so the checked state has to
	 * be reapplied by its owner, such as TabPanel through its saved tab index.
	 */
	@Override
	public boolean isSaveEnabled() {
		return false;
	}

	/**
	 * Setting selected on this view and on both children lets state-list resources react to the
	 * checked state.
	 */
	public void setChecked(boolean checked) {
		this.checked = checked;
		imageView.setSelected(checked);
		textView.setSelected(checked);
		setSelected(checked);
	}

	public boolean isChecked() {
		return checked;
	}

	public void toggle() {
		setChecked(!checked);
	}
}
