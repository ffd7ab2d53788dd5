/*
 * Lets a user choose a photo from the gallery or the camera, crops it, and passes the final Uri to
 * a PhotoCallback. showImageSourceDialog asks for permissions through PermissionHelper. A grant
 * launches the gallery or the camera through startForResult, which starts from the fragment when
 * one was given and otherwise from the activity. The host must forward onActivityResult and
 * onRequestPermissionsResult to this object, because the request codes route each result: picked,
 * captured or shared images go to startCrop, and the crop result goes to the callback.
 * pendingPhotoUri carries the camera file, and then the crop source, between these separate calls.
 */
package me.welretor.util;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.provider.OpenableColumns;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import org.apache.commons.lang3.StringUtils;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import me.welretor.ahpannualinternational1.R;
import me.welretor.analytics.Analytics;
import me.welretor.image.CropFragmentActivity;
import me.welretor.image.ImageDownloadListener;
import me.welretor.image.ImageDownloadTask;
import me.welretor.image.ImageUtils;
import me.welretor.ui.util.PermissionHelper;
import me.welretor.ui.util.UiUtils;

public class PhotoPicker implements PermissionHelper.PermissionCallback {
    /**
     * These request codes tell results apart in onActivityResult. They must differ from any other
     * codes the host forwards here.
     */
    private static final int REQUEST_SELECT_PICTURE = 9991;
    private static final int REQUEST_CAMERA = 9992;
    private static final int REQUEST_CROP = 9993;
    private static final int REQUEST_SHARED_IMAGE = 9994;
    /**
     * Passed to PermissionHelper and matched in both onRequestPermissionsResult and
     * onPermissionResult.
     */
    private static final int REQUEST_GALLERY_PERMISSION = 123;
    private static final int REQUEST_CAMERA_PERMISSION = 124;

    /**
     * Holds the camera output file until the REQUEST_CAMERA result arrives, then the source image
     * of the current crop. It is the fallback when cropping returns no Uri.
     */
    private Uri pendingPhotoUri;

    /**
     * Receives the cropped image Uri, or the uncropped source when cropping produced none.
     */
    public interface PhotoCallback {
        void handleCroppedPhoto(Uri uri);
    }

    /**
     * Used for dialogs, toasts, resources and the content resolver in both modes.
     */
    private Activity activity = null;
    private Fragment fragment = null;
    private boolean fromActivity;
    private PhotoCallback callback;

    public PhotoPicker(Activity activity, PhotoCallback callback) {
        this.activity = activity;
        this.pendingPhotoUri = null;
        this.callback = callback;
        this.fromActivity = true;
    }

    /**
     * In fragment mode the activity is read once, here, so the fragment should already be
     * attached.
     */
    public PhotoPicker(Fragment fragment, PhotoCallback callback) {
        this.fragment = fragment;
        this.pendingPhotoUri = null;
        this.callback = callback;
        this.activity = fragment.getActivity();
    }

