/*
 * Collects the fields of one recommendation card through chained setters; build() then turns them
 * into a NotificationCompat notification and posts it through NotificationManager. Each setter
 * stores its value and returns the same builder, so setters can be called in any order, but
 * setContext must be called before build, because both the builder and the Glide image load use
 * the context. The card image becomes the large icon, and the background URI travels in the
 * notification extras.
 */
package movies.fimplus.vn.andtv.recommendations;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;

import com.bumptech.glide.Glide;

/**
 * Builds and posts one home-screen recommendation (a notification in the recommendation
 * category) for launchers before Android 8. Must run off the main thread, as the card image is
 * loaded synchronously.
 */
public class RecommendationBuilder {
    /**
     * Channel id handed to the compat builder; platforms before Android 8 ignore channels.
     */
    private static final String CHANNEL_ID = "recommendations";
    /**
     * Target size in pixels for the Glide request, so the card bitmap is decoded to fit 313 by
     * 176.
     */
    private static final int CARD_WIDTH = 313;
    private static final int CARD_HEIGHT = 176;

    private Context mContext;
    private int mId;
    private int mPriority;
    private int mSmallIcon;
    private String mTitle;
    private String mDescription;
    private String mImageUri;
    private String mBackgroundUri;
    private PendingIntent mIntent;

    public RecommendationBuilder setContext(Context context) {
        mContext = context;
        return this;
    }

    public RecommendationBuilder setId(int id) {
        mId = id;
        return this;
    }

    public RecommendationBuilder setPriority(int priority) {
        mPriority = priority;
        return this;
    }

    public RecommendationBuilder setSmallIcon(int resourceId) {
        mSmallIcon = resourceId;
        return this;
    }

    public RecommendationBuilder setTitle(String title) {
        mTitle = title;
        return this;
    }

    public RecommendationBuilder setDescription(String description) {
        mDescription = description;
        return this;
    }

    public RecommendationBuilder setImage(String uri) {
        mImageUri = uri;
        return this;
    }

    public RecommendationBuilder setBackground(String uri) {
        mBackgroundUri = uri;
        return this;
    }

    public RecommendationBuilder setIntent(PendingIntent intent) {
        mIntent = intent;
        return this;
    }

    /**
     * Builds the notification and posts it under the id set with setId.
     */
    public Notification build() {
        Bundle extras = new Bundle();
        // A null or empty background URI is left out of the extras instead of being stored as an
        // empty string.
        if (!TextUtils.isEmpty(mBackgroundUri)) {
            extras.putString(Notification.EXTRA_BACKGROUND_IMAGE_URI, mBackgroundUri);
        }
        NotificationCompat.Builder builder = new NotificationCompat.Builder(mContext, CHANNEL_ID)
                .setContentTitle(mTitle)
                .setContentText(mDescription)
                .setPriority(mPriority)
                .setLocalOnly(true)
                .setOngoing(true)
                .setCategory(Notification.CATEGORY_RECOMMENDATION)
                .setLargeIcon(loadImage())
                .setSmallIcon(mSmallIcon)
                .setContentIntent(mIntent)
                .setExtras(extras);
        // Building through the BigPictureStyle wrapper applies that style to the notification; the
        // style's own big picture is not set here.
        Notification notification = new NotificationCompat.BigPictureStyle(builder).build();
        NotificationManager manager = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
        // getSystemService can return null; in that case the notification is still built and
        // returned, but it is not posted.
        if (manager != null) {
            // Posting again with the same id replaces the earlier card instead of adding a second
            // one.
            manager.notify(mId, notification);
        }
        return notification;
    }

    private Bitmap loadImage() {
        // With no image URI, null goes to setLargeIcon and the card has no large icon.
        if (TextUtils.isEmpty(mImageUri)) return null;
        try {
            // submit(...).get() blocks the calling thread until Glide delivers the decoded bitmap.
            // Any failure, including interruption, yields null, so the card is still posted, just
            // without an image.
            return Glide.with(mContext).asBitmap().load(mImageUri).submit(CARD_WIDTH, CARD_HEIGHT).get();
        } catch (Exception e) {
            return null;
        }
    }
}
