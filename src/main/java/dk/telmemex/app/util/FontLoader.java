package dk.telmemex.app.util;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.widget.TextView;

import java.util.HashMap;
import java.util.Map;

/**
 * Loads the app's fonts from the assets (e.g. "fonts/Gotham-Book.otf") and keeps each one, so a
 * font file is read only once per process.
 */
public final class FontLoader {

    /**
     * Names the asset path of a font.
     */
    public interface FontNameProvider {
        String getFontName();
    }

    private static final Map<String, Typeface> typefaces = new HashMap<>();

    private FontLoader() {
    }

    /**
     * The typeface of the font asset at the given path.
     */
    @NonNull
    public static Typeface loadTypeface(@NonNull Context context, @NonNull String fontPath) {
        synchronized (typefaces) {
            Typeface typeface = typefaces.get(fontPath);
            if (typeface == null) {
                typeface = Typeface.createFromAsset(context.getApplicationContext().getAssets(), fontPath);
                typefaces.put(fontPath, typeface);
            }
            return typeface;
        }
    }

    /**
     * Switches a view to another font, e.g. bold for unread rows.
     */
    public static void applyFont(@NonNull TextView view, @NonNull FontNameProvider font) {
        view.setTypeface(loadTypeface(view.getContext(), font.getFontName()));
    }

    /**
     * Sets the font on a view being created; a textStyle given in the XML (bold, italic) is
     * applied on top of it.
     */
    public static void applyFont(@NonNull Context context, @NonNull TextView view,
                                 @Nullable AttributeSet attrs, @NonNull FontNameProvider font) {
        applyStyledFont(context, view, attrs, font.getFontName());
    }

    public static void applyStyledFont(@NonNull Context context, @NonNull TextView view,
                                       @Nullable AttributeSet attrs, @NonNull String fontPath) {
        view.setTypeface(loadTypeface(context, fontPath), getTextStyle(context, attrs));
    }

    /**
     * Picks the font for the XML textStyle: the path pattern's %s is replaced by the suffix for
     * normal, bold, italic or bold italic, in that order (the order of the Typeface styles).
     */
    @NonNull
    public static Typeface loadStyledTypeface(@NonNull Context context, @Nullable AttributeSet attrs,
                                              @NonNull String pathPattern, @NonNull String normalSuffix,
                                              @NonNull String boldSuffix, @NonNull String italicSuffix,
                                              @NonNull String boldItalicSuffix) {
        String[] suffixes = {normalSuffix, boldSuffix, italicSuffix, boldItalicSuffix};
        return loadTypeface(context, String.format(pathPattern, suffixes[getTextStyle(context, attrs)]));
    }

    /**
     * The android:textStyle of the attributes (also when set through a style), Typeface.NORMAL
     * when there is none.
     */
    private static int getTextStyle(@NonNull Context context, @Nullable AttributeSet attrs) {
        if (attrs == null) {
            return Typeface.NORMAL;
        }
        TypedArray array = context.obtainStyledAttributes(attrs, new int[]{android.R.attr.textStyle});
        try {
            return array.getInt(0, Typeface.NORMAL) & Typeface.BOLD_ITALIC;
        } finally {
            array.recycle();
        }
    }
}
