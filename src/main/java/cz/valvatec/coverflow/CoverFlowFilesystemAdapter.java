package cz.valvatec.coverflow;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import cz.valvatec.R;
import cz.valvatec.utils.GuideUtils;

import java.io.File;

/**
 * Adapter is create as implementation of {@link AbstractCoverFlowImageAdapter}
 * which was created to easy bitmap manipulation. This implementation produces
 * bitmap where height is loaded from resources and width is scaled to keep
 * the aspect ratio of the loaded image.
 */
public class CoverFlowFilesystemAdapter extends AbstractCoverFlowImageAdapter {

    private static final String TAG = CoverFlowFilesystemAdapter.class.getSimpleName();

    private String[] imagePaths = new String[0];

    private Context context;

    public CoverFlowFilesystemAdapter(Context context) {
        this.context = context;
    }

    /**
     * Copies the array so later changes by the caller do not alter the adapter's contents, then
     * notifies so the view reloads its items.
     */
    public final synchronized void setResources(String[] imagePaths) {
        this.imagePaths = new String[imagePaths.length];
        System.arraycopy(imagePaths, 0, this.imagePaths, 0, this.imagePaths.length);
        notifyDataSetChanged();
    }

    @Override
    public synchronized int getCount() {
        Log.i(TAG, "getCount=" + imagePaths.length);
        return imagePaths.length;
    }

    @Override
    protected synchronized Bitmap createBitmap(int position) {
        Log.v(TAG, "creating item " + position);
        String filename = imagePaths[position];
        File file = new File(GuideUtils.getAppDataDirectory(), filename);
        Log.i("GalleryPoinotList", "creating bitmap " + file);

        BitmapFactory.Options options = new BitmapFactory.Options();
        // Without this, decoding could apply density scaling before the resize, so the logged size
        // would not be the file's pixel size.
        options.inScaled = false;
        int resizeHeight = context.getResources().getDimensionPixelSize(R.dimen.coverflowImageHeight);        
        Bitmap result = BitmapFactory.decodeFile(file.getAbsolutePath(), options);
        // A missing or undecodable file gives no bitmap, and its item shows empty.
        if (result == null) {
            return null;
        }
        Log.d(TAG, "Size of loaded image: " + result.getWidth() + "x" + result.getHeight() + " D=" + result.getDensity());
        
        // Multiplies before dividing so integer division does not lose precision: a 800x600 image
        // with a 300 px height gives 800*300/600 = 400 px wide.
        int newWidth = result.getWidth() * resizeHeight / result.getHeight();
        result = Bitmap.createScaledBitmap(result, newWidth, resizeHeight, true);

        Log.d(TAG, "Size of resized image: " + result.getWidth() + "x" + result.getHeight() + " D=" + result.getDensity());

        return result;
    }

}
