package com.mireza.russianrouletterevolver;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Environment;
import android.support.v4.content.FileProvider;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Saves the share picture, or sends it with the share text to other apps.
 */
public class Share {
    private static final int VK_REQUEST = 3;

    private Activity mActivity;

    public Share(Activity activity) {
        mActivity = activity;
    }

    /**
     * kind is "save" (a PNG file in the pictures folder), "share" (any app, through a chooser),
     * "in" (Instagram) or "vk" (VK, with its result sent to activityResultVK).
     */
    public void shareButtons(Bitmap picture, String kind, String text) {
        try {
            switch (kind) {
                case "save":
                    File file = writePicture(picture, Environment.getExternalStoragePublicDirectory(
                            Environment.DIRECTORY_PICTURES), "revolver_" + System.currentTimeMillis() + ".png");
                    toast(mActivity.getString(R.string.picture_saved, file.getAbsolutePath()));
                    break;
                case "share":
                    mActivity.startActivity(Intent.createChooser(sendIntent(picture, text), null));
                    break;
                case "in":
                    sendToApp(sendIntent(picture, text), "com.instagram.android", "Instagram", -1);
                    break;
                case "vk":
                    sendToApp(sendIntent(picture, text), "com.vkontakte.android", "VK", VK_REQUEST);
                    break;
            }
        } catch (IOException e) {
            toast(e.getMessage());
        }
    }

    /**
     * Returns 0 for the result of the VK request, which it takes, and 1 for any other.
     */
    public int activityResultVK(int requestCode, int resultCode, Intent data) {
        return requestCode == VK_REQUEST ? 0 : 1;
    }

    private void sendToApp(Intent intent, String appPackage, String appName, int requestCode) {
        intent.setPackage(appPackage);
        if (intent.resolveActivity(mActivity.getPackageManager()) == null) {
            toast(mActivity.getString(R.string.app_not_installed, appName));
        } else {
            mActivity.startActivityForResult(intent, requestCode);
        }
    }

    /**
     * The picture goes through the app's cache folder and FileProvider, so no permission is
     * needed.
     */
    private Intent sendIntent(Bitmap picture, String text) throws IOException {
        File file = writePicture(picture, mActivity.getCacheDir(), "share.png");
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("image/png");
        intent.putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(mActivity,
                mActivity.getPackageName() + ".fileprovider", file));
        intent.putExtra(Intent.EXTRA_TEXT, text);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        return intent;
    }

    private File writePicture(Bitmap picture, File folder, String name) throws IOException {
        folder.mkdirs();
        File file = new File(folder, name);
        FileOutputStream out = new FileOutputStream(file);
        try {
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        } finally {
            out.close();
        }
        return file;
    }

    private void toast(String message) {
        Toast.makeText(mActivity, message, Toast.LENGTH_LONG).show();
    }
}