    /**
     * Index 0 is gallery and 1 is camera, so the order must match photo_dialog_items. Cancelling
     * tracks an analytics event only when action is not blank.
     */
    public void showImageSourceDialog(final String action, final Analytics analytics) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle(R.string.image_select);
        // The item index chosen here decides which permission request runs. Other indices do
        // nothing.
        builder.setItems(R.array.photo_dialog_items, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                switch (which) {
                    case 0:
                        requestGalleryPermission();
                        break;
                    case 1:
                        requestCameraPermission();
                        break;
                }
            }
        });

        builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                if (StringUtils.isNotBlank(action)) {
                    analytics.addEvent("action").addParam(action).track();
                    analytics.track();
                }
            }
        });
        builder.show();
    }

    /**
     * Uses the request code to pick a branch. Each branch acts only on RESULT_OK, so a cancelled
     * picker or camera silently does nothing.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        if (requestCode == REQUEST_SELECT_PICTURE) {
            if (resultCode == Activity.RESULT_OK) {
                Uri selectedImage = intent.getData();
                // When the result has no data Uri, the action string is parsed as a Uri instead.
                if (selectedImage == null && intent.getAction() != null)
                    selectedImage = Uri.parse(intent.getAction());
                if (selectedImage != null) {
                    String[] filePathColumn = {MediaStore.Images.Media.DATA, OpenableColumns.DISPLAY_NAME};
                    String selectedImagePathString = selectedImage.toString();
                    // The rewritten Uri is used for the query below, but the prefix tests read the
                    // string captured before the rewrite. A rewritten gallery3d Uri therefore
                    // takes the content-resolver path.
                    if (selectedImagePathString.startsWith("content://com.android.gallery3d.provider"))
                        selectedImage = Uri.parse(selectedImage.toString().replace("com.android.gallery3d", "com.google.android.gallery3d"));
                    // For these provider prefixes, ImageDownloadTask receives the Uri string and
                    // starts the crop from its imageDownloaded callback with the Uri it yields, so
                    // cropping happens asynchronously.
                    if (selectedImagePathString.startsWith("content://com.sec.android.gallery3d.provider") || selectedImagePathString.startsWith("content://com.google.android.gallery3d") || selectedImagePathString.startsWith("content://com.google.android.apps.photos.content") || selectedImagePathString.startsWith("content://com.android.providers.media.documents") || selectedImagePathString.startsWith("content://com.google.android.apps.docs.storage")) {
                        ImageDownloadTask task = new ImageDownloadTask(activity, activity.getString(R.string.downloading_image_));
                        task.setListener(new ImageDownloadListener() {
                            @Override
                            public void imageDownloaded(Uri photoUri) {
                                startCrop(photoUri);
                            }
                        });

                        task.execute(selectedImagePathString);
                    } else {
                        if (selectedImagePathString.startsWith("file:"))
                            startCrop(selectedImage);
                        else {
                            // The crop starts only when the query returns at least one row. A null
                            // cursor shows the error toast, and an empty cursor ends with nothing
                            // shown.
                            Cursor cursor = activity.getContentResolver().query(selectedImage, filePathColumn, null, null, null);

                            if (cursor != null) {
                                if (cursor.moveToFirst()) {
                                    startCrop(selectedImage);
                                }
                                cursor.close();
                            } else
                                showPhotoError();
                        }
                    }
                } else
                    showPhotoError();
            }
        } else if (requestCode == REQUEST_CAMERA) {
            if (resultCode == Activity.RESULT_OK) {
                // pendingPhotoUri comes from launchCamera on this same instance. A PhotoPicker
                // built afterwards starts with null, so the error toast appears.
                if (pendingPhotoUri != null) {
                    startCrop(pendingPhotoUri);
                } else {
                    showPhotoError();
                }
            }
        } else if (requestCode == REQUEST_CROP) {
            if (resultCode == Activity.RESULT_OK) {
                // Reads the cropped Uri from the "croppedimageuri" extra. This assumes the crop
                // result carries extras.
                Uri croppedFileUri = intent.getExtras().getParcelable("croppedimageuri");
                if (croppedFileUri == null) {
                    Toast.makeText(activity, R.string.could_not_crop_picture, Toast.LENGTH_SHORT).show();
                    // Falls back to the image that was sent to cropping, because startCrop stored
                    // it in pendingPhotoUri.
                    callback.handleCroppedPhoto(pendingPhotoUri);
                } else {
                    callback.handleCroppedPhoto(croppedFileUri);
                }
            }
        } else if (requestCode == REQUEST_SHARED_IMAGE) {
            if (resultCode == Activity.RESULT_OK) {
                // Reads the image Uri from EXTRA_STREAM. A missing Uri shows the error toast.
                Uri photoUri = (Uri) intent.getExtras().get(Intent.EXTRA_STREAM);
                if (photoUri != null) {
                    startCrop(photoUri);
                } else {
                    showPhotoError();
                }
            }
        }
    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // The map starts from the current grant state of both permissions, then the returned
        // results overwrite those entries. A permission missing from the arrays therefore still
        // has a value to check. permissions and grantResults are read pairwise, index by index.
        Map<String, Integer> perms = new HashMap<>();
        // Initial
        perms.put(Manifest.permission.READ_EXTERNAL_STORAGE, ContextCompat.checkSelfPermission(activity, Manifest.permission.READ_EXTERNAL_STORAGE));
        perms.put(Manifest.permission.CAMERA, ContextCompat.checkSelfPermission(activity, Manifest.permission.CAMERA));
        for (int i = 0; i < permissions.length; i++)
            perms.put(permissions[i], grantResults[i]);
        if (requestCode == REQUEST_CAMERA_PERMISSION) {
            // The camera path needs both storage read and camera granted. Write permission is
            // requested but is not checked here.
            if (perms.get(Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED
                    && perms.get(Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED)
                launchCamera();
            else
                UiUtils.showMessage(activity.getResources().getString(R.string.permission_denied), activity);
        } else if (requestCode == REQUEST_GALLERY_PERMISSION) {
            // The gallery path checks only storage read.
            if (perms.get(Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED)
                launchGallery();
            else
                UiUtils.showMessage(activity.getResources().getString(R.string.memory_card_permssion_denied), activity);
        }
    }

    @Override
    public void onPermissionResult(int i) {
        switch (i) {
            case REQUEST_GALLERY_PERMISSION:
                launchGallery();
                break;
            case REQUEST_CAMERA_PERMISSION:
                launchCamera();
                break;
        }
    }

    /**
     * The second argument is used as the request code. Starting from the fragment delivers the
     * result to that fragment rather than to the activity.
     */
    private void startForResult(Intent intent, int resultCode) {
        if (this.fragment != null)
            this.fragment.startActivityForResult(intent, resultCode);
        else
            this.activity.startActivityForResult(intent, resultCode);
    }

    private void launchGallery() {
        Intent intent = new Intent();
        intent.setType("image/*");
        intent.setAction(Intent.ACTION_GET_CONTENT);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        startForResult(intent, REQUEST_SELECT_PICTURE);
    }

    private void launchCamera() {
        // The timestamp in the name gives each capture its own file in the external storage root.
        File photo = new File(Environment.getExternalStorageDirectory(), "user_photo_" + System.currentTimeMillis() + ".jpg");
        // The camera writes through the Uri from ImageUtils.getUriForFile, while pendingPhotoUri
        // keeps a file Uri for the same file, and that file Uri is what gets cropped.
        Uri outputFileUri = ImageUtils.getUriForFile(activity, photo);
        Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, outputFileUri);
        startForResult(cameraIntent, REQUEST_CAMERA);
        // Set after the launch is fine, because the camera result only arrives in a later
        // onActivityResult call.
        pendingPhotoUri = Uri.fromFile(photo);
    }

    private void startCrop(Uri photoUri) {
        // Records the crop source so the REQUEST_CROP branch can fall back to it.
        pendingPhotoUri = photoUri;
        Intent intent = CropFragmentActivity.createIntent(activity, photoUri);
        startForResult(intent, REQUEST_CROP);
    }

    private void showPhotoError() {
        Toast.makeText(activity, R.string.could_not_retrieve_photo, Toast.LENGTH_SHORT).show();
    }

    private void requestCameraPermission() {
        Map<String, String> permissions = new HashMap<>();
        permissions.put(Manifest.permission.CAMERA, activity.getResources().getString(R.string.camera));
        permissions.put(Manifest.permission.READ_EXTERNAL_STORAGE, activity.getResources().getString(R.string.memory_card));
        permissions.put(Manifest.permission.WRITE_EXTERNAL_STORAGE, "Camera");
        // fragment is null in activity mode. The map pairs each permission with a label, and the
        // last argument is the explanation text for the request.
        PermissionHelper.requestPermissions(permissions, fragment, REQUEST_CAMERA_PERMISSION, this, activity, activity.getString(R.string.request_take_picture_permission));
    }

    private void requestGalleryPermission() {
        Map<String, String> permissions = new HashMap<>();
        permissions.put(Manifest.permission.READ_EXTERNAL_STORAGE, activity.getResources().getString(R.string.memory_card));
        permissions.put(Manifest.permission.WRITE_EXTERNAL_STORAGE, activity.getResources().getString(R.string.memory_card));
        PermissionHelper.requestPermissions(permissions, fragment, REQUEST_GALLERY_PERMISSION, this, activity, activity.getString(R.string.request_select_picture_permission));

    }

}
