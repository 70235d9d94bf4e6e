/*
 * Static helpers for small UI chores: building AlertDialog objects with one or two buttons,
 * wrapping text in HTML font markup, and cancelling the app's push notifications by their two IDs.
 * The helpers keep no state, and each result comes from the arguments alone. The dialogs are
 * created but not shown, so the caller still has to call show().
 */
package com.welvodor.happyrail.utils;

import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;

import com.welvodor.happyrail.push.PushMessagingService;

public class AndroidUtils {


    /**
     * Builds a single-button dialog. When okEvent is null, a listener that only dismisses is put
     * in its place, so the button always closes the dialog.
     */
    public static AlertDialog makeOKAlertDialog(Context context, String title, String message, String okBtnName, DialogInterface.OnClickListener okEvent) {
        // 리스너
        if(okEvent == null) {
            okEvent = new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    dialogInterface.dismiss();
                }
            };
        }
        return new AlertDialog.Builder(context)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(okBtnName, okEvent)
                .create();
    }


    /**
     * This overload sets no title, so the dialog shows only the message and the two buttons.
     */
    public static AlertDialog makeYesNoAlertDialog(Context context, String message, String yesStr, String noStr, DialogInterface.OnClickListener yesEvent, DialogInterface.OnClickListener noEvent){
        return new AlertDialog.Builder(context)
                .setMessage(message)
                .setPositiveButton(yesStr, yesEvent)
                .setNegativeButton(noStr, noEvent)
                .create();

    }

    public static AlertDialog makeYesNoAlertDialog(Context context, String title, String message, String yesStr, String noStr, DialogInterface.OnClickListener yesEvent, DialogInterface.OnClickListener noEvent){
        return new AlertDialog.Builder(context)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(yesStr, yesEvent)
                .setNegativeButton(noStr, noEvent)
                .create();

    }



    /**
     * Returns markup for HTML-style rendering. For example, ("Hi", "#ff0000", true) gives <font
     * color=#ff0000><b>Hi</b></font>. The color goes in without quotes or escaping, so it has to
     * be a single token.
     */
    public static String getColoredSpanned(String text, String color, boolean isBold) {
        return "<font color=" + color + ">"
                + (isBold ? "<b>" : "")
                + text
                + (isBold ? "</b>" : "")
                + "</font>";
    }

    /**
     * Cancels the notifications that PushMessagingService posts.
     */
    public static void cancelMvcNotification(Context context) {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        manager.cancel(PushMessagingService.BUY_NOTIFICATION_ID);
        manager.cancel(PushMessagingService.NOTIFICATION_ID);
    }

}
