/*
 * Holds a Dialog and an optional cancel listener. x1 checks that the dialog is non-null, clears
 * the dialog's own cancel and dismiss listeners, and stores it along with the listener. t1 hands
 * back the stored dialog. If the instance was created without x1, j0 is null, so t1 calls
 * u1(false) and then returns null. onCancel forwards to the stored listener only when one was
 * given.
 */
package c.a.a.a.b;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

public class j extends androidx.fragment.app.c_2 {
    private Dialog j0 = null;
    private DialogInterface.OnCancelListener k0 = null;

    public static j x1(Dialog dialog, DialogInterface.OnCancelListener onCancelListener) {
        j fragment = new j();
        com.google.android.gms.common.internal.r.i(dialog, "Cannot display null dialog");
        dialog.setOnCancelListener(null);
        dialog.setOnDismissListener(null);
        fragment.j0 = dialog;
        if (onCancelListener != null) {
            fragment.k0 = onCancelListener;
        }
        return fragment;
    }

    @Override
    public void onCancel(DialogInterface dialogInterface) {
        DialogInterface.OnCancelListener onCancelListener = this.k0;
        if (onCancelListener != null) {
            onCancelListener.onCancel(dialogInterface);
        }
    }

    @Override
    public Dialog t1(Bundle bundle) {
        if (this.j0 == null) {
            u1(false);
        }
        return this.j0;
    }

    @Override
    public void w1(androidx.fragment.app.i manager, String str) {
        super.w1(manager, str);
    }
}
