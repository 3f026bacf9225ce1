/*
 * Event for a failed gallery request. It holds only the error type and calls onError on a listener
 * cast to GalleryImagesListener, so listeners are not told which user id failed.
 */
package dk.telmemex.app.state;

import dk.telmemex.app.network.rest.callback.ServiceCallback;
import dk.telmemex.app.util.ListenerRegistry;

final class GalleryErrorNotifier implements ListenerRegistry.ListenerEvent {
    private final ServiceCallback.ServiceErrorType error;

    private GalleryErrorNotifier(ServiceCallback.ServiceErrorType error) {
        this.error = error;
    }

    public static ListenerRegistry.ListenerEvent create(ServiceCallback.ServiceErrorType error) {
        return new GalleryErrorNotifier(error);
    }

    @Override
    public void handle(Object listener) {
        ((GalleryImagesRepository.GalleryImagesListener) listener).onError(error);
    }
}
