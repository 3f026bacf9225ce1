/*
 * Wires grid drags to drop zones. setup attaches one ZoneDragListener to each zone's target view,
 * and startDrag begins a platform drag with a DragInfo as local state. Each zone's listener turns
 * the drag events into calls on the shared DropzoneDragListener, one set of calls per zone. The
 * DragInfo is the only state the zones share, and it is fixed when the drag starts.
 */
package dk.telmemex.app.ui.main.browser;

import android.content.ClipData;
import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;
import android.support.v4.view.ViewCompat;
import android.view.DragEvent;
import android.view.View;
import android.widget.ImageView;

import dk.telmemex.app.model.ProfileCategory;
import dk.telmemex.app.model.RecommendedProfile;

/**
 * Drag and drop of a grid profile onto drop zones, through the platform's drag events. The drag
 * carries its DragInfo as local state. Every zone gets the whole drag: start, enter, exit, drop
 * and end, and hands each on to the listener given to setup.
 */
public final class Dropzones {

    private Dropzones() {
    }

    /**
     * Called by the zone owner for each step of a drag. The drop itself arrives through
     * ItemTouchHandler.ItemTouchDropListener.onDropped.
     */
    public interface DropzoneDragListener extends ItemTouchHandler.ItemTouchDropListener {
        /**
         * Once per zone, from setup, to place it.
         */
        void onSetupDropzone(DropzoneTarget target);

        void onShowDropzone(DropzoneTarget target, DragInfo info);

        /**
         * Called for each zone as the drag ends, before onDragEnded.
         */
        void onHideDropzone(DropzoneTarget target);

        /**
         * Once per zone when a drag starts; paired with one onDragEnded per zone.
         */
        void onDragStarted(DropzoneTarget target, DragInfo info);

        /**
         * Fires when the drag shadow moves into this zone's target view.
         */
        void onDropzoneEntered(DropzoneTarget target, DragInfo info);

        void onDropzoneExited(DropzoneTarget target, DragInfo info);

        /**
         * @param wasReduced true when the item was dropped on a zone, so it leaves the grid.
         */
        void onDragEnded(DropzoneTarget target, DragInfo info, boolean wasReduced);
    }

    /**
     * A zone: dropping on targetView gives the profile this status. onEnteredView is the overlay
     * shown while the zone is shown, and the backgrounds are those of targetView outside and
     * inside the zone.
     */
    public static class DropzoneTarget {
        public final ProfileCategory category;
        public final RecommendedProfile.ProfileStatus status;
        public final View targetView;
        public final View onEnteredView;
        public final Drawable onLeftBackground;
        public final Drawable onEnteredBackground;

        public DropzoneTarget(ProfileCategory category, RecommendedProfile.ProfileStatus status,
                              View targetView, View onEnteredView,
                              Drawable onLeftBackground, Drawable onEnteredBackground) {
            this.category = category;
            this.status = status;
            this.targetView = targetView;
            this.onEnteredView = onEnteredView;
            this.onLeftBackground = onLeftBackground;
            this.onEnteredBackground = onEnteredBackground;
        }

        @Override
        public String toString() {
            return "DropzoneTarget{" + category + ", " + status + "}";
        }
    }

    /**
     * The dragged profile and where it came from. itemView is the holder's cell.
     */
    public static class DragInfo {
        public final ProfileCategory category;
        public final BrowserGridItemView holder;
        public final RecommendedProfile profile;
        /**
         * The position given when the DragInfo was built; it is not updated if the grid changes
         * during the drag.
         */
        public final int position;
        public final View itemView;
        public final ImageView avatarImageView;

        public DragInfo(ProfileCategory category, BrowserGridItemView holder, RecommendedProfile profile,
                        int position, ImageView avatarImageView) {
            this.category = category;
            this.holder = holder;
            this.profile = profile;
            this.position = position;
            // Taken from the holder at construction, so it is the cell the holder had at that
            // moment.
            this.itemView = holder.itemView;
            this.avatarImageView = avatarImageView;
        }

        @Override
        public String toString() {
            return "DragInfo{" + category + ", pos=" + position + ", profile=" + profile + "}";
        }
    }

    /**
     * Lets the listener place each zone and makes each zone's target view receive drags.
     */
    public static void setup(@NonNull DropzoneTarget[] targets, @NonNull DropzoneDragListener listener) {
        // Each zone gets its own ZoneDragListener. setOnDragListener replaces any listener the
        // view had, so calling setup again rebinds the zones and calls onSetupDropzone again.
        for (DropzoneTarget target : targets) {
            listener.onSetupDropzone(target);
            target.targetView.setOnDragListener(new ZoneDragListener(target, listener));
        }
    }

    /**
     * Starts a drag of the cell, showing its avatar under the finger.
     */
    public static boolean startDrag(@NonNull DragInfo info) {
        // The clip carries the profile id as plain text, but the zones read the DragInfo from
        // local state, not from the clip.
        ClipData data = ClipData.newPlainText("profileId", info.profile.getId());
        View.DragShadowBuilder shadow = new View.DragShadowBuilder(info.avatarImageView);

        // Flags of 0 keep the drag inside this app's windows. The result is false when the
        // platform could not start the drag.
        return ViewCompat.startDragAndDrop(info.itemView, data, shadow, info, 0);
    }

    /**
     * Holds its zone and the shared listener for as long as the target view keeps it.
     */
    private static final class ZoneDragListener implements View.OnDragListener {
        private final DropzoneTarget target;
        private final DropzoneDragListener listener;

        ZoneDragListener(DropzoneTarget target, DropzoneDragListener listener) {
            this.target = target;
            this.listener = listener;
        }

        @Override
        public boolean onDrag(View v, DragEvent event) {
            // Drags not started by startDrag are of no interest to the zones.
            if (!(event.getLocalState() instanceof DragInfo)) {
                return false;
            }
            DragInfo info = (DragInfo) event.getLocalState();

            switch (event.getAction()) {
                // Returning true here is what makes the platform send this zone the later events,
                // ACTION_DROP and ACTION_DRAG_ENDED included.
                case DragEvent.ACTION_DRAG_STARTED:
                    listener.onDragStarted(target, info);
                    listener.onShowDropzone(target, info);
                    return true;

                case DragEvent.ACTION_DRAG_ENTERED:
                    listener.onDropzoneEntered(target, info);
                    return true;

                case DragEvent.ACTION_DRAG_EXITED:
                    listener.onDropzoneExited(target, info);
                    return true;

                // Returning true reports the drop as accepted, which is what event.getResult later
                // reports as true in ACTION_DRAG_ENDED.
                case DragEvent.ACTION_DROP:
                    listener.onDropped(info, target);
                    return true;

                // Every zone that accepted ACTION_DRAG_STARTED gets this once, so hiding and
                // ending happen per zone, and getResult is true for all zones when any zone took
                // the drop.
                case DragEvent.ACTION_DRAG_ENDED:
                    listener.onHideDropzone(target);
                    listener.onDragEnded(target, info, event.getResult());
                    return true;

                // Covers ACTION_DRAG_LOCATION, whose return value the platform ignores.
                default:
                    return true;
            }
        }
    }
}
