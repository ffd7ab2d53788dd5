/*
 * The activity decodes the image once in onCreate, keeps the square in a field and only writes it
 * to disk when the done button is pressed. Decoding first reads just the bounds to choose a sample
 * size, then reads the stream a second time for pixels. Every failure path, whether reading,
 * decoding, compressing or writing, ends in the same RESULT_OK result with a null uri.
 */
package me.welretor.image;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import me.welretor.ahpannualinternational1.R;
import me.welretor.util.AppLog;
import me.welretor.util.ClassTags;

/**
 * Shows the centre square of the given image. Confirming saves that square as a JPEG in the cache
 * directory and returns RESULT_OK with its uri under "croppedimageuri"; an image that cannot be read
 * or saved returns RESULT_OK without a uri there, so the caller falls back to the uncropped image.
 */
public class CropFragmentActivity extends AppCompatActivity {

    private static final String TAG = ClassTags.getTag(CropFragmentActivity.class);

    private static final String EXTRA_IMAGE_URI = "imageuri";
    public static final String EXTRA_CROPPED_IMAGE_URI = "croppedimageuri";

    /**
     * Images are decoded at a power-of-two reduction that keeps the square side near this size.
     */
    private static final int MAX_SIDE = 2048;

    /**
     * Set in onCreate before the buttons are wired, so it is non-null whenever the done button is
     * pressed.
     */
    private Bitmap cropped;

    public static Intent createIntent(Context context, Uri imageUri) {
        Intent intent = new Intent(context, CropFragmentActivity.class);
        intent.putExtra(EXTRA_IMAGE_URI, imageUri);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_crop);

        // An unreadable image finishes at once, before the buttons are wired, through the same
        // fallback result as a failed save.
        cropped = cropCentreSquare(getIntent().getParcelableExtra(EXTRA_IMAGE_URI));
        if (cropped == null) {
            finishWith(null);
            return;
        }

        ImageView preview = findViewById(R.id.crop_preview);
        preview.setImageBitmap(cropped);
        findViewById(R.id.crop_done).setOnClickListener(v -> finishWith(saveCropped()));
        findViewById(R.id.crop_cancel).setOnClickListener(v -> {
            // Cancel returns no data, so the caller can tell it apart from the RESULT_OK fallback.
            setResult(RESULT_CANCELED);
            finish();
        });
    }

    private void finishWith(Uri croppedImageUri) {
        Intent data = new Intent();
        data.putExtra(EXTRA_CROPPED_IMAGE_URI, croppedImageUri);
        setResult(RESULT_OK, data);
        finish();
    }

    private Bitmap cropCentreSquare(Uri imageUri) {
        try {
            BitmapFactory.Options bounds = new BitmapFactory.Options();
            bounds.inJustDecodeBounds = true;
            // Bounds-only decoding reads the stream without keeping pixels, so the uri is opened
            // again for the real decode.
            try (InputStream in = getContentResolver().openInputStream(imageUri)) {
                BitmapFactory.decodeStream(in, null, bounds);
            }

            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inSampleSize = 1;
            // Doubles the sample size while the halved short side would still be at least
            // MAX_SIDE. For 9000x6000: 6000/2 = 3000 gives size 2, 6000/4 = 1500 stops, and the
            // decoded short side is 3000. Unknown bounds of -1 leave size 1.
            while (Math.min(bounds.outWidth, bounds.outHeight) / (options.inSampleSize * 2) >= MAX_SIDE) {
                options.inSampleSize *= 2;
            }
            Bitmap image;
            try (InputStream in = getContentResolver().openInputStream(imageUri)) {
                image = BitmapFactory.decodeStream(in, null, options);
            }
            // decodeStream returns null for data it cannot decode as an image.
            if (image == null) {
                return null;
            }

            int side = Math.min(image.getWidth(), image.getHeight());
            // Centres the square. For 3000x2000 the side is 2000, x starts at 500 and y at 0.
            return Bitmap.createBitmap(image, (image.getWidth() - side) / 2, (image.getHeight() - side) / 2, side, side);
        } catch (IOException | SecurityException e) {
            AppLog.e(TAG, "Reading " + imageUri + " failed", e);
            return null;
        }
    }

    private Uri saveCropped() {
        // The timestamp in the name keeps repeated crops from overwriting each other's files.
        File file = new File(getCacheDir(), "cropped_image_" + System.currentTimeMillis() + ".jpg");
        try (OutputStream out = new FileOutputStream(file)) {
            // Quality 90. A false return from compress means nothing usable was written, so the
            // fallback result is used.
            if (!cropped.compress(Bitmap.CompressFormat.JPEG, 90, out)) {
                return null;
            }
            return Uri.fromFile(file);
        } catch (IOException e) {
            AppLog.e(TAG, "Saving the cropped image failed", e);
            return null;
        }
    }
}
