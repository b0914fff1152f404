/*
 * Posts status-bar notifications through the app context's NotificationManager and sizes
 * large-icon previews. sendNotification assembles a notification with whichever API the running
 * platform level offers. getNewBuilder, managerNotify and managerCancel let callers build their
 * own notifications, then show or cancel them by id on the manager fetched at construction.
 * getNotificationPreviewDimensions starts from the platform large-icon size and stretches one side
 * by the content's aspect ratio.
 */
package com.rennovan.informes.android.sf.utils;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Build;

import com.rennovan.informes.android.sf.MainApplication;
import com.rennovan.informes.android.sf.foliomodel.Dimension;
import com.rennovan.informes.android.sf.foliomodel.TargetDimension;
import com.rennovan.informes.android.sf.model.Orientation;

import javax.inject.Inject;
import javax.inject.Singleton;

@Singleton
public class NotificationHelper {

    /**
     * Fetched once in the constructor, so MainApplication's context must already exist when the
     * helper is created.
     */
    private NotificationManager _notificationManager;

    @Inject
    public NotificationHelper() {
        _notificationManager = (NotificationManager) MainApplication.getAppContext().getSystemService(Context.NOTIFICATION_SERVICE);
    }

    public int getNotificationIconWidth() {
        return MainApplication.getAppContext().getResources().getDimensionPixelSize(android.R.dimen.notification_large_icon_width);
    }

    public int getNotificationIconHeight() {
        return MainApplication.getAppContext().getResources().getDimensionPixelSize(android.R.dimen.notification_large_icon_height);
    }

    @SuppressLint("NewApi")
    public void sendNotification( String title, String text, Bitmap largeIcon, int icon, int id) {
        NotificationManager notificationManager = (NotificationManager) MainApplication.getAppContext().getSystemService(Context.NOTIFICATION_SERVICE);

        Notification notification;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            //Use the builder to get the notification on Honeycomb+
            Notification.Builder builder = new Notification.Builder(MainApplication.getAppContext());
            builder.setContentTitle(title);
            builder.setContentText(text);
            builder.setLargeIcon(largeIcon);
            builder.setSmallIcon(icon);
            // build() exists only from Jelly Bean; older builders expose getNotification instead.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                notification = builder.build();
            } else {
                notification = builder.getNotification();
            }

        } else {
            //Use the pre-Honeycomb notification API.
            notification = new Notification();
            notification.icon = icon;
            // Passing null gives the notification no content intent, so tapping it opens nothing.
            notification.setLatestEventInfo(MainApplication.getAppContext(), title, text, null);
        }
        // Posting with an id already shown replaces that notification instead of adding another.
        notificationManager.notify(id, notification);
    }

    /**
     * Obtains the width and height of the notification preview to show the requested contents with
     * the given orientation.
     * @param targetDimension Contents' pixel dimensions
     * @param orientation Orientation of the contents
     * @return Target dimension of the image for the notification preview.
     */
    public Dimension getNotificationPreviewDimensions(TargetDimension targetDimension, Orientation orientation) {
        int largeWidth = getNotificationIconWidth();
        int largeHeight = getNotificationIconHeight();
        // A zero narrowDimension makes the ratio infinite or NaN, and the int casts below then
        // turn these into Integer.MAX_VALUE or 0.
        final float ratio = ((float)targetDimension.wideDimension)/targetDimension.narrowDimension;
        // Portrait keeps the icon width and lengthens the height; width 64 with 1024x768 content
        // gives ratio 1.333 and height 85.
        if (orientation == Orientation.PORTRAIT) {
            largeHeight = (int)(largeWidth * ratio);
        } else {
            // Any other orientation, null included, keeps the height and widens instead.
            largeWidth = (int)(largeHeight * ratio);
        }
        return new Dimension(largeWidth, largeHeight );
    }

    public Notification.Builder getNewBuilder() {
         return new Notification.Builder(MainApplication.getAppContext());
    }

    /**
     * Shows the provided notification
     * @param id Identifier
     * @param notification Notification
     */
    public void managerNotify(int id, Notification notification) {
        // Uses the manager cached at construction, whereas sendNotification looks one up on each
        // call.
        _notificationManager.notify(id, notification);
    }

    /**
     * Cancels a pending notification
     * @param id Identifier
     */
    public void managerCancel(int id) {
        _notificationManager.cancel(id);
    }
}
