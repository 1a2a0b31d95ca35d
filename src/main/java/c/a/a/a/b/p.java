/*
 * Identifies a fixed 25-byte value, and hashCode is Arrays.hashCode of the bytes given at
 * construction. equals accepts only a j0 whose q0() matches that hash. It then unwraps that
 * object's J() result and compares the raw bytes with e(), so subclasses must return the
 * constructor's bytes from e(). A RemoteException during the comparison is logged and counts as
 * unequal. g turns a string into bytes at one byte per char.
 */
package c.a.a.a.b;

import android.os.RemoteException;
import android.util.Log;

import com.google.android.gms.common.internal.j0;
import com.google.android.gms.common.internal.k0;

import java.io.UnsupportedEncodingException;
import java.util.Arrays;

abstract class p extends k0 {
    private int b;

    protected p(byte[] bytes) {
        com.google.android.gms.common.internal.r.a(bytes.length == 25);
        this.b = Arrays.hashCode(bytes);
    }

    @Override
    public final c.a.a.a.c.a_2 J() {
        return c.a.a.a.c.b_2.g(e());
    }

    protected static byte[] g(String str) {
        try {
            return str.getBytes("ISO-8859-1");
        } catch (UnsupportedEncodingException e) {
            // Every Java runtime must support ISO-8859-1, so this branch is not reached in
            // practice.
            throw new AssertionError(e);
        }
    }

    abstract byte[] e();

    @Override
    public boolean equals(Object obj) {
        c.a.a.a.c.a_2 wrapped;
        if (obj != null && (obj instanceof j0)) {
            try {
                if (false) {
                    throw (RemoteException) null;
                }
                j0 other = (j0) obj;
                if (other.q0() != hashCode() || (wrapped = other.J()) == null) {
                    return false;
                }
                return Arrays.equals(e(), (byte[]) c.a.a.a.c.b_2.e(wrapped));
            } catch (RemoteException e) {
                Log.e("GoogleCertificates", "Failed to get Google certificates from remote", e);
            }
        }
        return false;
    }

    @Override
    public int hashCode() {
        return this.b;
    }

    @Override
    public final int q0() {
        return hashCode();
    }
}
