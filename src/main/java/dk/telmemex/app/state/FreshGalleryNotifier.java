/*
 * Carries a user id and the image list just returned by the gallery request, and passes both to a
 * GalleryImagesListener's onImages. Its handle matches CachedGalleryNotifier's, so listeners
 * cannot tell the two events apart.
 */
package dk.telmemex.app.state;

import dk.telmemex.app.util.ListenerRegistry;

import java.util.List;

final class FreshGalleryNotifier implements ListenerRegistry.ListenerEvent {
    private final String userId;
    private final List images;

    private FreshGalleryNotifier(String userId, List images) {
        this.userId = userId;
        this.images = images;
    }

    public static ListenerRegistry.ListenerEvent create(String userId, List images) {
        return new FreshGalleryNotifier(userId, images);
    }

    @Override
    public void handle(Object listener) {
        ((GalleryImagesRepository.GalleryImagesListener) listener).onImages(userId, images);
    }
}
