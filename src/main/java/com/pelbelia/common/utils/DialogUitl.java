/*
 * Builds two dialogs: a list of string resources whose click reports both the chosen text and its
 * resource id, and a spinner that the user cannot dismiss.
 */
package com.pelbelia.common.utils;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.widget.ProgressBar;

public class DialogUitl {

    public interface StringArrayDialogCallback {
        void onItemClick(String text, int tag);
    }

    /**
     * A list of the given strings; a click hands its text and its string id to the callback.
     */
    public static Dialog getStringArrayDialog(Context context, final Integer[] array, boolean cancelable, final StringArrayDialogCallback callback) {
        // Texts are resolved up front at the same indices as their ids, so the clicked index maps
        // to both. For example, a click on row 1 reports texts[1] and array[1].
        final String[] texts = new String[array.length];
        for (int i = 0; i < array.length; i++) {
            texts[i] = context.getString(array[i]);
        }
        return new AlertDialog.Builder(context).setCancelable(cancelable)
                .setItems(texts, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        callback.onItemClick(texts[which], array[which]);
                    }
                }).create();
    }

    /**
     * Back presses cannot close it, so the caller must dismiss it itself.
     */
    public static Dialog loadingDialog(Context context) {
        Dialog dialog = new Dialog(context);
        dialog.setContentView(new ProgressBar(context));
        dialog.setCancelable(false);
        return dialog;
    }
}
