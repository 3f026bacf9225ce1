/*
 * Hands a DiffUtil result and the matching visits snapshot to each ProfileVisitsListener as
 * onVisitsChanged; ProfileVisitsManager sends it after every list update.
 */
package dk.telmemex.app.manager;

import android.support.v7.util.DiffUtil;

import dk.telmemex.app.util.ListenerRegistry;

import java.util.List;

final class VisitsDiffCall implements ListenerRegistry.ListenerEvent {

    private final DiffUtil.DiffResult result;

    private final List visits;

    private VisitsDiffCall(DiffUtil.DiffResult result, List visits) {
        this.result = result;
        this.visits = visits;
    }

    public static ListenerRegistry.ListenerEvent create(DiffUtil.DiffResult result, List visits) {
        return new VisitsDiffCall(result, visits);
    }

    /**
     * The cast expects a ProfileVisitsListener; other types throw ClassCastException.
     */
    @Override
    public void handle(Object object) {
        ((ProfileVisitsManager.ProfileVisitsListener) object).onVisitsChanged(result, visits);
    }

}
