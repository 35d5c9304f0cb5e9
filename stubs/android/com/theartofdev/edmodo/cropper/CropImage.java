// Stand-in for Android-Image-Cropper's CropImage (no registry here serves it). activity(uri)...
// start(context, fragment) opens the stand-in CropImageActivity, which crops the centred region of
// the requested aspect ratio and scales it to the requested size; getActivityResult reads its answer.
package com.theartofdev.edmodo.cropper;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.support.v4.app.Fragment;

import java.io.Serializable;

public final class CropImage {
    public static final int CROP_IMAGE_ACTIVITY_REQUEST_CODE = 203;
    public static final int CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE = 204;
    static final String RESULT = "crop_result";

    public static ActivityBuilder activity(Uri source) {
        return new ActivityBuilder(source);
    }

    /** The result the stand-in CropImageActivity returned, or null when there is none. */
    public static ActivityResult getActivityResult(Intent data) {
        return data == null ? null : (ActivityResult) data.getSerializableExtra(RESULT);
    }

    public static final class ActivityBuilder {
        private final Intent extras = new Intent();

        ActivityBuilder(Uri source) {
            extras.putExtra("source", String.valueOf(source));
        }

        /**
         * The setting is ignored here, while the library's crop view draws guidelines according to
         * it.
         */
        public ActivityBuilder setGuidelines(CropImageView.Guidelines guidelines) {
            return this;
        }

        /** The stand-in always keeps the aspect ratio. */
        public ActivityBuilder setFixAspectRatio(boolean fixAspectRatio) {
            return this;
        }

        public ActivityBuilder setActivityTitle(CharSequence title) {
            extras.putExtra("title", title);
            return this;
        }

        public ActivityBuilder setOutputCompressFormat(Bitmap.CompressFormat format) {
            extras.putExtra("format", format.name());
            return this;
        }

        public ActivityBuilder setAspectRatio(int x, int y) {
            extras.putExtra("aspectX", x).putExtra("aspectY", y);
            return this;
        }

        public ActivityBuilder setRequestedSize(int width, int height) {
            extras.putExtra("width", width).putExtra("height", height);
            return this;
        }

        public void start(Context context, Fragment fragment) {
            Intent intent = new Intent(context, CropImageActivity.class).putExtras(extras);
            fragment.startActivityForResult(intent, CROP_IMAGE_ACTIVITY_REQUEST_CODE);
        }
    }

    public static final class ActivityResult implements Serializable {
        private static final long serialVersionUID = 1L;
        private final String uri;
        private final Exception error;

        ActivityResult(Uri uri, Exception error) {
            this.uri = uri == null ? null : uri.toString();
            this.error = error;
        }

        public Uri getUri() {
            return uri == null ? null : Uri.parse(uri);
        }

        public Exception getError() {
            return error;
        }
    }
}
