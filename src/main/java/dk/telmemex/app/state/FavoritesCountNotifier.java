/*
 * Turns one counters response into a favourites count event. Its handle reports
 * ProfileCategory.Favorites with the response's favoriteCount and the pass-through bundle to a
 * listener cast to ProfileCountersListener.
 */
package dk.telmemex.app.state;

import android.os.Bundle;

import dk.telmemex.app.model.ProfileCategory;
import dk.telmemex.app.network.rest.UserRelationsService;
import dk.telmemex.app.util.ListenerRegistry;

final class FavoritesCountNotifier implements ListenerRegistry.ListenerEvent {
    private final UserRelationsService.RelationCounters counters;
    private final Bundle bundle;

    private FavoritesCountNotifier(UserRelationsService.RelationCounters counters,
            Bundle bundle) {
        this.counters = counters;
        this.bundle = bundle;
    }

    public static ListenerRegistry.ListenerEvent create(UserRelationsService.RelationCounters result,
            Bundle passThrough) {
        return new FavoritesCountNotifier(result, passThrough);
    }

    /**
     * The count is read from counters when the event is handled, not when it is created. The same
     * response object also feeds LikesCountNotifier.
     */
    @Override
    public void handle(Object listener) {
        ((ProfileCountersRepository.ProfileCountersListener) listener).onCount(ProfileCategory.Favorites,
                counters.favoriteCount, bundle);
    }
}
