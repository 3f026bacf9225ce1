/*
 * Groups the library's Android resource identifiers into nested classes by resource type. Each
 * field takes the int id of the same-named entry in R. Callers get ids from one place and pass
 * them to the platform APIs that load animations, colors, dimensions, drawables, views, layouts,
 * strings and styles. The fields hold resource ids, not the resource values themselves.
 */
package io.tpa.tpalib.resources;

import io.tpa.tpalib.R;

/**
 * Renaming or removing a resource removes its R field, so the matching line here must change with
 * it or the build fails. The simple name clashes with android.content.res.Resources, so code that
 * needs both must fully qualify one of them.
 */
public final class Resources {

    /**
     * Animation resource ids, for APIs that take an id rather than an Animation object, such as
     * AnimationUtils.loadAnimation or Activity.overridePendingTransition.
     */
    public static final class Animations {

        public static final int feedback_activity_animation = R.anim.feedback_activity_animation;

        public static final int feedback_activity_send_animation = R.anim.feedback_activity_send_animation;

        public static final int popup_hide = R.anim.popup_hide;

        public static final int popup_show = R.anim.popup_show;
    }

    /**
     * Color resource ids, not ARGB values: passing one straight to a setter such as
     * setBackgroundColor treats the id number itself as a color. Resolve it first with
     * Context.getColor or ContextCompat.getColor.
     */
    public static final class Colors {

        public static final int ui_background_color = R.color.ui_background_color;

        public static final int ui_borderless_btn = R.color.ui_borderless_btn;

        public static final int ui_draw_color_1 = R.color.ui_draw_color_1;

        public static final int ui_draw_color_2 = R.color.ui_draw_color_2;

        public static final int ui_draw_color_3 = R.color.ui_draw_color_3;

        public static final int ui_draw_color_4 = R.color.ui_draw_color_4;

        public static final int ui_lollipop_green = R.color.ui_lollipop_green;

        public static final int ui_white = R.color.ui_white;
    }

    /**
     * Dimension resource ids. Resources.getDimension or getDimensionPixelSize converts each to
     * pixels for the current screen density, so the same id yields different pixel counts on
     * different devices.
     */
    public static final class Dimens {

        public static final int ui_bottom_bar_height = R.dimen.ui_bottom_bar_height;

        public static final int ui_color_picker_button_size = R.dimen.ui_color_picker_button_size;

        public static final int ui_color_picker_margin_size = R.dimen.ui_color_picker_margin_size;

        public static final int ui_comment_text_size = R.dimen.ui_comment_text_size;

        public static final int ui_draw_circle_width = R.dimen.ui_draw_circle_width;

        public static final int ui_draw_paint_width = R.dimen.ui_draw_paint_width;

        public static final int ui_elevation = R.dimen.ui_elevation;

        public static final int ui_top_bar_height = R.dimen.ui_top_bar_height;
    }

    /**
     * Drawable resource ids, resolved with Context.getDrawable or ContextCompat.getDrawable, or
     * set directly with ImageView.setImageResource or View.setBackgroundResource.
     */
    public static final class Drawables {

        public static final int borderless_btn = R.drawable.borderless_btn;

        public static final int button_update = R.drawable.button_update;

        public static final int button_update_normal = R.drawable.button_update_normal;

        public static final int button_update_pressed = R.drawable.button_update_pressed;

        public static final int button_update_selected = R.drawable.button_update_selected;

        public static final int edittext_cursor = R.drawable.edittext_cursor;

        public static final int header_update_landscape = R.drawable.header_update_landscape;

        public static final int header_update_portrait = R.drawable.header_update_portrait;

        public static final int ic_arrow_back_white_24dp = R.drawable.ic_arrow_back_white_24dp;

        public static final int ic_border_color_white_24dp = R.drawable.ic_border_color_white_24dp;

        public static final int ic_border_mask = R.drawable.ic_border_mask;

        public static final int ic_comment_white_24dp = R.drawable.ic_comment_white_24dp;

        public static final int ic_delete_white_24dp = R.drawable.ic_delete_white_24dp;

        public static final int ic_done_white_24dp = R.drawable.ic_done_white_24dp;

        public static final int ic_send_white_24dp = R.drawable.ic_send_white_24dp;

        public static final int ic_undo_white_24dp = R.drawable.ic_undo_white_24dp;

        public static final int notification_icon = R.drawable.notification_icon;

        public static final int popup_background = R.drawable.popup_background;

        public static final int popup_background_left = R.drawable.popup_background_left;
    }

