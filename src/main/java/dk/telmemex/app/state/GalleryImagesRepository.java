/*
 * Loads a user's gallery images and reports them to registered listeners, keeping the latest list
 * per user in galleryCache. A load first reports any cached list through a cached event. It then
 * issues a service request whose success replaces the cache entry and sends a fresh event, and
 * whose failure sends an error event. Cache access locks on galleryCache itself, and clear empties
 * the cache along with the listeners.
 */
package dk.telmemex.app.state;

import dk.telmemex.app.AppSession;
import dk.telmemex.app.logging.Logger;
import dk.telmemex.app.model.ProfileImage;
import dk.telmemex.app.network.rest.UserImagesService;
import dk.telmemex.app.network.rest.caller.ServiceCaller;
import dk.telmemex.app.network.rest.callback.CancellableCall;
import dk.telmemex.app.network.rest.callback.ServiceCallback;
import dk.telmemex.app.util.ListenerRegistry;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import retrofit2.Call;

public class GalleryImagesRepository extends ListenerRegistry<GalleryImagesRepository.GalleryImagesListener> {
    private final AppSession session;
    private final ServiceCaller executor;
    private final UserImagesService imagesService;
    /**
     * Keyed by user id. The map is package-visible and shared with the request callbacks, so each
     * access shown here locks on the map itself.
     */
    final Map<String, List<ProfileImage>> galleryCache = new HashMap<>();

    public interface GalleryImagesListener {
        void onImages(String userId, List<ProfileImage> galleryImages);

        void onError(ServiceCallback.ServiceErrorType error);
    }

    public GalleryImagesRepository(AppSession session, ServiceCaller executor, UserImagesService imagesService) {
        super("GalleryImagesRepository");
        this.session = session;
        this.executor = executor;
        this.imagesService = imagesService;
    }

    @Override
    public void clear() {
        super.clear();
        galleryCache.clear();
    }

    public CancellableCall<List<ProfileImage>> loadGalleryImages(final String userId) {

        synchronized (galleryCache) {
            // A hit is reported at once. A miss stores an empty list, so a second call for the
            // same user before the response arrives reports that empty list as cached.
            if (galleryCache.containsKey(userId)) {
                dispatchEvent(CachedGalleryNotifier.create(userId, galleryCache.get(userId)));
            } else {
                ArrayList<ProfileImage> emptyImageList = new ArrayList<>();
                galleryCache.put(userId, emptyImageList);
            }
        }

        // The request is sent on hits and misses alike, so a cached user gets two onImages calls:
        // first the cached list, then the fresh one.
        Call<List<ProfileImage>> serviceCall = imagesService.getProfileGallery(userId);

        executor.enqueue(serviceCall, new ServiceCallback<List<ProfileImage>>() {
            @Override
            public void onSuccess(List<ProfileImage> galleryImages) {
                synchronized (galleryCache) {
                    galleryCache.put(userId, galleryImages);
                }
                dispatchEvent(FreshGalleryNotifier.create(userId, galleryImages));
            }

            @Override
            public void onError(ServiceErrorType error, int errorCode, Throwable cause) {
                Logger.error("GalleryImagesRepository", "Failed getGalleryImages: " + error, cause);
                dispatchEvent(GalleryErrorNotifier.create(error));
            }
        });

        // The returned handle wraps the same Call that was enqueued, which lets a caller cancel
        // the request.
        return new CancellableCall<>(serviceCall);
    }
}
