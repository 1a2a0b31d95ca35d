/*
 * Integer resource ids, one per named common_ or googleg_ asset. Every field is a compile-time
 * constant, so Java inlines the number into code that reads it, and that code must be recompiled
 * if a value changes.
 */
package c.a.a.a.a;

public final class a_2 {
    /**
     * From here through common_google_signin_btn_text_light_normal_background, the ids rise by
     * exactly one per field.
     */
    public static final int common_full_open_on_phone = 2131230822;
    public static final int common_google_signin_btn_icon_dark = 2131230823;
    public static final int common_google_signin_btn_icon_dark_focused = 2131230824;
    public static final int common_google_signin_btn_icon_dark_normal = 2131230825;
    public static final int common_google_signin_btn_icon_dark_normal_background = 2131230826;
    public static final int common_google_signin_btn_icon_disabled = 2131230827;
    public static final int common_google_signin_btn_icon_light = 2131230828;
    public static final int common_google_signin_btn_icon_light_focused = 2131230829;
    public static final int common_google_signin_btn_icon_light_normal = 2131230830;
    public static final int common_google_signin_btn_icon_light_normal_background = 2131230831;
    public static final int common_google_signin_btn_text_dark = 2131230832;
    public static final int common_google_signin_btn_text_dark_focused = 2131230833;
    public static final int common_google_signin_btn_text_dark_normal = 2131230834;
    public static final int common_google_signin_btn_text_dark_normal_background = 2131230835;
    public static final int common_google_signin_btn_text_disabled = 2131230836;
    public static final int common_google_signin_btn_text_light = 2131230837;
    public static final int common_google_signin_btn_text_light_focused = 2131230838;
    public static final int common_google_signin_btn_text_light_normal = 2131230839;
    public static final int common_google_signin_btn_text_light_normal_background = 2131230840;
    /**
     * The two googleg_ ids come after a gap above the common_ block, so a field's position does
     * not give its value.
     */
    public static final int googleg_disabled_color_18 = 2131230847;
    public static final int googleg_standard_color_18 = 2131230848;
}
