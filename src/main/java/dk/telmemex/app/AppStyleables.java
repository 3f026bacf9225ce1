/*
 * Exposes the R.styleable attribute arrays of the app's custom views through the nested
 * StyleableAttrs holder, one public field per view.
 */
package dk.telmemex.app;

/**
 * The attribute arrays of the app's custom views, as declared with declare-styleable in
 * res/values/attrs.xml. The views read the values by position in these arrays.
 */
public final class AppStyleables
{
    /**
     * Private constructors keep both classes from being instantiated.
     */
    private AppStyleables()
    {
    }

    /**
     * Each field refers to the same array object as R.styleable, so attribute positions in it
     * follow that generated array.
     */
    public static final class StyleableAttrs
    {
        public static final int[] BrowserTab = R.styleable.BrowserTab;
        public static final int[] BrowserTabBar = R.styleable.BrowserTabBar;
        public static final int[] CenteredRadioButton = R.styleable.CenteredRadioButton;
        public static final int[] ChatTextInputView = R.styleable.ChatTextInputView;
        public static final int[] FixedAspectRatioFrameLayout = R.styleable.FixedAspectRatioFrameLayout;
        public static final int[] HintsViewFlipper = R.styleable.HintsViewFlipper;
        public static final int[] HintsViewPager = R.styleable.HintsViewPager;
        public static final int[] TintedImageView = R.styleable.TintedImageView;

        private StyleableAttrs()
        {
        }
    }
}
