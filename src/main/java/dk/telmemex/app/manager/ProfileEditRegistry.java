/*
 * Holds the ordered list of profile images being edited, together with four listener lists. It
 * fans out delete, change, select and deselect notifications to those listeners in the order they
 * were added. Image edits change the held list in place and alter ProfileImage objects directly,
 * and no method is synchronized.
 */
package dk.telmemex.app.manager;

import dk.telmemex.app.model.ProfileImage;
import dk.telmemex.app.ui.settings.ActionListener;
import dk.telmemex.app.ui.settings.ImageDeleteListener;
import dk.telmemex.app.ui.settings.ProfileGalleryCell;
import dk.telmemex.app.ui.settings.SelectionListener;

import java.util.ArrayList;
import java.util.List;

public class ProfileEditRegistry {
    private final ArrayList<ProfileImage> images = new ArrayList<>();
    private final ArrayList<ProfileGalleryCell> sectionListeners = new ArrayList<>();
    private final ArrayList<ImageDeleteListener> toggleListeners = new ArrayList<>();
    private final ArrayList<ActionListener> selectionListeners = new ArrayList<>();
    private final ArrayList<SelectionListener> valueListeners = new ArrayList<>();
    public boolean replacing = false;

    /**
     * Empties the image list and all four listener lists; replacing keeps its value.
     */
    public void clear() {
        images.clear();
        sectionListeners.clear();
        toggleListeners.clear();
        selectionListeners.clear();
        valueListeners.clear();
    }

    public void addImage(ProfileImage image) {
        images.add(image);
    }

    /**
     * Puts image at index in place of what was there and marks it as being replaced. With three
     * images and index 1, element 1 is removed and image is inserted at 1. With index 2, the
     * removal leaves size 2, so the second check fails and image is appended, which still lands it
     * at position 2. An out-of-range index removes nothing and appends.
     */
    public void replaceImage(ProfileImage image, int index) {
        if (index >= 0 && index < images.size()) {
            images.remove(index);
        }
        image.isBeingReplaced = true;

        if (index >= 0 && index < images.size()) {
            images.add(index, image);
        } else {
            images.add(image);
        }
    }

    public void removeImage(ProfileImage image) {
        images.remove(image);
    }

    /**
     * Every image whose url equals oldUrl gets the new id and url and loses its replacing mark;
     * the loop does not stop at the first match.
     */
    public void updateImage(String oldUrl, String id, String newUrl) {
        for (ProfileImage image : images) {
            if (image.imageUrl.equals(oldUrl)) {
                image.imageId = id;
                image.imageUrl = newUrl;
                image.isBeingReplaced = false;
            }
        }
    }

    public void setImages(List<ProfileImage> images) {
        this.images.clear();
        this.images.addAll(images);
    }

    /**
     * Returns the live list, so any change the caller makes alters this registry.
     */
    public ArrayList<ProfileImage> getImages() {
        return images;
    }

    public void addSectionListener(ProfileGalleryCell listener) {
        sectionListeners.add(listener);
    }

    public ArrayList<ProfileGalleryCell> getSectionListeners() {
        return sectionListeners;
    }

    public void addToggleListener(final ImageDeleteListener listener) {
        toggleListeners.add(listener);
    }

    public void removeToggleListener(ImageDeleteListener listener) {
        toggleListeners.remove(listener);
    }

    /**
     * This loop iterates the live list, so a listener must not add or remove toggle listeners from
     * onDelete, or the iterator throws ConcurrentModificationException.
     */
    public void notifyToggles() {
        for (ImageDeleteListener listener : toggleListeners) {
            listener.onDelete();
        }
    }

    public void addSelectionListener(final ActionListener listener) {
        selectionListeners.add(listener);
    }

    public void removeSelectionListener(final ActionListener listener) {
        selectionListeners.remove(listener);
    }

    public void notifySelections() {
        for (ActionListener listener : selectionListeners) {
            listener.onChanged();
        }
    }

    public void addValueListener(final SelectionListener listener) {
        valueListeners.add(listener);
    }

    public void removeValueListener(final SelectionListener listener) {
        valueListeners.remove(listener);
    }

    public void notifyValueSelected(int value) {
        for (SelectionListener listener : valueListeners) {
            listener.onSelect(value);
        }
    }

    public void notifyValueDeselected(int value) {
        for (SelectionListener listener : valueListeners) {
            listener.onDeselect(value);
        }
    }
}
