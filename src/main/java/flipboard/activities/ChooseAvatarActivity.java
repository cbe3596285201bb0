/*
 * Abstract base for screens that change the user's avatar. The current avatar URL lives in
 * avatarUrls[0], taken from the "flipboard" account on first create, kept across configuration
 * changes, and shown on each start. choosePicture offers camera, gallery and the images of other
 * logged-in accounts through a dialog. handlePictureResult turns a camera thumbnail (request 8281)
 * or a gallery file (request 8282) into a square, upright JPEG and uploads it with a progress
 * dialog. A gallery path that is an http(s) URL is fetched instead, with RequestErrorCallback
 * given the original result arguments.
 */
package flipboard.activities;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;

import flipboard.app.AppIds;
import flipboard.app.DrawableRes;
import flipboard.app.MenuIds;
import flipboard.app.StringIds;
import flipboard.gui.FLImageView;
import flipboard.gui.MessageToast;
import flipboard.gui.dialog.DialogBuilder;
import flipboard.gui.dialog.ProgressDialog;
import flipboard.io.FetchManager;
import flipboard.io.ImageRequest;
import flipboard.model.ConfigService;
import flipboard.service.Account;
import flipboard.service.FlipboardManager;
import flipboard.util.AndroidUtil;
import flipboard.util.Log;
import flipboard.util.Strings;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public abstract class ChooseAvatarActivity extends FlipboardActivity {
    /**
     * Logger for this chooser, used when no usable bitmap came back.
     */
    Log logger = Log.getLogger("avatar chooser");

    /**
     * Single-element array whose slot 0 holds the avatar URL; it may stay null when there is no
     * flipboard account.
     */
    protected String[] avatarUrls;

    /**
     * Package-level entry point so other classes can run the same result handling with the
     * original request and result codes.
     */
    static void handlePictureResultFor(ChooseAvatarActivity activity, int requestCode, int resultCode, Intent data) {
        activity.handlePictureResult(requestCode, resultCode, data);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Holds the array returned by onRetainCustomNonConfigurationInstance, so after a rotation
        // the URL in use is kept instead of being read from the account again.
        avatarUrls = (String[]) getLastCustomNonConfigurationInstance();
        if (avatarUrls == null) {
            avatarUrls = new String[1];
            Account myAccount = FlipboardManager.instance.getUser().findAccount("flipboard");
            if (myAccount != null) {
                avatarUrls[0] = myAccount.getImage();
            }
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Reloads the avatar each time the activity starts, so a URL changed while stopped is
        // shown.
        loadAvatar();
    }

    public void choosePicture(View view) {
        List<String> avatarLabels = new ArrayList<>();
        List<Object> avatarValues = new ArrayList<>();
        avatarLabels.add(getString(StringIds.takePicture));
        avatarValues.add(DrawableRes.cameraIcon);
        avatarLabels.add(getString(StringIds.choosePicture));
        avatarValues.add(DrawableRes.galleryIcon);

        // Two fixed rows (camera, gallery) come first; this count goes to the listener with
        // accountSections, whose order matches the rows added after them.
        int offset = avatarLabels.size();
        List<ConfigService> serviceSectionInfos = flipboardManager.getLoggedInServices();
        List<ConfigService> accountSections = new ArrayList<>();
        for (ConfigService serviceInfo : serviceSectionInfos) {
            Account newAccount = flipboardManager.getUser().findAccount(serviceInfo.serviceName);
            // Assumes every logged-in service has an account; a null from findAccount would throw
            // here.
            boolean hasImageUrl = newAccount.getImage() != null;
            // Accounts without an image are left out, as is any service whose title is flipboard
            // in any letter case; the test is on the title, not the service name.
            if (hasImageUrl && !"flipboard".equalsIgnoreCase(serviceInfo.getTitle())) {
                accountSections.add(serviceInfo);
            }
        }
        for (ConfigService section : accountSections) {
            Account newAccount = flipboardManager.getUser().findAccount(section.serviceName);
            avatarLabels.add(Strings.format("%s (%s)", section.getTitle(), newAccount.getDisplayName()));
            // Values mix drawable resource ids for the fixed rows with image URL strings for
            // account rows.
            avatarValues.add(newAccount.getImage());
        }
        DialogBuilder builder = new DialogBuilder();
        builder.setTitle(StringIds.chooseAvatarTitle);
        builder.setAdapter(new AvatarListAdapter(this, avatarLabels, avatarValues));
        builder.setListener(new AvatarSourceDialogListener(this, accountSections, offset));
        builder.show(getSupportFragmentManager(), "source");
    }

    @Override
    public final Object onRetainCustomNonConfigurationInstance() {
        return avatarUrls;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        handlePictureResult(requestCode, resultCode, data);
    }

    private void handlePictureResult(int requestCode, int resultCode, Intent data) {
        if (resultCode==RESULT_OK) {
            Bitmap image = null;
            int orientation = 0;
            if (requestCode == 8281) {
                // The camera returns only a small bitmap in the "data" extra; a missing intent or
                // extras gives null, which is logged below.
                image = (data == null || data.getExtras() == null) ? null : (Bitmap) data.getExtras().get("data");
            } else if (requestCode == 8282) {
                if (data == null) {
                    return;
                }
                Uri uri = data.getData();
                String selectedImagePath = AndroidUtil.getPathFromUri(uri, this);

                if (selectedImagePath == null) {
                    MessageToast.showMessage(this, getString(StringIds.imageLoadFailed));
                    return;
                }

                // figure out whether to request the image at a smaller size
                BitmapFactory.Options o = new BitmapFactory.Options();
                o.inJustDecodeBounds = true;
                BitmapFactory.decodeFile(selectedImagePath, o);
                // Reads only the dimensions first to pick a sample size from whole multiples of
                // 256; for 3000x2000 that is min(11, 7) = 7, while 400x300 gives 1 and no
                // sampling.
                int scaleDown = Math.min(o.outWidth / 256, o.outHeight / 256);

                o = new BitmapFactory.Options();
                if (scaleDown > 1) {
                    o.inSampleSize = scaleDown;
                }
                image = BitmapFactory.decodeFile(selectedImagePath, o);

                // A path that fails to decode but is an http(s) URL is fetched over the network;
                // handling returns now and continues through the request observer while the
                // progress dialog is up.
                if (image == null && (selectedImagePath.startsWith("http:") || selectedImagePath.startsWith("https:"))) {
                    ImageRequest req = FetchManager.instance.load(selectedImagePath);
                    showProgressDialog();
                    req.addObserver(new RequestErrorCallback(this, data, requestCode, resultCode));
                    return;
                }

                if (image == null) {
                    MessageToast.showMessage(this, getString(StringIds.imageLoadFailed));
                    return;
                }
                // Caps the longer side at 256 and keeps the aspect ratio; 1000x600 becomes
                // 256x153, since 600 / 1000 * 256 = 153.6 is truncated.
                if (image.getWidth() > 256 || image.getHeight() > 256) {
                    int newWidth, newHeight;
                    if (image.getWidth() > image.getHeight()) {
                        newWidth = 256;
                        newHeight = (int) ((double) image.getHeight() / image.getWidth() * 256.0);
                    } else {
                        newHeight = 256;
                        newWidth = (int) ((double) image.getWidth() / image.getHeight() * 256.0);
                    }
                    image = Bitmap.createScaledBitmap(image, newWidth, newHeight, true);
                }

                // read the rotation from the EXIF data
                try {
                    // Orientation is read only for gallery files; camera images keep an angle of
                    // 0. Other EXIF values such as mirrored ones map to 0, and an IOException is
                    // reported with the angle left at 0.
                    ExifInterface exif = new ExifInterface(selectedImagePath);
                    int inOrientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);

                    switch (inOrientation) {
                        case ExifInterface.ORIENTATION_ROTATE_90:
                            orientation = 90;
                            break;
                        case ExifInterface.ORIENTATION_ROTATE_180:
                            orientation = 180;
                            break;
                        case ExifInterface.ORIENTATION_ROTATE_270:
                            orientation = 270;
                            break;
                        default:
                            orientation = 0;
                            break;
                    }
                } catch (IOException e) {
                    Log.errorLogger.report(e);
                }
            }

            if (image == null) {
                logger.e("No valid bitmap, can't update avatar");
            } else {
                // Center-crops to a square of the shorter side; a 256x153 image keeps 153x153
                // starting at x = (256 - 153) / 2 = 51.
                final int scaledDim = Math.min(image.getWidth(), image.getHeight());
                if (image.getWidth() > scaledDim) {
                    image = Bitmap.createBitmap(image, (image.getWidth() - scaledDim) / 2, 0, scaledDim, scaledDim);
                } else if (image.getHeight() > scaledDim) {
                    image = Bitmap.createBitmap(image, 0, (image.getHeight() - scaledDim) / 2, scaledDim, scaledDim);
                }

                // Rotation is about the square's center into a new square bitmap of the same size,
                // so 90, 180 and 270 degrees stay inside the bounds; the unrotated bitmap is
                // recycled.
                if (orientation != 0) {
                    // transform it properly
                    Bitmap bmOrg = Bitmap.createBitmap(scaledDim, scaledDim, image.getConfig());
                    Canvas canvas = new Canvas(bmOrg);
                    Matrix matrix = new Matrix();
                    matrix.setRotate(orientation, scaledDim / 2f, scaledDim / 2f);
                    canvas.drawBitmap(image, matrix, new Paint());
                    image.recycle();
                    image = bmOrg;
                }

                ByteArrayOutputStream bs = new ByteArrayOutputStream();
                // Encodes at JPEG quality 100; the bitmap is recycled once its bytes are taken,
                // and the upload gets the byte count and the image/jpeg type.
                image.compress(Bitmap.CompressFormat.JPEG, 100, bs);
                byte[] bytes = bs.toByteArray();
                image.recycle();
                AvatarUploadCallback callback = new AvatarUploadCallback(this);
                showProgressDialog();
                flipboardManager.uploadAvatar(bytes, "image/jpeg", bytes.length, callback);
            }
        }
    }

    private void showProgressDialog() {
        FragmentManager fm = getSupportFragmentManager();
        // Shown only while resumed and only if no "progress" fragment already exists, so repeated
        // calls do not stack dialogs.
        if (resumed && fm.findFragmentByTag("progress") == null) {
            ProgressDialog dialog = new ProgressDialog();
            dialog.setMessage(StringIds.avatarProgress);
            dialog.setCallbacks(new AvatarDialogCallbacks(this));
            dialog.show(fm, "progress");
        }
    }

    protected final void dismissProgressDialog() {
        DialogFragment dialog = (DialogFragment) getSupportFragmentManager().findFragmentByTag("progress");
        // Dismisses only when the dialog's activity is resumed; that activity must be a
        // FlipboardActivity for the cast to hold.
        if (dialog!=null && ((FlipboardActivity)dialog.getActivity()).resumed) {
            dialog.dismiss();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The avatar menu exists only when flipsterEnabled is set; true is returned either way.
        if (FlipboardManager.instance.flipsterEnabled) {
            MenuInflater inflater = getMenuInflater();
            inflater.inflate(MenuIds.avatarMenu, menu);
        }
        return true;
    }

    final void loadAvatar() {
        FLImageView avatarImage = (FLImageView) findViewById(AppIds.avatarImage);
        if (avatarImage != null) {
            // The placeholder drawable is set before the URL, so something is shown when
            // avatarUrls[0] is null or still loading.
            avatarImage.setResourceId(DrawableRes.avatarPlaceholder);
            avatarImage.setImageUrl("");
            avatarImage.setImageUrl(avatarUrls[0]);
        }
    }
}
