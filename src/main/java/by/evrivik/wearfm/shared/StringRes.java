/*
 * Exposes string resource ids from the app's generated R class under a class in the shared
 * package. Each field holds the same int id as the R.string entry of the same name, so it can be
 * passed to Context.getString or to any API that takes a string resource id.
 */
package by.evrivik.wearfm.shared;

import by.evrivik.wearfm.R;

public final class StringRes {
    /**
     * This id is the same one RequestStoragePermissionActivity shows in its toast when permission
     * is denied.
     */
    public static final int access_to_storage_denied = R.string.access_to_storage_denied;
    public static final int app_name = R.string.app_name;
    /**
     * The capability and channel path entries are ordinary string resources. Code that needs the
     * actual text has to resolve it through a Context.
     */
    public static final int capability_mobile = R.string.capability_mobile;
    public static final int capability_wear = R.string.capability_wear;
    public static final int channel_path_request = R.string.channel_path_request;
    public static final int channel_path_response = R.string.channel_path_response;
    public static final int common_google_play_services_enable_button = R.string.common_google_play_services_enable_button;
    public static final int common_google_play_services_enable_text = R.string.common_google_play_services_enable_text;
    public static final int common_google_play_services_enable_title = R.string.common_google_play_services_enable_title;
    public static final int common_google_play_services_install_button = R.string.common_google_play_services_install_button;
    public static final int common_google_play_services_install_text = R.string.common_google_play_services_install_text;
    public static final int common_google_play_services_install_title = R.string.common_google_play_services_install_title;
    public static final int common_google_play_services_notification_channel_name = R.string.common_google_play_services_notification_channel_name;
    public static final int common_google_play_services_notification_ticker = R.string.common_google_play_services_notification_ticker;
    public static final int common_google_play_services_unknown_issue = R.string.common_google_play_services_unknown_issue;
    public static final int common_google_play_services_unsupported_text = R.string.common_google_play_services_unsupported_text;
    public static final int common_google_play_services_update_button = R.string.common_google_play_services_update_button;
    public static final int common_google_play_services_update_text = R.string.common_google_play_services_update_text;
    public static final int common_google_play_services_update_title = R.string.common_google_play_services_update_title;
    public static final int common_google_play_services_updating_text = R.string.common_google_play_services_updating_text;
    public static final int common_google_play_services_wear_update_text = R.string.common_google_play_services_wear_update_text;
    public static final int common_open_on_phone = R.string.common_open_on_phone;
    public static final int common_signin_button_text = R.string.common_signin_button_text;
    public static final int common_signin_button_text_long = R.string.common_signin_button_text_long;
    /**
     * The three mode_* strings are resolved like the others. Renaming or removing any R.string
     * entry listed here breaks the build at its line.
     */
    public static final int mode_copying = R.string.mode_copying;
    public static final int mode_deleting = R.string.mode_deleting;
    public static final int mode_moving = R.string.mode_moving;
    public static final int status_bar_notification_info_overflow = R.string.status_bar_notification_info_overflow;
}
