/*
 * Gives a RecyclerView six gallery slots drawn from the shared ProfileEditRegistry. Indexes below
 * the registry's image count become image cells, and the rest become empty placeholders.
 * getItemViewType picks the kind and onCreateViewHolder inflates the matching layout.
 * onBindViewHolder fills only image cells, loading each image's URL through ImageUtils.
 */
package dk.telmemex.app.ui.settings;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import dk.telmemex.app.App;
import dk.telmemex.app.R;
import dk.telmemex.app.manager.ProfileEditRegistry;
import dk.telmemex.app.model.ProfileImage;
import dk.telmemex.app.util.CancellableCallback;
import dk.telmemex.app.util.ImageUtils;

public class ProfileGalleryAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * View-type codes produced by getItemViewType and checked when creating and binding holders;
     * they only need to differ.
     */
    private static final int IMAGE_VIEW = 0;
    private static final int PLACEHOLDER_VIEW = 1;

    /**
     * Taken once from the current session. getImages() is read again on every type query and bind,
     * so each rebind follows the registry's current list.
     */
    private final ProfileEditRegistry galleryManager = App.getSession().getManager().getListenerRegistry();

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder;

        if (viewType == IMAGE_VIEW) {
            // attachToRoot is false because RecyclerView attaches item views itself.
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.edit_profile_gallery_image, parent, false);
            holder = new GalleryImageViewHolder(view);
        } else {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.edit_profile_gallery_placeholder, parent, false);
            holder = new PlaceholderViewHolder(view);
        }

        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Placeholders hold no data. The cast holds because onCreateViewHolder builds a
        // GalleryImageViewHolder for exactly IMAGE_VIEW.
        if (holder.getItemViewType() == IMAGE_VIEW) {
            bindGalleryImage((GalleryImageViewHolder) holder, position);
        }
    }

    @Override
    public int getItemCount() {
        // Fixed number of gallery slots; unused ones show a placeholder.
        return 6;
    }

    @Override
    public int getItemViewType(int position) {
        // Example: with four images, positions 0 to 3 are image slots and 4 and 5 are
        // placeholders. Images past the sixth get no slot.
        return position < galleryManager.getImages().size() ? IMAGE_VIEW : PLACEHOLDER_VIEW;
    }

    private void bindGalleryImage(final GalleryImageViewHolder holder, int position) {
        final ProfileImage image = galleryManager.getImages().get(position);

        // A present image shows the busy overlay and loads without a callback. A non-present one
        // hides the overlay and shows the progress bar during its load.
        if (image.isPresent()) {
            holder.busyOverlay.setVisibility(View.VISIBLE);
        } else {
            holder.busyOverlay.setVisibility(View.GONE);
        }

        if (!image.isPresent()) {
            holder.progressBar.setVisibility(View.VISIBLE);
            // Success, error and cancel each hide the progress bar, so whichever outcome the
            // loader reports clears it.
            ImageUtils.loadImage(image.imageUrl, holder.imageView, new CancellableCallback<Void, Exception>() {
                @Override
                public void onSuccess(Void result) {
                    onLoadSuccess(result);
                }

                @Override
                public void onCancel() {
                    holder.progressBar.setVisibility(View.GONE);
                }

                @Override
                public void onError(Exception error) {
                    onLoadError(error);
                }

                public void onLoadSuccess(Void result) {
                    holder.progressBar.setVisibility(View.GONE);
                }

                public void onLoadError(Exception error) {
                    holder.progressBar.setVisibility(View.GONE);
                }
            });
        } else {
            ImageUtils.loadImage(image.imageUrl, holder.imageView);
        }

    }

    class GalleryImageViewHolder extends RecyclerView.ViewHolder {
        public final ImageView imageView;
        public final RelativeLayout busyOverlay;
        public final ProgressBar progressBar;

        public GalleryImageViewHolder(View view) {
            super(view);
            // Child views are looked up once here so every bind reuses them.
            imageView = view.findViewById(R.id.edit_profile_gallery_imageview);
            busyOverlay = view.findViewById(R.id.edit_profile_gallery_image_busy_overlay);
            progressBar = view.findViewById(R.id.edit_profile_gallery_image_progressbar);
        }
    }

    class PlaceholderViewHolder extends RecyclerView.ViewHolder {
        public PlaceholderViewHolder(View view) {
            super(view);
        }
    }

}
