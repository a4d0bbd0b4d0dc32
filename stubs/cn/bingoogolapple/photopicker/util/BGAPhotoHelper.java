/* Stand-in for BGAPhotoPicker (cn.bingoogolapple.photopicker): picking a picture from the system
   gallery, cropping it with the system crop intent, and turning a picked Uri into a file path. */
package cn.bingoogolapple.photopicker.util;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;

import com.blankj.utilcode.util.Utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class BGAPhotoHelper {

    private final File cameraFileDir;
    private String cropFilePath;

    public BGAPhotoHelper(File cameraFileDir) {
        this.cameraFileDir = cameraFileDir;
    }

    /** The system gallery; its result's data is the picked picture's Uri. */
    public Intent getChooseSystemGalleryIntent() {
        Intent intent = new Intent(Intent.ACTION_PICK);
        intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
        return intent;
    }

    /**
     * The system crop intent for this picture, writing to a new file in the camera folder
     * (getCropFilePath). The file starts as a copy of the picture, so it holds the uncropped
     * picture when the cropper writes nothing.
     */
    public Intent getCropIntent(String inputFilePath, int width, int height) throws IOException {
        File input = new File(inputFilePath);
        if (!input.isFile()) throw new IOException("No picture at " + inputFilePath);
        if (!cameraFileDir.isDirectory() && !cameraFileDir.mkdirs()) {
            throw new IOException("Cannot create " + cameraFileDir);
        }
        File output = new File(cameraFileDir, "crop_" + System.currentTimeMillis() + ".jpg");
        try (InputStream in = new FileInputStream(input)) {
            copy(in, output);
        }
        cropFilePath = output.getAbsolutePath();
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(Uri.fromFile(input), "image/*");
        intent.putExtra("crop", "true");
        intent.putExtra("aspectX", width);
        intent.putExtra("aspectY", height);
        intent.putExtra("outputX", width);
        intent.putExtra("outputY", height);
        intent.putExtra("scale", true);
        intent.putExtra("return-data", false);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(output));
        intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        return intent;
    }

    /** The file the last crop intent writes to. */
    public String getCropFilePath() {
        return cropFilePath;
    }

    /**
     * A file path for a picked picture: the path of a file Uri; for a content Uri the media
     * store's file when readable, else a copy in the app's cache. Null when it cannot be read.
     */
    public static String getFilePathFromUri(Uri uri) {
        if (uri == null) return null;
        String scheme = uri.getScheme();
        if (scheme == null || ContentResolver.SCHEME_FILE.equals(scheme)) return uri.getPath();
        if (!ContentResolver.SCHEME_CONTENT.equals(scheme)) return null;
        Context app = Utils.getApp();
        ContentResolver resolver = app.getContentResolver();
        try (Cursor cursor = resolver.query(uri, new String[]{MediaStore.Images.Media.DATA}, null, null, null)) {
            if (cursor != null && cursor.moveToFirst()) {
                int column = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
                String path = column >= 0 ? cursor.getString(column) : null;
                if (path != null && new File(path).canRead()) return path;
            }
        } catch (RuntimeException ignored) {
            // No _data column: copy below.
        }
        File dir = new File(app.getCacheDir(), "photopicker");
        if (!dir.isDirectory() && !dir.mkdirs()) return null;
        File copy = new File(dir, "pick_" + System.nanoTime() + ".jpg");
        try (InputStream in = resolver.openInputStream(uri)) {
            if (in == null) return null;
            copy(in, copy);
        } catch (IOException | RuntimeException e) {
            return null;
        }
        return copy.getAbsolutePath();
    }

    private static void copy(InputStream in, File to) throws IOException {
        try (OutputStream out = new FileOutputStream(to)) {
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) > 0) out.write(buffer, 0, n);
        }
    }
}
