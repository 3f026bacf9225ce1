/*
 * Handles the result of a visits request for ProfileVisitsRepository. On success it replaces the
 * whole visit cache and publishes it, and on failure it dispatches a VisitsFailed event.
 */
package dk.telmemex.app.state;

import dk.telmemex.app.AppSession;
import dk.telmemex.app.model.ProfileVisit;
import dk.telmemex.app.network.rest.callback.ServiceCallback;

import java.util.Collection;

class VisitsCallback extends ServiceCallback<Collection<ProfileVisit>> {

    final ProfileVisitsRepository repository;

    VisitsCallback(ProfileVisitsRepository repository,
                   AppSession appSession) {
        super(appSession);
        this.repository = repository;
    }

    /**
     * Clears and refills the map while holding its lock, so other threads never see a half-filled
     * cache. If two visits share a profile id, the later one wins.
     */
    @Override
    public void onSuccess(Collection<ProfileVisit> visits) {
        synchronized (repository.visitsByUserId) {
            repository.visitsByUserId.clear();
            for (ProfileVisit visit : visits) {
                repository.visitsByUserId.put(visit.profile.getId(), visit);
            }
            repository.publishVisits(true);
        }
    }

    @Override
    public void onError(ServiceErrorType serviceErrorType, int status, Throwable exception) {
        repository.dispatchEvent(VisitsFailed.create(serviceErrorType));
    }
}
