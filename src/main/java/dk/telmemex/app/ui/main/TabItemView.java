package dk.telmemex.app.ui.main;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.support.annotation.ColorRes;
import android.support.annotation.DrawableRes;
import android.support.annotation.Nullable;
import android.support.v7.content.res.AppCompatResources;
import android.view.View;
import android.widget.FrameLayout;

import dk.telmemex.app.R;
import dk.telmemex.app.ui.widget.TintedImageView;
import dk.telmemex.app.animation.ViewAnimator;

/**
 * Tab strip item made of a tinted icon and an indicator dot that is shown or hidden with an
 * animation.
 */
public class TabItemView extends FrameLayout {
    private TintedImageView iconView;
    private View indicatorView;

    public TabItemView(Context context) {
        super(context);
        init(context);
    }

    protected void init(Context context) {
        inflate(context, R.layout.main_tab_view, this);
        iconView = (TintedImageView) findViewById(R.id.main_tab_view_icon_view);
        indicatorView = findViewById(R.id.main_tab_view_indicator_view);
    }

    public void setIcon(@DrawableRes int drawableResId) {
        setIcon(AppCompatResources.getDrawable(getContext(), drawableResId));
    }

    public void setIcon(@Nullable Drawable drawable) {
        iconView.setImageDrawable(drawable);
    }

    /**
     * The tint is a color state list, so the icon color can follow the tab's view state.
     */
    public void setIconTint(@ColorRes int colorResId) {
        ColorStateList colorStateList = AppCompatResources.getColorStateList(getContext(), colorResId);
        iconView.setColorFilter(colorStateList);
    }

    /**
     * Animates only on a real change: the dot bounces in when not yet visible and fades out to
     * INVISIBLE when visible. Repeated calls with the same value do nothing.
     */
    public void setIndicatorVisible(boolean visible) {
        if (visible) {
            if (indicatorView.getVisibility() != VISIBLE) {
                ViewAnimator.bounceIn(indicatorView);
            }
        } else {
            if (indicatorView.getVisibility() == VISIBLE) {
                ViewAnimator.fadeOut(indicatorView, INVISIBLE);
            }
        }
    }
}
