/*
 * Keeps an in-memory, sorted copy of mail headers that a MailRepository supplies, and relays load
 * state, list changes and errors to registered listeners. Callers start work with loadMails or
 * findMail, which mark the manager as loading and return current data together with the
 * repository's pending call. The repository later answers through the private listener, which
 * replaces the list, re-sorts it and notifies. The fields mails, loading and hasMore are read and
 * written only while holding the lock on the mails list. The repository registration made in the
 * constructor lasts until clear.
 */
package dk.telmemex.app.manager;

import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

import dk.telmemex.app.model.Mail;
import dk.telmemex.app.network.rest.callback.CancellableCall;
import dk.telmemex.app.network.rest.callback.ServiceCallback;
import dk.telmemex.app.state.MailRepository;
import dk.telmemex.app.util.CachedResult;
import dk.telmemex.app.util.ExtrasHelper;
import dk.telmemex.app.util.ListenerRegistry;

public class MailManager extends ListenerRegistry<MailManager.MailManagerListener> {

	public interface MailManagerListener {

		void onMailsChanged(List<Mail> oldMails, @NonNull List<Mail> newMails, boolean hasMore, boolean loading, @Nullable Bundle extras);
		void onLoadingChanged(boolean hasMore);
		void onError(ServiceCallback.ServiceErrorType errorType, @Nullable Bundle extras);
	}

	final List<Mail> mails = new ArrayList<>();
	boolean loading = false;
	boolean hasMore = true;
	private final MailRepository store;
	final Comparator<Mail> comparator;

	public MailManager(MailRepository store) {
		// Default order is newest create date first: for a mail dated 1 as left and one dated 3 as
		// right, right.compareTo(left) is positive, so the date-3 mail sorts ahead.
		this(store, (left,right) -> right.getCreateDate().compareTo(left.getCreateDate()));
	}

	public MailManager(MailRepository store, Comparator<Mail> comparator) {
		super("MailManager");
		this.store = store;
		this.comparator = comparator;
		// The listener field is already set here, because field initializers run after super and
		// before the rest of the constructor body.
		store.addListener(listener);
	}

	@Override
	public void clear() {
		// Only detaches from the repository, empties the list and resets loading; hasMore keeps
		// its last value and super.clear is not called.
		synchronized (mails) {
			store.removeListener(listener);
			mails.clear();
			loading = false;
		}
	}

	@Override
	protected void onListenerAdded(MailManagerListener listener, Handler handler, int listeners) {
		synchronized (mails) {
			super.onListenerAdded(listener, handler, listeners);
			// A listener added while a load runs gets the loading state at once, since the earlier
			// onLoadingChanged broadcast went out before it was registered.
			if (loading) {
				dispatchEventTo(l -> l.onLoadingChanged(hasMore), listener);
			}
		}
	}

	// interrogation

	public boolean isHasMore() {
		synchronized (mails) {
			return hasMore;
		}
	}

	// mail header access

	public CachedResult<List<Mail>> loadMails(@Nullable Bundle extras) {
		synchronized (mails) {
			loading = true;
			dispatchEvent(l -> l.onLoadingChanged(hasMore));
			CancellableCall task = store.loadMailHeaders(extras);
			return new CachedResult<>(mails, task);
		}
	}

	public CachedResult<Mail> findMail(@NonNull String id, @Nullable Bundle extras) {
		ExtrasHelper.requireNonNull(id);
		synchronized (mails) {
			// Remembered so that, when no repository call is needed, loading returns to what it
			// was and a load already running stays marked.
			boolean wasLoading = loading;
			loading = true;
			dispatchEvent(l -> l.onLoadingChanged(hasMore));
			Mail mail = null;
			for (Mail findMail : mails) {
				if (findMail.getId().equals(id)) {
					mail = findMail;
					break;
				}
			}
			// A repository call is made when the id is not in the list or the cached mail has no
			// body; for a cached mail with a body the task is null and the result holds only that
			// mail.
			CancellableCall task = (mail != null && mail.hasBody()) ? null : store.loadMail(id, extras);
			if (task == null) {
				loading = wasLoading;
			}
			return new CachedResult<>(mail, task);
		}
	}

	public Mail getMail(int index) {
		synchronized (mails) {
			return mails.get(index);
		}
	}

	public int count() {
		synchronized (mails) {
			return mails.size();
		}
	}

	public boolean isEmpty() {
		synchronized (mails) {
			return mails.isEmpty();
		}
	}

	public boolean hasUnread() {
		synchronized (mails) {
			return anyUnread(mails);
		}
	}

	/**
	 * Static and unlocked, so it works on any list; an empty list gives false.
	 */
	public static boolean anyUnread(List<Mail> mails) {
		for (Mail mail : mails) {
			if (mail.isUnread()) {
				return true;
			}
		}
		return false;
	}

	// updates from the repository

	private final MailRepository.MailListener listener = new MailRepository.MailListener() {
		// Reused buffer holding the list as it was before the latest load; listeners get it only
		// as an unmodifiable view, so its content changes on the next onLoaded.
		private final List<Mail> previousMails = new ArrayList<>();
		@Override
		public void onLoaded(Map<String, Mail> result, boolean hasMore, @Nullable Bundle extras) {
			synchronized (mails) {
				loading = false;
				previousMails.clear();
				previousMails.addAll(mails);
				mails.clear();
				// The result replaces the list wholesale, so any mail not in the map is dropped;
				// the map's own order is discarded by the sort.
				mails.addAll(result.values());
				Collections.sort(mails, comparator);
				MailManager.this.hasMore = hasMore;
				final List<Mail> oldMails = Collections.unmodifiableList(previousMails);
				final List<Mail> newMails = Collections.unmodifiableList(mails);
				dispatchEvent(l -> l.onMailsChanged(oldMails, newMails, hasMore, loading, extras));
			}
		}
		@Override
		public void onError(ServiceCallback.ServiceErrorType errorType, @Nullable Bundle extras) {
			synchronized (mails) {
				// An error resets only loading; the list and hasMore keep their previous values.
				loading = false;
				dispatchEvent(l -> l.onError(errorType, extras));
			}
		}
		@Override
		public String toString() {
			return MailManager.this.toString() + "__" + super.toString();
		}
	};

}
