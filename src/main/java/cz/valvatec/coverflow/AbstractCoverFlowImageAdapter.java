package cz.valvatec.coverflow;

import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import java.util.HashMap;
import java.util.Map;

/**
 * Adapter for {@link CoverFlow} whose items are images. Subclasses make the bitmap of a position in
 * {@link #createBitmap(int)}; each bitmap is made once and kept until the data set changes.
 */
public abstract class AbstractCoverFlowImageAdapter extends BaseAdapter {

    /**
     * Keyed by position; every bitmap made is held until notifyDataSetChanged.
     */
    private final Map<Integer, Bitmap> bitmaps = new HashMap<Integer, Bitmap>();

    /**
     * Creates the bitmap shown at the given position.
     *
     * @param position index of the item
     * @return bitmap of the item
     */
    protected abstract Bitmap createBitmap(int position);

    /**
     * Returns the bitmap of the position, creating it on first use.
     */
    @Override
    public final synchronized Bitmap getItem(int position) {
        // Synchronized, so a position's bitmap is created once even when calls come from several
        // threads.
        Bitmap bitmap = bitmaps.get(position);
        if (bitmap == null) {
            // A null bitmap is not cached and is created again on the next call.
            bitmap = createBitmap(position);
            bitmaps.put(position, bitmap);
        }
        return bitmap;
    }

    /**
     * The id is the position, so a selected item's id is the index of its image.
     */
    @Override
    public final long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Only an ImageView convertView is reused.
        ImageView imageView = convertView instanceof ImageView
                ? (ImageView) convertView : new ImageView(parent.getContext());
        imageView.setImageBitmap(getItem(position));
        return imageView;
    }

    /**
     * Drops the kept bitmaps, since positions may now hold other images, then notifies observers.
     */
    @Override
    public synchronized void notifyDataSetChanged() {
        // Cleared before observers are told, so views they rebuild get new bitmaps.
        bitmaps.clear();
        super.notifyDataSetChanged();
    }

}