    /**
     * View ids for findViewById, which returns null when the id is absent from the view hierarchy
     * searched. Each id therefore only finds a view inside a layout that declares it.
     */
    public static final class Ids {

        public static final int feedback_button_back = R.id.feedback_button_back;

        public static final int feedback_button_bar = R.id.feedback_button_bar;

        public static final int feedback_button_cancel = R.id.feedback_button_cancel;

        public static final int feedback_button_clear = R.id.feedback_button_clear;

        public static final int feedback_button_color = R.id.feedback_button_color;

        public static final int feedback_button_comment = R.id.feedback_button_comment;

        public static final int feedback_button_delete = R.id.feedback_button_delete;

        public static final int feedback_button_ok = R.id.feedback_button_ok;

        public static final int feedback_button_send = R.id.feedback_button_send;

        public static final int feedback_button_undo = R.id.feedback_button_undo;

        public static final int feedback_comment_text = R.id.feedback_comment_text;

        public static final int feedback_top_bar = R.id.feedback_top_bar;

        public static final int header_view = R.id.header_view;

        public static final int icon_view = R.id.icon_view;

        public static final int name_label = R.id.name_label;

        public static final int release_label = R.id.release_label;

        public static final int screenshot_view = R.id.screenshot_view;

        public static final int update_button = R.id.update_button;

        public static final int version_label = R.id.version_label;

        public static final int web_view = R.id.web_view;
    }

    /**
     * Layout resource ids for LayoutInflater.inflate or Activity.setContentView. Each inflate call
     * builds a new set of view objects from the same id.
     */
    public static final class Layouts {

        public static final int color_picker = R.layout.color_picker;

        public static final int comment_popup = R.layout.comment_popup;

        public static final int feedback_activity = R.layout.feedback_activity;

        public static final int update_view = R.layout.update_view;

        public static final int web_view_list_item = R.layout.web_view_list_item;
    }

    /**
     * String resource ids, which Context.getString resolves to text for the device locale.
     * Concatenating one into a String gives the digits of the id, not the text.
     */
    public static final class Strings {

        public static final int crash_dialog_message = R.string.crash_dialog_message;

        public static final int crash_dialog_negative_button = R.string.crash_dialog_negative_button;

        public static final int crash_dialog_positive_button = R.string.crash_dialog_positive_button;

        public static final int crash_dialog_title = R.string.crash_dialog_title;

        public static final int download_failed_dialog_message = R.string.download_failed_dialog_message;

        public static final int download_failed_dialog_negative_button = R.string.download_failed_dialog_negative_button;

        public static final int download_failed_dialog_positive_button = R.string.download_failed_dialog_positive_button;

        public static final int download_failed_dialog_title = R.string.download_failed_dialog_title;

        public static final int feedback_back_description = R.string.feedback_back_description;

        public static final int feedback_comment_cancel = R.string.feedback_comment_cancel;

        public static final int feedback_comment_clear = R.string.feedback_comment_clear;

        public static final int feedback_comment_ok = R.string.feedback_comment_ok;

        public static final int feedback_comment_placeholder = R.string.feedback_comment_placeholder;

        public static final int feedback_comment_popup_title = R.string.feedback_comment_popup_title;

        public static final int feedback_delete_drawings_description = R.string.feedback_delete_drawings_description;

        public static final int feedback_pick_color_description = R.string.feedback_pick_color_description;

        public static final int feedback_screenshot = R.string.feedback_screenshot;

        public static final int feedback_send_description = R.string.feedback_send_description;

        public static final int feedback_sent_toast = R.string.feedback_sent_toast;

        public static final int feedback_title = R.string.feedback_title;

        public static final int feedback_undo_drawings_description = R.string.feedback_undo_drawings_description;

        public static final int feedback_write_comment_description = R.string.feedback_write_comment_description;

        public static final int update_available = R.string.update_available;

        public static final int update_available_ticker = R.string.update_available_ticker;

        public static final int update_dialog_message = R.string.update_dialog_message;

        public static final int update_dialog_negative_button = R.string.update_dialog_negative_button;

        public static final int update_dialog_neutral_button = R.string.update_dialog_neutral_button;

        public static final int update_dialog_positive_button = R.string.update_dialog_positive_button;

        public static final int update_dialog_title = R.string.update_dialog_title;
    }

    /**
     * Style resource id, for APIs that take a style id rather than a style object.
     */
    public static final class Styles {

        public static final int PopupAnimations = R.style.PopupAnimations;
    }
}
