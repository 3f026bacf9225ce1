/*
 * Lists mails in a RecyclerView backed by MailAdapter, with a StatusView overlay that setState
 * drives through the LoadingState values. The fragment listens to the shared MailManager while
 * resumed and moves the overlay between Loading, LoadingError, EmptyContent and Clear as loading,
 * change and error events arrive. Tapping a row opens MailActivity for that mail's id. Scrolling
 * asks for the next page when the manager reports more, and any return from MailActivity shows the
 * chat tab.
 */
package dk.telmemex.app.ui.main.chat.mail;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import dk.telmemex.app.App;
import dk.telmemex.app.R;
import dk.telmemex.app.manager.MailManager;
import dk.telmemex.app.model.Mail;
import dk.telmemex.app.network.rest.callback.ServiceCallback;
import dk.telmemex.app.ui.main.browser.EndlessScrollListener;
import dk.telmemex.app.ui.main.chat.ChatBaseScreen;
import dk.telmemex.app.ui.widget.GestureRecyclerListener;
import dk.telmemex.app.ui.widget.dialog.StatusView;
import dk.telmemex.app.util.ExtrasHelper;

import java.util.List;

public class MailListFragment extends ChatBaseScreen
        implements MailManager.MailManagerListener {
    public static MailListFragment newInstance() {
        return new MailListFragment();
    }

    private StatusView statusView;

    private RecyclerView recyclerView;
    private MailAdapter adapter;
    /**
     * Package-private so RetryClickListener can start a reload.
     */
    MailManager manager;
    /**
     * null means no state has been applied yet; the value also survives view recreation within
     * this instance and seeds the restore in onCreateView.
     */
    private LoadingState state = null;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.manager = App.getSession().getManager().getMailManager();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.mail_list_fragment, container, false);
        statusView = (StatusView) v.findViewById(R.id.mail_list_fragment_statusview);

        recyclerView = (RecyclerView) v.findViewById(R.id.mail_list_fragment_recycler_view);
        recyclerView.setHasFixedSize(true);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        recyclerView.setLayoutManager(layoutManager);
        adapter = new MailAdapter(this.manager);
        recyclerView.setAdapter(adapter);

        GestureRecyclerListener itemClickListener = new GestureRecyclerListener(getContext()) {
            @Override
            public void onItemClick(int position, View view) {
                openMail(position);
            }
        };
        recyclerView.addOnItemTouchListener(itemClickListener);

        recyclerView.addOnScrollListener(new EndlessScrollListener(layoutManager, 10) {
            @Override
            public void onLoadMore(int page, RecyclerView view) {
                // Each load-more event calls loadMails only when isHasMore reports another page,
                // so reaching the end of a complete list does nothing.
                if (manager.isHasMore()) {
                    manager.loadMails(null);
                }
            }
        });

        // A fresh start shows Loading, and a recreated view restores its saved state or the one this
        // instance kept. state is cleared first, so setState always applies it to the new status view.
        LoadingState restored = ExtrasHelper.getEnum(savedInstanceState, "MailListFragment.stateStatus", state != null ? state : LoadingState.Loading);
        state = null;
        setState(restored);

        return v;
    }

    @Override
    public void redraw() {

    }

    @Override
    public void reloadIfStale() {

    }

    @Override
    public void onResume() {
        super.onResume();
        this.manager.addListener(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        this.manager.removeListener(this);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saved under the key onCreateView reads, so the overlay can be restored after the
        // fragment is recreated.
        outState.putSerializable("MailListFragment.stateStatus", state);
    }

    private void openMail(int position) {
        Mail mail = this.manager.getMail(position);
        // The activity receives only the mail's id and looks the mail up again itself.
        Intent intent = MailActivity.newIntent(getContext(), new MailActivity.MailParams(mail.getId()));

        startActivityForResult(intent, 44);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code, result code and data are not inspected, so any result delivered here shows
        // the chat tab.
        getNavigator().showChatTab();
    }

    LoadingState setState(@NonNull LoadingState state) {
        ExtrasHelper.requireNonNull(state);

        // Repeated calls with the current state return early, so status view changes such as the
        // animated hide for Clear are not replayed.
        if (this.state == state) {
            return this.state;
        }
        this.state = state;

        switch (state) {
            case Clear:
                statusView.setRootVisibleAnimated(false);
                break;
            case EmptyContent:
                statusView.showIconAndMessage(R.drawable.telmemex_placeholder, R.string.MAIL_LIST_EMPTY_TITLE);
                break;
            case Loading:
                statusView.setProgressBarAndMessage(R.string.MAIL_LOADING_STATE_TITLE);
                break;
            case LoadingError:
                statusView.showActionButton(R.string.MAIL_LOADING_ERROR_TITLE,
                        R.string.MAIL_LOADING_ERROR_RELOAD_BUTTON, RetryClickListener.create(MailListFragment.this));
                break;
        }

        return state;
    }


    @Override
    public void onLoadingChanged(boolean hasMore) {
        // The parameter is ignored; Loading is shown only while the manager holds no mails, so a
        // reload of a populated list keeps the list visible.
        if (manager.isEmpty()) {
            setState(LoadingState.Loading);
        }
    }

    @Override
    public void onMailsChanged(List<Mail> oldMails, @NonNull List<Mail> newMails, boolean hasMore, boolean loading, @Nullable Bundle webData) {
        // Change events while still loading leave the status view as it is.
        if (loading) {
            return;
        }

        // Any unread mail in the new list brings the chat tab forward.
        if (MailManager.anyUnread(newMails))  {
            getNavigator().showChatTab();
        }

        if (newMails.isEmpty()) {
            setState(LoadingState.EmptyContent);
        } else {
            setState(LoadingState.Clear);
        }
    }

    @Override
    public void onError(ServiceCallback.ServiceErrorType error, @Nullable Bundle webData) {
        // With nothing to show, the overlay becomes the retry prompt; with mails already listed,
        // the overlay is cleared and the error goes to the host's error display instead, keeping
        // the list visible.
        if (manager.isEmpty()) {
            setState(LoadingState.LoadingError);
        } else {
            setState(LoadingState.Clear);
            getCallback().showError("MailListFragment", error);
        }
    }

    /**
     * Each value maps to one StatusView presentation in setState.
     */
    enum LoadingState {
        Loading,
        LoadingError,
        EmptyContent,
        Clear
    }
}
