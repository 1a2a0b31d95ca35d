/*
 * Exposes drawable resource ids from the app's generated R class under a class in the shared
 * package. Each field holds the same int id as the R.drawable entry of the same name. The set
 * covers sign-in button variants, notification backgrounds and two app icons.
 */
package by.evrivik.wearfm.shared;

import by.evrivik.wearfm.R;

public final class DrawableRes {
    /**
     * The values are compile-time resource ids. A drawable that is renamed or removed breaks the
     * build at its line here, so this list has to change together with the resource set.
     */
    public static final int common_full_open_on_phone = R.drawable.common_full_open_on_phone;
    public static final int common_google_signin_btn_icon_dark = R.drawable.common_google_signin_btn_icon_dark;
    public static final int common_google_signin_btn_icon_dark_focused = R.drawable.common_google_signin_btn_icon_dark_focused;
    public static final int common_google_signin_btn_icon_dark_normal = R.drawable.common_google_signin_btn_icon_dark_normal;
    public static final int common_google_signin_btn_icon_dark_normal_background = R.drawable.common_google_signin_btn_icon_dark_normal_background;
    public static final int common_google_signin_btn_icon_disabled = R.drawable.common_google_signin_btn_icon_disabled;
    public static final int common_google_signin_btn_icon_light = R.drawable.common_google_signin_btn_icon_light;
    public static final int common_google_signin_btn_icon_light_focused = R.drawable.common_google_signin_btn_icon_light_focused;
    public static final int common_google_signin_btn_icon_light_normal = R.drawable.common_google_signin_btn_icon_light_normal;
    public static final int common_google_signin_btn_icon_light_normal_background = R.drawable.common_google_signin_btn_icon_light_normal_background;
    public static final int common_google_signin_btn_text_dark = R.drawable.common_google_signin_btn_text_dark;
    public static final int common_google_signin_btn_text_dark_focused = R.drawable.common_google_signin_btn_text_dark_focused;
    public static final int common_google_signin_btn_text_dark_normal = R.drawable.common_google_signin_btn_text_dark_normal;
    public static final int common_google_signin_btn_text_dark_normal_background = R.drawable.common_google_signin_btn_text_dark_normal_background;
    public static final int common_google_signin_btn_text_disabled = R.drawable.common_google_signin_btn_text_disabled;
    public static final int common_google_signin_btn_text_light = R.drawable.common_google_signin_btn_text_light;
    public static final int common_google_signin_btn_text_light_focused = R.drawable.common_google_signin_btn_text_light_focused;
    public static final int common_google_signin_btn_text_light_normal = R.drawable.common_google_signin_btn_text_light_normal;
    public static final int common_google_signin_btn_text_light_normal_background = R.drawable.common_google_signin_btn_text_light_normal_background;
    public static final int googleg_disabled_color_18 = R.drawable.googleg_disabled_color_18;
    public static final int googleg_standard_color_18 = R.drawable.googleg_standard_color_18;
    /**
     * ic_action_cancel and ic_stat_notify are the only entries here outside the sign-in and
     * notification background groups.
     */
    public static final int ic_action_cancel = R.drawable.ic_action_cancel;
    public static final int ic_stat_notify = R.drawable.ic_stat_notify;
    /**
     * The notification_* and notify_panel_* ids that follow come from the same drawable set as the
     * rest. Each can be passed wherever an R.drawable id is expected.
     */
    public static final int notification_action_background = R.drawable.notification_action_background;
    public static final int notification_bg = R.drawable.notification_bg;
    public static final int notification_bg_low = R.drawable.notification_bg_low;
    public static final int notification_bg_low_normal = R.drawable.notification_bg_low_normal;
    public static final int notification_bg_low_pressed = R.drawable.notification_bg_low_pressed;
    public static final int notification_bg_normal = R.drawable.notification_bg_normal;
    public static final int notification_bg_normal_pressed = R.drawable.notification_bg_normal_pressed;
    public static final int notification_icon_background = R.drawable.notification_icon_background;
    public static final int notification_template_icon_bg = R.drawable.notification_template_icon_bg;
    public static final int notification_template_icon_low_bg = R.drawable.notification_template_icon_low_bg;
    public static final int notification_tile_bg = R.drawable.notification_tile_bg;
    public static final int notify_panel_notification_icon_bg = R.drawable.notify_panel_notification_icon_bg;
}
