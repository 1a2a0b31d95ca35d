/*
 * Holds one compile-time int resource id, inlined wherever it is read.
 */
package c.a.a.a.b;

public final class i {
    public static final int common_google_play_services_unknown_issue = 2131755056;
}
