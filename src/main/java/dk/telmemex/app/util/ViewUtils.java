/*
 * Helpers for Android views: one-shot layout callbacks, clipping and clickability changes over
 * view trees, positioning a view inside a FrameLayout, moving the text cursor, scrolling the
 * nearest ScrollView ancestor and sizing from screen width. Several helpers walk the hierarchy, up
 * through parents or down through children. Positioning works by rewriting FrameLayout margins
 * from the views' current sizes, so it needs those views to have been laid out.
 */
package dk.telmemex.app.util;

import android.content.Context;
import android.graphics.Point;
import android.support.annotation.NonNull;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.ViewTreeObserver;
import android.view.ViewTreeObserver.OnGlobalLayoutListener;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ScrollView;

public class ViewUtils {

    // Calls the listener on the next global layout only, then unregisters itself
    public static void onGlobalLayoutOnce(final View view, final OnGlobalLayoutListener listener) {
        // Calls the listener on the next global layout only, then unregisters itself.
        ViewTreeObserver vto = view.getViewTreeObserver();
        // If the observer is no longer alive nothing is registered and the listener is never
        // called.
        if (vto.isAlive()) {
            vto.addOnGlobalLayoutListener(new OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    listener.onGlobalLayout();

                    // The observer is fetched again here because the one captured at registration
                    // may no longer be alive.
                    removeGlobalLayoutListener(view, this);
                }
            });
        }
    }

    @SuppressWarnings("deprecation")
    private static void removeGlobalLayoutListener(View view, OnGlobalLayoutListener listener) {
        ViewTreeObserver vto = view.getViewTreeObserver();
        vto.removeOnGlobalLayoutListener(listener);
    }

    /**
     * Applies the value to every ViewGroup ancestor up to the root, not just the direct parent.
     */
    public static void setClipDisabledForParents(@NonNull View view, boolean clipEnabled) {
        while (view.getParent() != null && view.getParent() instanceof ViewGroup) {
            ViewGroup viewGroup = (ViewGroup) view.getParent();
            viewGroup.setClipChildren(clipEnabled);
            viewGroup.setClipToPadding(clipEnabled);

            view = viewGroup;
        }
    }

    /**
     * Changes only descendants, not the view passed in; each child also loses its click listener.
     */
    public static void setClickableRecursive(@NonNull View view, boolean clickable) {
        if (view instanceof ViewGroup) {
            final ViewGroup vg = (ViewGroup) view;
            final int childCount = vg.getChildCount();
            for (int i = 0; i < childCount; i++) {
                final View child = vg.getChildAt(i);
                child.setOnClickListener(null);
                child.setClickable(clickable);
                child.setFocusable(clickable);
                child.setFocusableInTouchMode(clickable);
                // Non-clickable children take the parent's drawable state, so they show as pressed
                // when the parent is pressed.
                child.setDuplicateParentStateEnabled(!clickable);
                setClickableRecursive(child, clickable);
            }
        }
    }


    /**
     * getLeft and getTop are relative to the target's parent, so source and target should share
     * the same parent coordinates.
     */
    public static void centerOn(View source, View target) {
        float targetLeft = target.getLeft();
        float targetTop = target.getTop();
        float targetCenterX = targetLeft + target.getWidth() / 2f;
        float targetCenterY = targetTop + target.getHeight() / 2f;

        centerAt(source, targetCenterX, targetCenterY);
    }

    public static void centerAt(View source, float centerX, float centerY) {
        int sourceWidth = source.getWidth();
        int sourceHeight = source.getHeight();

        // sourceWidth / 2 is integer division, for example centerX 100 and width 51 gives left 75.
        int newLeft = (int) (centerX - sourceWidth / 2);
        int newTop = (int) (centerY - sourceHeight / 2);
        int newRight = newLeft + sourceWidth;
        int newBottom = newTop + sourceHeight;

        // The cast requires source to sit in a FrameLayout.
        FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) source.getLayoutParams();

        lp.gravity = Gravity.TOP | Gravity.LEFT; // Explicitly top/left so that the margins position the view
        lp.leftMargin = newLeft;
        lp.topMargin = newTop;
        // The size is fixed to the current measured size, so the view keeps that size after the
        // layout change.
        lp.width = sourceWidth;
        lp.height = sourceHeight;

        source.setLayoutParams(lp);
    }


    public static void setTextAndMoveCursorToEnd(EditText textBox, String text) {
        textBox.setText(text);
        // Selection at the text length puts the cursor after the last character.
        textBox.setSelection(textBox.getText().length());
    }

    /**
     * Only the nearest ScrollView ancestor is scrolled; walking stops at the first parent that is
     * not a ViewGroup.
     */
    public static void scrollParentToBottom(View child) {
        ViewParent parent = child.getParent();
        while (parent instanceof ViewGroup) {
            if (parent instanceof ScrollView) {
                final ScrollView scrolledParent = (ScrollView)parent;

                // Posting defers the scroll until after pending layout, so the new content height
                // is used. By then the content may have been replaced and gone, as when a step ends.
                scrolledParent.post(new Runnable() {
                    public void run() {
                        if (scrolledParent.getChildCount() > 0) {
                            // The bottom of the single content child is the lowest scroll
                            // position.
                            scrolledParent.smoothScrollTo(0, scrolledParent.getChildAt(0).getBottom());
                        }
                    }
                });

                break;
            }

            parent = parent.getParent();
        }
    }

    public static int getScreenWidthPercent(@NonNull Context context, float percent) {
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        // percent is out of 100, for example width 1080 px and 50 gives 540.
        return (int) (size.x * (percent / 100f));
    }

}
