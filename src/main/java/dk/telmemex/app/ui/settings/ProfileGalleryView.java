/*
 * Shows the profile photo grid: a three-column RecyclerView backed by six ProfileGalleryCell
 * entries held in the session's ProfileEditRegistry, which EditProfileActivity also uses. A tap on
 * a cell records selectedPosition and tells the hosting activity through ItemChangeListener, which
 * opens the picker sheet. The picked or captured photo comes back through handleActivityResult and
 * is uploaded into a cell. While the activity has this view registered, the registry calls
 * onDelete, onSelect and onDeselect, and each of them redraws part of the grid.
 */
package dk.telmemex.app.ui.settings;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;

import dk.telmemex.app.App;
import dk.telmemex.app.R;
import dk.telmemex.app.manager.ProfileEditRegistry;
import dk.telmemex.app.ui.widget.GridSpacingDecoration;
import dk.telmemex.app.util.BundleUtils;
import dk.telmemex.app.util.ImageUtils;
import dk.telmemex.app.util.ViewUtils;

public class ProfileGalleryView extends RelativeLayout implements ImageDeleteListener, SelectionListener {

    RecyclerView recyclerView;
    /**
     * Number of columns. Both the layout manager and the spacing decoration use it.
     */
    private final int spanCount = 3;
    ProfileGalleryAdapter adapter;
    private ProfileEditRegistry galleryManager;
    private final int itemSpacing = 2;
    private final int placeholderType = 1;

    /**
     * Adapter position of the last tapped cell, or -1 when restored without a saved value. It is
     * used directly as an index into the registry's cell list.
     */
    private int selectedPosition;
    /**
     * Location of the camera output file, set by the activity before it launches the camera.
     */
    private String photoLocation;
    private ItemChangeListener tapListener;

    public ProfileGalleryView(Context context) {
        super(context);
        initViews(context);
    }

