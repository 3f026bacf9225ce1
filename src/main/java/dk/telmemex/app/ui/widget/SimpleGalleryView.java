/*
 * Shows up to six image thumbnails in a three-column grid whose height fits the rows in use, and
 * reports taps with their position and URL. Callers pass either plain URLs or ProfileImage
 * objects. The URL list drives the item count and loading, while the optional ProfileImage list
 * only decides, per thumbnail, whether a busy overlay or a loading progress bar appears. Each new
 * set of URLs recomputes rowCount and the view height, deferring the height to the next global
 * layout when it comes out as zero.
 */
package dk.telmemex.app.ui.widget;

import android.content.Context;
import android.support.annotation.RequiresApi;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;

import dk.telmemex.app.R;
import dk.telmemex.app.model.ProfileImage;
import dk.telmemex.app.util.Callback;
import dk.telmemex.app.util.ImageUtils;
import dk.telmemex.app.util.ViewUtils;
import dk.telmemex.app.animation.ViewAnimator;
import dk.telmemex.app.logging.Logger;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class SimpleGalleryView extends FrameLayout {

    /**
     * Rows needed for the current URLs, from 0 to 2; read by columnHeight.
     */
    private int rowCount;

    /**
     * Shared with the adapter and the tap handler; it holds at most six entries and is cleared
     * rather than replaced.
     */
    private List<String> imageUrls;
    /**
     * May be null or a different length from imageUrls; bindThumbnail checks each position against
     * its size.
     */
    private List<ProfileImage> galleryImages;
    private ThumbnailAdapter adapter;
    private RecyclerView recyclerView;

    public SimpleGalleryView(Context context) {
        super(context);
        initView(context, null);
    }
    public SimpleGalleryView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context, attrs);
    }
    public SimpleGalleryView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context, attrs);
    }
    @RequiresApi(api = 21)
    public SimpleGalleryView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initView(context, attrs);
    }

    protected void initView(final Context context, AttributeSet attrs) {
        LayoutInflater inflater = LayoutInflater.from(context);
        View view = inflater.inflate(R.layout.simple_gallery_view, this);

        imageUrls = new ArrayList<>();
        adapter = new ThumbnailAdapter();
        recyclerView = view.findViewById(R.id.simple_gallery_view_recyclerview);

        RecyclerView.LayoutManager layoutManager = new GridLayoutManager(getContext(), 3);
        // This is a resource id, not a pixel value. The decoration gets rowCount by value,
        // which is still 0 at this point.
        int spacingSize = R.dimen.simple_gallery_thumbnail_padding;
        RecyclerView.ItemDecoration itemDecoration = new GridSpacingDecoration(context, spacingSize, 3, rowCount);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.addItemDecoration(itemDecoration);
        recyclerView.setOverScrollMode(OVER_SCROLL_NEVER);
        recyclerView.setAdapter(adapter);
        recyclerView.addOnItemTouchListener(new RecyclerView.SimpleOnItemTouchListener() {
            // Returning true from onSingleTapUp makes onTouchEvent report true only for the
            // finger-up of a tap, so scrolls and long presses are not treated as clicks.
            private final GestureDetector gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
                @Override public boolean onSingleTapUp(MotionEvent e) { return true; }
            });
            @Override public boolean onInterceptTouchEvent(RecyclerView recyclerView, MotionEvent e) {
                View childView = SimpleGalleryView.this.recyclerView.findChildViewUnder(e.getX(), e.getY());
                // A tap over a child is consumed here and is not passed on to the item views;
                // events outside any child fall through.
                if (childView != null && gestureDetector.onTouchEvent(e)) {
                    int position = SimpleGalleryView.this.recyclerView.getChildAdapterPosition(childView);
                    String url = imageUrls.get(position);
                    notifyImageClick(position, url);
                    return true;
                }
                return false;
            }
        });
    }

    protected int columnHeight(int width) {
        // Total grid height with square cells, where each row is a third of the width. With five
        // URLs rowCount is 2, and a 900 px width gives 2 * 900 / 3 = 600 px; multiplying before
        // dividing keeps the integer rounding to a single step.
        return rowCount * width / 3;
    }

    public void setGalleryImages(List<ProfileImage> images) {
        // Kept for bindThumbnail to read the per-image busy state; indices line up with imageUrls
        // because the URLs are taken in the same order.
        galleryImages = images;
        List<String> urls = new ArrayList<>();
        ProfileImage image;
        for (int i = 0; i < images.size(); i++) {
            image = images.get(i);
            urls.add(image.imageUrl);
        }
        setImagesUrls(urls);
    }
    public void setImagesUrls(String[] urls) {
        setImagesUrls(Arrays.asList(urls));
    }
    public void setImagesUrls(List<String> urls) {
        imageUrls.clear();
        // Only the first six URLs are kept, two full rows of three. The sublist is copied into
        // imageUrls, so later changes to the caller's list do not reach the grid.
        List<String> subset = urls.subList(0, Math.min(urls.size(), 6));
        imageUrls.addAll(subset);

        // Float division before ceil rounds partial rows up: 4 URLs give 4 / 3f = 1.33, so 2 rows,
        // and an empty list gives 0.
        rowCount = (int) Math.ceil(imageUrls.size() / 3f);

        // Width is 0 before the first layout, so the height is set again once layout has happened
        if (updateHeight() == 0) {
            Logger.debug("SimpleGalleryView", "PreferredHeight was 0, so we're attempting to fix it by setting height in a GlobalLayoutListener callback");
            ViewUtils.onGlobalLayoutOnce(this, GalleryLayoutListener.create(this));
        }
        requestLayout();
    }

    final int updateHeight() {
        int size = columnHeight(getWidth());
        // Writes the height straight into the existing layout params, so the view must already
        // have params from its parent or its layout.
        getLayoutParams().height = size;
        // Rebinds every thumbnail, since the whole URL list may have been replaced.
        adapter.notifyDataSetChanged();
        // A zero result, from a zero width or from having no rows, makes setImagesUrls retry after
        // layout.
        return size;
    }

    private OnImageClickListener clickListener;
    public void setOnImageClickListener(OnImageClickListener listener) {
        clickListener = listener;
    }
    private void notifyImageClick(int position, String url) {
        if (clickListener != null) {
            clickListener.onImageClick(position, url);
        }
    }

    private class ThumbnailAdapter extends RecyclerView.Adapter<ThumbnailAdapter.ThumbnailViewHolder> {
        @Override public void onBindViewHolder(ThumbnailViewHolder holder, int position) {
            bindThumbnail(holder, position);
        }
        @Override public ThumbnailViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return createThumbnailHolder(parent, viewType);
        }
        @Override public int getItemCount() {
            return imageUrls.size();
        }

        public ThumbnailViewHolder createThumbnailHolder(ViewGroup parent, int viewType) {
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            final View view = inflater.inflate(R.layout.simple_gallery_thumbnail_view, parent, false);
            return new ThumbnailViewHolder(view);
        }

        public void bindThumbnail(final ThumbnailViewHolder holder, int position) {
            boolean wasPreviouslyLoaded = false;
            // The ProfileImage entry is consulted only when one exists for this position; with
            // plain URLs the overlay is left untouched.
            if (galleryImages != null && galleryImages.size() > 0 && position < galleryImages.size()) {
                ProfileImage image = galleryImages.get(position);
                // A present image gets the busy overlay and is loaded without a progress bar;
                // otherwise the overlay fades out.
                if (image.isPresent()) {
                    wasPreviouslyLoaded = true;
                    holder.busyOverlay.setVisibility(View.VISIBLE);
                } else {
                    ViewAnimator.fadeOut(holder.busyOverlay, View.INVISIBLE);
                }
            }
            String url = imageUrls.get(position);
            if (!wasPreviouslyLoaded) {
                // The spinner is shown before the load and faded out on both success and error, so
                // it is hidden whichever way the request ends.
                holder.progressBar.setVisibility(View.VISIBLE);

                Callback<Void, Exception> callback = new Callback<Void, Exception>() {
                    @Override public void onError(Exception error) {
                        ViewAnimator.fadeOut(holder.progressBar, View.INVISIBLE);
                    }
                    @Override public void onSuccess(Void data) {
                        ViewAnimator.fadeOut(holder.progressBar, View.INVISIBLE);
                    }
                };
                ImageUtils.loadImage(url, holder.imageView, callback);
            } else {
                ImageUtils.loadImage(url, holder.imageView);
            }
        }

        class ThumbnailViewHolder extends RecyclerView.ViewHolder {
            private final ImageView imageView;
            private final View busyOverlay;
            private final ProgressBar progressBar;
            public ThumbnailViewHolder(View view) {
                super(view);
                imageView = view.findViewById(R.id.simple_gallery_thumbnail_imageview);
                busyOverlay = view.findViewById(R.id.gallery_image_busy_overlay);
                progressBar = view.findViewById(R.id.gallery_image_progressbar);
            }
        }
    }

    public interface OnImageClickListener {
        void onImageClick(int position, String url);
    }
}
