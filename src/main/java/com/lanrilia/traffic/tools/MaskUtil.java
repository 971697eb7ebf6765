/*
 * Creates and shows a progress dialog with the given message that neither the back key nor an
 * outside tap can close, so the caller must keep the returned dialog and dismiss it.
 */
package com.lanrilia.traffic.tools;

import android.app.Activity;
import android.app.ProgressDialog;

public class MaskUtil {
    public static ProgressDialog showProgressDialog(String message, Activity mActivity) {
        ProgressDialog progressDialog = new ProgressDialog(mActivity);
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.setCancelable(false);
        progressDialog.setMessage(message);
        if (!progressDialog.isShowing())
            progressDialog.show();
        return progressDialog;
    }
}
