/*
 * Carries a user id and an image list taken from the gallery cache, and delivers both to a gallery
 * listener's onImages. Because handle casts the listener, that listener must be a
 * GalleryImagesListener.
 */
package dk.telmemex.app.state;

import dk.telmemex.app.util.ListenerRegistry;

import java.util.List;

final class CachedGalleryNotifier implements ListenerRegistry.ListenerEvent {
    private final String userId;
    private final List images;

    private CachedGalleryNotifier(String userId, List images) {
        this.userId = userId;
        this.images = images;
    }

    public static ListenerRegistry.ListenerEvent create(String userId, List images) {
        return new CachedGalleryNotifier(userId, images);
    }

    @Override
    public void handle(Object listener) {
        ((GalleryImagesRepository.GalleryImagesListener) listener).onImages(userId, images);
    }
}
