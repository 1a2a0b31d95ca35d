/*
 * Wraps static checks in g_2 and turns an error code into an Intent or a PendingIntent. c chooses
 * by code. Codes 1 and 2 use h0.a for package com.google.android.gms, tagged with the id from l(),
 * unless the context is non-null and e_2.d accepts it, in which case h0.c() is used. Code 3 uses
 * h0.b for the same package, and any other code returns null. e passes a null Intent on as a null
 * PendingIntent.
 */
package c.a.a.a.b;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import com.google.android.gms.common.internal.h0;

public class e_2 {
    public static final int a = g_2.a;

    e_2() {
    }

    public void a(Context context) {
        g_2.a(context);
    }

    // Builds a tracking id of the form "gcore_<version>-<tag>-<package>-<versionCode>"
    private static String l(Context context, String str) {
        StringBuilder sb = new StringBuilder();
        sb.append("gcore_");
        sb.append(a);
        sb.append("-");
        if (!TextUtils.isEmpty(str)) {
            sb.append(str);
        }
        sb.append("-");
        if (context != null) {
            sb.append(context.getPackageName());
        }
        sb.append("-");
        if (context != null) {
            try {
                // If the package is not found, the last segment stays empty. With a null context
                // and an empty tag, the id is "gcore_" + a + "---".
                sb.append(c.a.a.a.b.l.b_2.a(context).c(context.getPackageName(), 0).versionCode);
            } catch (PackageManager.NameNotFoundException ignored) {
            }
        }
        return sb.toString();
    }

    @Deprecated
    public Intent b(int i) {
        // A null context always takes the h0.a branch for codes 1 and 2, with the tracking id
        // "gcore_" + a + "---".
        return c(null, i, null);
    }

    public String f(int i) {
        return g_2.b(i);
    }

    public int g(Context context) {
        return h(context, a);
    }

    public boolean k(int i) {
        return g_2.i(i);
    }

    public boolean i(Context context, int i) {
        return g_2.f(context, i);
    }

    public boolean j(Context context, String str) {
        return g_2.h(context, str);
    }

    public int h(Context context, int i) {
        int e = g_2.e(context, i);
        // Returns 18 in place of g_2.e's code whenever g_2.f accepts that code for the context.
        // Otherwise the code passes through unchanged.
        return g_2.f(context, e) ? 18 : e;
    }

    public Intent c(Context context, int i, String str) {
        if (i != 1 && i != 2) {
            if (i != 3) {
                return null;
            }
            return h0.b("com.google.android.gms");
        } else if (context == null || !com.google.android.gms.common.util.e_2.d(context)) {
            return h0.a("com.google.android.gms", l(context, str));
        } else {
            return h0.c();
        }
    }

    public PendingIntent d(Context context, int i, int i2) {
        return e(context, i, i2, null);
    }

    public PendingIntent e(Context context, int i, int i2, String str) {
        Intent errorResolutionIntent = c(context, i, str);
        if (errorResolutionIntent == null) {
            return null;
        }
        // FLAG_UPDATE_CURRENT makes an existing PendingIntent with the same request code i2 take
        // this intent's extras.
        return PendingIntent.getActivity(context, i2, errorResolutionIntent, PendingIntent.FLAG_UPDATE_CURRENT);
    }
}
