/*
 * Turns one counters response into a likes count event, reporting ProfileCategory.Likes with the
 * response's likeCount and the pass-through bundle to a listener cast to ProfileCountersListener.
 * ProfileCountersRepository sends it right after the favourites event built from the same
 * response.
 */
package dk.telmemex.app.state;

import android.os.Bundle;

import dk.telmemex.app.model.ProfileCategory;
import dk.telmemex.app.network.rest.UserRelationsService;
import dk.telmemex.app.util.ListenerRegistry;

final class LikesCountNotifier implements ListenerRegistry.ListenerEvent {
    private final UserRelationsService.RelationCounters counters;
    private final Bundle bundle;

    private LikesCountNotifier(UserRelationsService.RelationCounters counters, Bundle bundle) {
        this.counters = counters;
        this.bundle = bundle;
    }

    public static ListenerRegistry.ListenerEvent create(UserRelationsService.RelationCounters result, Bundle bundle) {
        return new LikesCountNotifier(result, bundle);
    }

    @Override
    public void handle(Object listener) {
        ((ProfileCountersRepository.ProfileCountersListener) listener).onCount(ProfileCategory.Likes, counters.likeCount, bundle);
    }
}
