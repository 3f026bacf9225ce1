/*
 * Puts a toolbar layout inside BaseActivity's content area. BaseActivity.onCreate calls
 * inflateContent, which inflates the toolbar layout, makes it the snackbar anchor, swaps in its
 * own busy overlay, and hands one of two content containers to the subclass's
 * inflateToolbarContent. Because this runs inside super.onCreate, subclasses must set
 * showSecondaryContainer before calling it. The title comes from getToolbarTitle in each onStart.
 */
package dk.telmemex.app.ui;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import dk.telmemex.app.R;

/**
 * Base Activity with a toolbar showing a title above a primary or a secondary content container.
 */
public abstract class ToolbarActivity extends BaseActivity {
	private Toolbar toolbar;
	private TextView titleView;

	protected boolean showSecondaryContainer = false;

	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void inflateContent(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Inflating with a parent attaches the layout and returns the parent, so root is
		// container itself.
		ViewGroup root = (ViewGroup) inflater.inflate(R.layout.toolbar_activity, container);
		// Snackbars from showInfo and showError are then anchored to this layout.
		setContentContainer(root);
		toolbar = findViewById(R.id.toolbar_activity_toolbar);
		// Cleared so only the custom title view shows text.
		toolbar.setTitle("");

		titleView = toolbar.findViewById(R.id.toolbar_title_textview);
		setSupportActionBar(toolbar);

		// showBusy and hideBusy now animate this overlay instead of the one in BaseActivity's
		// layout.
		busyOverlay = root.findViewById(R.id.toolbar_activity_busy_overlay);

		ViewGroup contentContainer = root.findViewById(R.id.toolbar_activity_content_container);
		ViewGroup secondaryContentContainer = root.findViewById(R.id.toolbar_activity_content_container2);
		// The container not used is GONE, so it takes no space.
		if (!showSecondaryContainer) {
			contentContainer.setVisibility(View.VISIBLE);
			secondaryContentContainer.setVisibility(View.GONE);

			inflateToolbarContent(inflater, contentContainer, savedInstanceState);
		} else {
			contentContainer.setVisibility(View.GONE);
			secondaryContentContainer.setVisibility(View.VISIBLE);

			inflateToolbarContent(inflater, secondaryContentContainer, savedInstanceState);
		}

	}

	protected abstract void inflateToolbarContent(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState);

	public abstract String getToolbarTitle();

	@Override
	protected void onStart() {
		super.onStart();

		// onStart runs each time the Activity becomes visible, so the title is refreshed on every
		// return.
		setToolbarTitle(getToolbarTitle());
	}

	public void setToolbarTitle(String textTitle) {
		if (!showSecondaryContainer) {
			titleView.setText(textTitle);
		} else {
			titleView.setText(textTitle);
		}
	}
}
