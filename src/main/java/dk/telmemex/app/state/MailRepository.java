/*
 * Keeps a map of mail by id and fills it from two kinds of request: pages of mail headers, each
 * continued from the token the previous page returned, and single full mails by id. The map, the
 * token and both in-flight call fields are changed only under a lock on mailCache, including
 * inside the network callbacks. Each kind of load allows one request at a time, and a repeat call
 * while one is pending returns the pending handle. Results and failures reach listeners as events
 * carrying the caller's pass-through bundle.
 */
package dk.telmemex.app.state;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import dk.telmemex.app.logging.Logger;
import dk.telmemex.app.model.Mail;
import dk.telmemex.app.model.MailHeader;
import dk.telmemex.app.network.rest.MailService;
import dk.telmemex.app.network.rest.caller.ServiceCaller;
import dk.telmemex.app.network.rest.callback.CancellableCall;
import dk.telmemex.app.network.rest.callback.ServiceCallback;
import dk.telmemex.app.util.Cancelables;
import dk.telmemex.app.util.Checks;
import dk.telmemex.app.util.ListenerRegistry;
import dk.telmemex.app.util.StringUtils;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import retrofit2.Call;

public class MailRepository extends ListenerRegistry<MailRepository.MailListener> {
    private final ServiceCaller executor;
    private final MailService mailService;
    /**
     * Mail keyed by id. Headers are stored as header-only Mail objects, and a later full load
     * under the same id replaces them.
     */
    final Map<String, Mail> mailCache = new HashMap<>();
    /**
     * Pending headers request. It becomes null once its callback has run or clear has been called.
     */
    CancellableCall<MailService.MailHeadersPage> headersCall = null;
    CancellableCall<Mail> mailCall = null;
    /**
     * Token sent with the next headers request. It is null before the first page and after clear.
     */
    String continuationToken = null;

    public interface MailListener {
        /**
         * Called when mail is loaded into cache
         *
         * @param cache       Map of the cached mail
         * @param hasMore     Whether more mail is available
         * @param passThrough Bundle passed along from the load call that caused this event.
         */
        void onLoaded(Map<String, Mail> cache, boolean hasMore, @Nullable Bundle passThrough);

        /**
         * Called when load of mail failed.
         *
         * @param error       Information about the load error.
         * @param passThrough Bundle passed along from the load call that caused this event.
         */
        void onError(ServiceCallback.ServiceErrorType error, @Nullable Bundle passThrough);
    }

    public MailRepository(ServiceCaller executor, MailService mailService) {
        super("MailRepository");
        this.executor = executor;
        this.mailService = mailService;
    }

    @Override
    public void clear() {
        // Doing the whole reset under the lock keeps a running callback from interleaving with it.
        synchronized (mailCache) {
            super.clear();
            this.mailCache.clear();
            continuationToken = null;
            Cancelables.cancel(headersCall);
            headersCall = null;
        }
    }

    /**
     * Begins load of MailHeaders, if no such call is pending.
     * <p/>
     * Each load continues from the continuation token of the previous page. A call to clear()
     * resets the token.
     *
     * @param passThrough Data that will be passed to the event about the result on any listeners.
     */
    public CancellableCall<MailService.MailHeadersPage> loadMailHeaders(@Nullable final Bundle passThrough) {
        synchronized (mailCache) {
            // Only one headers page is fetched at a time. While headersCall is unfinished, the
            // existing handle is returned and this call's passThrough is never delivered.
            if (Cancelables.isFinished(headersCall)) {
                Logger.verbose("MailRepository", "Getting MailHeaders...");
                Call<MailService.MailHeadersPage> serviceCall = mailService.getMailHeaders(continuationToken);
                executor.enqueue(serviceCall, new ServiceCallback<MailService.MailHeadersPage>() {
                    @Override
                    public void onSuccess(MailService.MailHeadersPage mailHeadersPage) {
                        synchronized (mailCache) {
                            // Storing the returned token makes the next loadMailHeaders call ask
                            // for the following page.
                            continuationToken = mailHeadersPage.continuationToken;
                            for (MailHeader mailHeader : mailHeadersPage.mailHeaders) {
                                // Each header becomes a Mail keyed by its id, overwriting any
                                // entry with that id, including a fully loaded mail.
                                Mail mailHeaderMail = Mail.MailBuilder.from(mailHeader).build();
                                mailCache.put(mailHeaderMail.getId(), mailHeaderMail);
                            }
                            // The event gives listeners the live mailCache map, so they see every
                            // mail loaded so far, not only this page.
                            dispatchEvent(MailHeadersNotifier.create(MailRepository.this, passThrough));
                            headersCall = null;
                        }
                    }

                    @Override
                    public void onError(ServiceErrorType error, int errorCode, Throwable cause) {
                        synchronized (mailCache) {
                            Logger.error("MailRepository", "Error getting MailHeaders: " + error, cause);
                            dispatchEvent(MailHeadersErrorNotifier.create(error, passThrough));
                            headersCall = null;
                        }
                    }
                });
                // The field is set after enqueue but still inside the lock, so a callback on
                // another thread, which also needs the lock, cannot reset it before it is
                // assigned.
                headersCall = new CancellableCall<>(serviceCall);
            } else {
                Logger.verbose("MailRepository", "Awaiting pending call");
            }

            return headersCall;
        }
    }

    final boolean hasContinuationToken() {
        synchronized (mailCache) {
            // This is the hasMore value listeners receive: the token counts as exhausted only when
            // StringUtils.equalsNullSafe finds it equal to the empty string.
            return !StringUtils.equalsNullSafe(continuationToken, "");
        }
    }

    public CancellableCall<Mail> loadMail(@NonNull final String mailId, @Nullable final Bundle passThrough) {
        Checks.requireNonNull(mailId);

        synchronized (mailCache) {
            // As with headers, only one mail request runs at a time. A call for a different id
            // while one is pending returns the pending call, so that id is not fetched.
            if (Cancelables.isFinished(mailCall)) {
                Logger.verbose("MailRepository", "Getting Mail #" + mailId + "...");
                Call<Mail> serviceCall = mailService.getMail(mailId);

                executor.enqueue(serviceCall, new ServiceCallback<Mail>() {
                    // Each request gets its own copy target, so its success event carries a
                    // separate snapshot rather than the live mailCache.
                    private final Map<String, Mail> cache = new HashMap<>();

                    @Override
                    public void onSuccess(Mail result) {
                        synchronized (mailCache) {
                            mailCache.put(result.getId(), result);
                            // The snapshot is rebuilt from the whole cache after the result is
                            // added. With 20 cached headers, for example, listeners get 21
                            // entries, with this mail replacing its header if the ids match.
                            cache.clear();
                            cache.putAll(mailCache);
                            // The read-only wrapper stops listeners from editing the snapshot, and
                            // later changes to mailCache do not reach it.
                            Map<String, Mail> unmodifiableCache =
                                    Collections.unmodifiableMap(cache);
                            dispatchEvent(MailLoadedNotifier.create(MailRepository.this, unmodifiableCache, passThrough));
                            mailCall = null;
                        }
                    }

                    @Override
                    public void onError(ServiceErrorType error, int errorCode, Throwable cause) {
                        synchronized (mailCache) {
                            Logger.error("MailRepository", "Error getting Mail: " + error, cause);
                            dispatchEvent(MailErrorNotifier.create(error, passThrough));
                            mailCall = null;
                        }
                    }
                });
                mailCall = new CancellableCall<>(serviceCall);
            } else {
                Logger.verbose("MailRepository", "Awaiting pending call");
            }

            return mailCall;
        }
    }
}
