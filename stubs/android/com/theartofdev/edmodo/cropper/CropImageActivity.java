// Stand-in for Android-Image-Cropper's CropImageActivity (no registry here serves it). No
// interactive crop: on start it decodes the image, takes the centred region
// of the requested aspect ratio, scales it to the requested size, writes it in the requested format
// to the cache dir and returns at once: RESULT_OK, or CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE.
package com.theartofdev.edmodo.cropper;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class CropImageActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getIntent().hasExtra("title")) {
            setTitle(getIntent().getCharSequenceExtra("title"));
        }
        try {
            Uri out = crop(getIntent());
            setResult(RESULT_OK, new Intent().putExtra(CropImage.RESULT, new CropImage.ActivityResult(out, null)));
        } catch (Exception e) {
            setResult(CropImage.CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE,
                    new Intent().putExtra(CropImage.RESULT, new CropImage.ActivityResult(null, e)));
        }
        finish();
    }

    private Uri crop(Intent in) throws IOException {
        Uri source = Uri.parse(in.getStringExtra("source"));
        int ax = Math.max(1, in.getIntExtra("aspectX", 1));
        int ay = Math.max(1, in.getIntExtra("aspectY", 1));
        int reqW = in.getIntExtra("width", 0);
        int reqH = in.getIntExtra("height", 0);
        String f = in.getStringExtra("format");
        Bitmap.CompressFormat format = f == null ? Bitmap.CompressFormat.JPEG : Bitmap.CompressFormat.valueOf(f);

        Bitmap bitmap;
        try (InputStream is = getContentResolver().openInputStream(source)) {
            // BitmapFactory ignores the EXIF orientation tag, so a photo stored sideways is
            // cropped sideways, while the library turns it upright first.
            bitmap = BitmapFactory.decodeStream(is);
        }
        if (bitmap == null) {
            throw new IOException("Cannot read image: " + source);
        }
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        int cw = (long) w * ay > (long) h * ax ? Math.max(1, h * ax / ay) : w;
        int ch = cw == w ? Math.max(1, w * ay / ax) : h;
        Bitmap cropped = Bitmap.createBitmap(bitmap, (w - cw) / 2, (h - ch) / 2, cw, ch);
        if (reqW > 0 && reqH > 0) {
            // Scales to exactly the requested width and height, stretching the crop when their
            // ratio differs; the library by default keeps the ratio and only fits inside that
            // size.
            cropped = Bitmap.createScaledBitmap(cropped, reqW, reqH, true);
        }

        String ext = format == Bitmap.CompressFormat.PNG ? ".png" : format == Bitmap.CompressFormat.JPEG ? ".jpg" : ".webp";
        File out = new File(getCacheDir(), "cropped_" + System.currentTimeMillis() + ext);
        try (FileOutputStream fos = new FileOutputStream(out)) {
            if (!cropped.compress(format, 90, fos)) {
                throw new IOException("Cannot write " + out);
            }
        }
        return Uri.fromFile(out);
    }
}
