/*
 * A Glide bitmap target that holds an output file name, a compress format and a quality. The
 * shorter constructors default to JPEG at quality 70 and, when no size is given, to the original
 * image size.
 */
package id.co.norvarel.classes;

import android.graphics.Bitmap;

import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.target.Target;
import com.bumptech.glide.request.transition.Transition;

public class GlideSaveFileTarget extends SimpleTarget<Bitmap> {
    String fileName;
    Bitmap.CompressFormat format;
    int quality;

    public GlideSaveFileTarget(String fileName) {
        this(fileName, Target.SIZE_ORIGINAL, Target.SIZE_ORIGINAL, Bitmap.CompressFormat.JPEG, 70);
    }

    public GlideSaveFileTarget(String fileName, int width, int height) {
        this(fileName, width, height, Bitmap.CompressFormat.JPEG, 70);
    }

    public GlideSaveFileTarget(String fileName, int width, int height, Bitmap.CompressFormat format, int quality) {
        super(width, height);
        this.fileName = fileName;
        this.format = format;
        this.quality = quality;
    }

    /**
     * This callback and the two save callbacks have empty bodies here, so nothing is written
     * unless a subclass overrides them.
     */
    @Override
    public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {

    }

    public void onFileSaved() {

    }

    public void onSaveException(Exception e) {

    }
}
