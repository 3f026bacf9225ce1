/*
 * Fetches the relation counters and reports them to registered listeners. loadCounters starts a
 * counters request only when none is pending, and both the method and the callbacks synchronize on
 * the repository instance. One successful response produces two count events, favourites then
 * likes, whatever category was asked for. A failure produces one error event naming the requested
 * category.
 */
package dk.telmemex.app.state;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import dk.telmemex.app.model.ProfileCategory;
import dk.telmemex.app.network.rest.UserRelationsService;
import dk.telmemex.app.network.rest.caller.ServiceCaller;
import dk.telmemex.app.network.rest.callback.CancellableCall;
import dk.telmemex.app.network.rest.callback.ServiceCallback;
import dk.telmemex.app.util.Cancelables;
import dk.telmemex.app.util.ListenerRegistry;

import retrofit2.Call;

public class ProfileCountersRepository extends ListenerRegistry<ProfileCountersRepository.ProfileCountersListener> {
    private final ServiceCaller executor;
    private final UserRelationsService relationsService;
    /**
     * Pending counters request. It is set inside loadCounters and reset to null by either
     * callback.
     */
    CancellableCall<UserRelationsService.RelationCounters> countersCall = null;

    public interface ProfileCountersListener {
        void onCount(@NonNull ProfileCategory category, int count, @Nullable Bundle passThrough);

        void onError(ServiceCallback.ServiceErrorType error, ProfileCategory category, @Nullable Bundle passThrough);
    }

    public ProfileCountersRepository(ServiceCaller executor, UserRelationsService relationsService,
            ProfileRepository profileRepository) {
        super("ProfileCountersRepository");
        this.executor = executor;
        this.relationsService = relationsService;
    }

    @Override
    public synchronized void clear() {
        super.clear();
    }

    public synchronized CancellableCall<UserRelationsService.RelationCounters> loadCounters(
            final ProfileCategory category, final @Nullable Bundle passThrough) {
        // While a request is pending, the pending handle is returned and this call's category and
        // passThrough are dropped, so listeners get the first caller's bundle.
        if (Cancelables.isFinished(countersCall)) {
            Call<UserRelationsService.RelationCounters> serviceCall = relationsService.getCounters();

            executor.enqueue(serviceCall, new ServiceCallback<UserRelationsService.RelationCounters>() {
                @Override
                public void onSuccess(UserRelationsService.RelationCounters result) {
                    // The requested category is not consulted on success. Both counts come from
                    // one response and reach each listener as two onCount calls.
                    synchronized (ProfileCountersRepository.this) {
                        dispatchEvent(FavoritesCountNotifier.create(result, passThrough));
                        dispatchEvent(LikesCountNotifier.create(result, passThrough));
                        countersCall = null;
                    }
                }

                @Override
                public void onError(ServiceErrorType error, int errorCode, Throwable cause) {
                    synchronized (ProfileCountersRepository.this) {
                        // The error names the category of the call that started the request, not
                        // of any later caller who received the same pending handle.
                        dispatchEvent(CountersErrorNotifier.create(error, category, passThrough));
                        countersCall = null;
                    }
                }
            });
            countersCall = new CancellableCall<>(serviceCall);
        }

        // Returns either the newly started call or the one still pending.
        return countersCall;
    }
}
