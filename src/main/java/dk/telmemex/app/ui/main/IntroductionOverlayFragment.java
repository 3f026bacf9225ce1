package dk.telmemex.app.ui.main;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import dk.telmemex.app.App;
import dk.telmemex.app.R;
import dk.telmemex.app.ui.BaseFragment;
import dk.telmemex.app.util.ViewUtils;

/**
 * Full-screen overlay that mirrors the positions of three anchor views. setAnchors must run before
 * the view is created; otherwise the close button and positioning are not wired.
 */
public class IntroductionOverlayFragment extends BaseFragment {

    View trashAnchor;
    View favoriteAnchor;
    View likeAnchor;

    public static IntroductionOverlayFragment newInstance() {
        return new IntroductionOverlayFragment();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View result = inflater.inflate(R.layout.introduction_overlay_fragment, container, false);
        // Swallows every touch so the content underneath cannot be used while the overlay is up.
        result.setOnTouchListener(ConsumeTouchListener.getInstance());
        // The view needs focus for its key listener to receive the back key.
        result.setFocusable(true);
        result.setFocusableInTouchMode(true);
        result.requestFocus();
        result.setOnKeyListener(BackKeyListener.create(this));

        if (trashAnchor != null
                && favoriteAnchor != null
                && likeAnchor != null) {
            result.findViewById(R.id.close_overlay_image_view).setOnClickListener(CloseClickListener.create(this));
            ViewUtils.onGlobalLayoutOnce(
                    result,
                    PositionLayoutListener.create(
                            this,
                            result.findViewById(R.id.trash),
                            result.findViewById(R.id.favorite),
                            result.findViewById(R.id.like),
                            result.findViewById(R.id.trash_background),
                            result.findViewById(R.id.favorite_background),
                            result.findViewById(R.id.like_background)));
        }
        return result;
    }

    public void setAnchors(View trashAnchor, View favoriteAnchor, View likeAnchor) {
        this.trashAnchor = trashAnchor;
        this.favoriteAnchor = favoriteAnchor;
        this.likeAnchor = likeAnchor;
    }

    /**
     * Records that the introduction was shown, so closing by back key or by the close button both
     * count.
     */
    final void dismiss() {
        App.getPreferences().setOverlayShown(true);
        ((MainActivity) getActivity()).popFragment(true);
    }

}