    public ProfileGalleryView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    public ProfileGalleryView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews(context);
    }

    private void initViews(Context context) {
        // In the layout editor there is no session, so the registry is not fetched there.
        if (!isInEditMode()) {
            galleryManager = App.getSession()
                                .getManager()
                                .getListenerRegistry();
        }
        View view = LayoutInflater.from(context).inflate(R.layout.profile_gallery_view, this, true);
        recyclerView = view.findViewById(R.id.recycler_view);
        Activity hostingActivity = getHostingActivity();
        // The tap listener is set only when the hosting activity implements ItemChangeListener.
        if (hostingActivity != null && hostingActivity instanceof ItemChangeListener) {
            tapListener = (ItemChangeListener) hostingActivity;
        }
    }

    public void setupGallery() {
        final GridLayoutManager layoutMgr = new GridLayoutManager(getContext(), spanCount);
        // Auto-measure is off because the height is set explicitly once the width is known.
        layoutMgr.setAutoMeasureEnabled(false);
        recyclerView.setLayoutManager(layoutMgr);

        adapter = new ProfileGalleryAdapter();
        recyclerView.setAdapter(adapter);

        recyclerView.addItemDecoration(new GridSpacingDecoration(getContext(),
                R.dimen.simple_gallery_thumbnail_padding,
                spanCount,
                itemSpacing));

        // Size the grid to two rows of square cells once its width is known
        ViewUtils.onGlobalLayoutOnce(recyclerView, () -> {
            // Three square columns are width / 3 each, so two rows take 2 * width / 3. A width of
            // 900 gives a height of 599.
            int height = recyclerView.getWidth() * 2 / 3 - 1;
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) recyclerView.getLayoutParams();
            layoutParams.height = height;
            recyclerView.setLayoutParams(layoutParams);
            adapter.notifyDataSetChanged();
        });

        // Reports true only for a completed single tap, so scrolls and flings never select a cell.
        final GestureDetector gestureDetector =
                new GestureDetector(getContext(), new GestureDetector.SimpleOnGestureListener() {
                    @Override
                    public boolean onSingleTapUp(MotionEvent e) {
                        return true;
                    }
                });
        recyclerView.addOnItemTouchListener(new RecyclerView.SimpleOnItemTouchListener() {
            @Override
            public boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent e) {
                View childView = recyclerView.findChildViewUnder(e.getX(), e.getY());
                if (childView != null && gestureDetector.onTouchEvent(e)) {
                    selectedPosition = recyclerView.getChildAdapterPosition(childView);
                    // View type 0 goes to onItemInserted and type 1 to onItemRemoved. Any other
                    // type records the position without notifying.
                    if (adapter.getItemViewType(selectedPosition) == 0) {
                        tapListener.onItemInserted(selectedPosition);
                    } else if (adapter.getItemViewType(selectedPosition) == 1) {
                        tapListener.onItemRemoved(selectedPosition);
                    }
                }
                // Returning false lets the RecyclerView and its children still receive the touch.
                return false;
            }
        });
        // Creates cells with indices 0 to 5 in the shared registry, which the adapter and
        // removeSelectedItem work on.
        for (int i = 0; i < 6; i++) {
            galleryManager.addSectionListener(new ProfileGalleryCell(i));
        }
    }

    public void refresh() {
        adapter.notifyDataSetChanged();
    }

    public boolean handleActivityResult(Context context, int reqCode, Intent data) {
        switch (reqCode) {
            // Returns true only when a photo was applied. A false result lets the activity's own
            // switch handle the code.
            case EditProfileActivity.PLACEHOLDER_FROM_GALLERY_REQUEST:
                if (data.getData() != null) {
                    String imagePath = ImageUtils.resolveImagePath(getContext(), data.getData());
                    applyPhoto(context, imagePath);
                    return true;
                }
                break;
            case EditProfileActivity.PLACEHOLDER_FROM_CAMERA_REQUEST:
                if (!TextUtils.isEmpty(photoLocation)) {
                    applyPhoto(context, photoLocation);
                    return true;
                }
                break;
        }
        return false;
    }

    private void applyPhoto(Context context, String photoLocation) {
        // If the selected cell holds no image, the photo goes to the cell at the image count
        // instead, and an image in the selected cell is replaced. For example, with 2 images a
        // photo for empty cell 4 goes to cell 2.
        if (!galleryManager.getSectionListeners()
                          .get(selectedPosition)
                          .isUploaded()) {
            galleryManager.getSectionListeners()
                          .get(galleryManager.getImages()
                                             .size())
                          .uploadImage(context, photoLocation);
        } else {
            galleryManager.getSectionListeners()
                          .get(selectedPosition)
                          .uploadImage(context, photoLocation);
        }
    }

    public void setDataFromSavedInstanceState(Bundle savedInstanceState) {
        // Without saved values the location is empty and the selection is -1, which no cell
        // matches.
        photoLocation = BundleUtils.getStringOr(savedInstanceState, EditProfileActivity.STATE_PHOTO_LOCATION, "");
        selectedPosition =
                BundleUtils.getIntOr(savedInstanceState, EditProfileActivity.STATE_GALLERY_INDEX_SELECTED, -1);
    }

    private Activity getHostingActivity() {
        Context context = getContext();
        // A view's context may be a wrapper around the activity, so base contexts are unwrapped
        // until an Activity is found. The result is null when the chain holds none.
        while (context instanceof ContextWrapper) {
            if (context instanceof Activity) {
                return (Activity) context;
            }
            context = ((ContextWrapper) context).getBaseContext();
        }
        return null;
    }

    public int getGalleryPositionSelected() {
        return selectedPosition;
    }

    public String getPhotoLocationString() {
        return photoLocation;
    }

    public void setPhotoLocationString(String string) {
        photoLocation = string;
    }

    /**
     * Removes the selected cell, shifts later cells' indices down and appends a new cell, so the
     * list keeps its length. For example, removing position 1 from cells 0–5 leaves indices 0, 1,
     * 2, 3, 4, then a new cell 5.
     */
    public void removeSelectedItem() {
        galleryManager.getSectionListeners()
                      .get(selectedPosition)
                      .deleteImage();
        galleryManager.getSectionListeners()
                      .remove(selectedPosition);
        for (int i = selectedPosition; i < galleryManager.getSectionListeners()
                                                         .size(); i++) {
            galleryManager.getSectionListeners()
                          .get(i)
                          .decrementIndex();
        }
        galleryManager.getSectionListeners()
                      .add(new ProfileGalleryCell(galleryManager.getSectionListeners().size()));
    }

    @Override
    public void onDelete() {
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onSelect(int position) {
        // Only the one cell whose selection changed is redrawn.
        recyclerView.getAdapter()
                    .notifyItemChanged(position);
    }

    @Override
    public void onDeselect(int position) {
        // The grid keeps its fixed number of slots, so the cells from this one on are redrawn.
        recyclerView.getAdapter()
                    .notifyItemRangeChanged(position, adapter.getItemCount() - position);
    }
}
