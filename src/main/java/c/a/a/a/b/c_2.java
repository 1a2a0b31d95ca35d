/*
 * A parcelable value that holds a name and two version numbers, a deprecated int and a long. u()
 * reports the long unless it is -1. equals and hashCode use only the name and that effective
 * version, so c_2("x", 5, -1) equals c_2("x", 0, 5). writeToParcel writes the name, the raw int
 * and the effective version as fields 1 to 3, and CREATOR (class n) rebuilds the object.
 */
package c.a.a.a.b;

import android.os.Parcel;
import android.os.Parcelable;

public class c_2 extends com.google.android.gms.common.internal.v.a_2 {
    public static final Parcelable.Creator<c_2> CREATOR = new n();
    private final String b;
    @Deprecated
    private final int c;
    private final long d;

    public c_2(String name, int deprecatedVersion, long version) {
        this.b = name;
        this.c = deprecatedVersion;
        this.d = version;
    }

    @Override
    public boolean equals(Object obj) {
        if (obj instanceof c_2) {
            c_2 other = (c_2) obj;
            // Two null names count as equal, and a null name never matches a non-null one.
            if (((q() != null && q().equals(other.q())) || (q() == null && other.q() == null)) && u() == other.u()) {
                return true;
            }
        }
        return false;
    }

    @Override
    public int hashCode() {
        return com.google.android.gms.common.internal.q.b(q(), u());
    }

    public String q() {
        return this.b;
    }

    @Override
    public String toString() {
        com.google.android.gms.common.internal.q.a_2 helper = com.google.android.gms.common.internal.q.c(this);
        helper.a("name", q());
        helper.a("version", u());
        return helper.toString();
    }

    // Falls back to the deprecated int version when the long one is unset (-1)
    public long u() {
        long version = this.d;
        return version == -1 ? (long) this.c : version;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        int start = com.google.android.gms.common.internal.v.c_2.a(parcel);
        com.google.android.gms.common.internal.v.c_2.k(parcel, 1, q(), false);
        // Field 2 keeps the raw deprecated int, while field 3 holds the resolved version. For
        // example, ("x", 7, -1) writes 7 and 7, so the long read back is no longer -1.
        com.google.android.gms.common.internal.v.c_2.h(parcel, 2, this.c);
        com.google.android.gms.common.internal.v.c_2.i(parcel, 3, u());
        com.google.android.gms.common.internal.v.c_2.b(parcel, start);
    }
}
