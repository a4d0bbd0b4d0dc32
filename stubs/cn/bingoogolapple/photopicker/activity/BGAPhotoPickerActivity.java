/* Stand-in for BGAPhotoPicker (cn.bingoogolapple.photopicker): picking photos. Not an Activity
   here: the intent is the system's image chooser (ACTION_GET_CONTENT), and getSelectedPhotos turns
   the Uris of its result into file paths. No camera. */
package cn.bingoogolapple.photopicker.activity;

import android.content.ClipData;
import android.content.Context;
import android.content.Intent;

import java.io.File;
import java.util.ArrayList;

import cn.bingoogolapple.photopicker.util.BGAPhotoHelper;

public final class BGAPhotoPickerActivity {

    private BGAPhotoPickerActivity() {
    }

    public static class IntentBuilder {
        private final Intent intent = new Intent(Intent.ACTION_GET_CONTENT);

        public IntentBuilder(Context context) {
            intent.setType("image/*");
            intent.addCategory(Intent.CATEGORY_OPENABLE);
        }

        /** No camera here, so the folder is not used. */
        public IntentBuilder cameraFileDir(File cameraFileDir) {
            return this;
        }

        /** More than one lets the chooser return several pictures. */
        public IntentBuilder maxChooseCount(int maxChooseCount) {
            intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, maxChooseCount > 1);
            return this;
        }

        /** The system chooser cannot be told what is already chosen. */
        public IntentBuilder selectedPhotos(ArrayList<String> selectedPhotos) {
            return this;
        }

        public IntentBuilder pauseOnScroll(boolean pauseOnScroll) {
            return this;
        }

        public Intent build() {
            return intent;
        }
    }

    /** File paths of the pictures in a chooser result (its clip data, else its data Uri). */
    public static ArrayList<String> getSelectedPhotos(Intent intent) {
        ArrayList<String> photos = new ArrayList<>();
        if (intent == null) return photos;
        ClipData clip = intent.getClipData();
        if (clip != null) {
            for (int i = 0; i < clip.getItemCount(); i++) {
                String path = BGAPhotoHelper.getFilePathFromUri(clip.getItemAt(i).getUri());
                if (path != null) photos.add(path);
            }
        } else {
            String path = BGAPhotoHelper.getFilePathFromUri(intent.getData());
            if (path != null) photos.add(path);
        }
        return photos;
    }
}
