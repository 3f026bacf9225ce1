package dk.telmemex.app.manager;

import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import dk.telmemex.app.model.ProfileCategory;
import dk.telmemex.app.model.RecommendedProfile;
import dk.telmemex.app.network.rest.callback.CancellableCall;
import dk.telmemex.app.network.rest.callback.ServiceCallback;
import dk.telmemex.app.state.ProfileCountersRepository;
import dk.telmemex.app.state.ProfileRepository;
import dk.telmemex.app.util.CachedResult;
import dk.telmemex.app.util.ListenerRegistry;

import java.util.ArrayList;
import java.util.List;

/**
 * High-level interface to access the number of profiles available in
 * remote endpoints.
 *
 * This interface reflects real number of profiles with the exception
 * user just added or a profile remove. In this case it replicates the
 * view of the {@link ProfileManager} module it is listening to instead
 * or a reload.
 */
public class ProfileCountersManager extends ListenerRegistry<ProfileCountersManager.CountersListener> {
  /**
   * Both callbacks are delivered through dispatchEvent. A listener sees -1234 until a real count
   * has arrived, and again after a refresh.
   */
  public interface CountersListener {
    /**
     * Number of profiles available in particular category
     *
     * @param count available profiles
     */
    void onCount(int count, @Nullable Bundle extras);

    /**
     * There was some error during last call
     *
     * @param type error type
     */
    void onError(ServiceCallback.ServiceErrorType type, @Nullable Bundle extras);
  }

  /**
   * The counters repository reports every category, so events for other categories are dropped
   * here.
   */
  private final ProfileCountersRepository.ProfileCountersListener countersListener = new ProfileCountersRepository.ProfileCountersListener() {
    @Override
    public void onCount(@NonNull ProfileCategory changedCategory, int count, @Nullable Bundle extras) {
      if (changedCategory != category) {
        return;
      }
      // The count is written and dispatched under the manager lock. This way onListenerAdded
      // cannot hand a new listener a value that is being replaced at that moment.
      synchronized (ProfileCountersManager.this) {
        ProfileCountersManager.this.count = count;
        dispatchEvent(listener -> listener.onCount(ProfileCountersManager.this.count, extras));
      }
    }

    @Override
    public void onError(ServiceCallback.ServiceErrorType error, ProfileCategory errorCategory, @Nullable Bundle extras) {
      if (errorCategory != category) {
        return;
      }
      synchronized (ProfileCountersManager.this) {
        dispatchEvent(listener -> listener.onError(error, extras));
      }
    }

    @Override
    public String toString() {
      return ProfileCountersManager.this.toString() + "__" + super.toString();
    }
  };

  /**
   * This listener keeps the count in step with local profile changes without a reload from the
   * counters endpoint.
   */
  private final ProfileManager.ProfileListener profileListener = new ProfileManager.ProfileListenerAdapter() {
    // This is scratch space reused between calls. filterByCategory only appends to it, so it must
    // be empty before each call whose size is read.
    private final List<RecommendedProfile> filtered = new ArrayList<>();

    @Override
    public void onProfilesChanged(
      ProfileCategory changedCategory,
      List<RecommendedProfile> oldProfiles,
      List<RecommendedProfile> newProfiles,
      boolean hasAnotherPage,
      ProfileRepository.ProfileListener.ProfileSource source,
      LoadState loadState,
      @Nullable Bundle extras) {
      if (changedCategory != category) {
        return;
      }
      // Recommended list don't have such filters
      if (changedCategory == ProfileCategory.Recommended) {
        filtered.clear();

        if (filterByCategory(newProfiles, category, filtered).size() != newProfiles.size()) {
        }
        // For Recommended, the count is replaced by the full size of the new list and is not
        // adjusted by a difference.
        synchronized (ProfileCountersManager.this) {
          count = newProfiles.size();
          dispatchEvent(listener -> listener.onCount(count, extras));
        }
        return;
      }
      // Only user actions and websocket pushes adjust the count. Changes from any other source
      // leave it to the counters repository.
      if (source != ProfileRepository.ProfileListener.ProfileSource.User &&
        source != ProfileRepository.ProfileListener.ProfileSource.WebSocket) {
        return;
      }
      // Do a count difference if there was some filtering
      int before = filterByCategory(oldProfiles, category, filtered).size();
      filtered.clear();
      int after = filterByCategory(newProfiles, category, filtered).size();
      filtered.clear();
      // Example: the old list holds 3 profiles of this category and the new list holds 4, so the
      // increment is 1 and a count of 10 becomes 11. An unchanged result sends no event.
      int increment = after - before;
      if (increment == 0) {
        return;
      }
      synchronized (ProfileCountersManager.this) {
        count += increment;
        dispatchEvent(listener -> listener.onCount(count, extras));
      }
    }

    @Override
    public String toString() {
      return ProfileCountersManager.this.toString() + "__" + super.toString();
    }
  };

  /**
   * This appends the matching profiles to filtered and returns that same list. Its size is a count
   * of this call's matches only if the caller cleared it first.
   */
  private static List<RecommendedProfile> filterByCategory(
    List<RecommendedProfile> source,
    ProfileCategory viewCategory,
    List<RecommendedProfile> filtered
  ) {
    for (RecommendedProfile profile : source) {
      if (profile.getStatus().getCategory() == viewCategory) {
        filtered.add(profile);
      }
    }
    return filtered;
  }

  final ProfileCategory category;
  private final ProfileCountersRepository countersRepository;
  private final ProfileManager profileManager;
  private final String description;

  int count;

  public ProfileCountersManager(
    ProfileCategory category,
    ProfileCountersRepository countersRepository,
    ProfileManager profileManager) {
    super("ProfileCountersManager+" + category);
    // Only these three categories are counted. Any other category throws IllegalArgumentException
    // carrying the category name.
    switch (category) {
      case Recommended:
      case Favorites:
      case Likes:
        break;
      default:
        throw new IllegalArgumentException(category.name());
    }
    // The ProfileManager must watch the same category. Otherwise the category checks in
    // profileListener would never match.
    if (profileManager.getCategory() != category) {
      throw new IllegalArgumentException("Category and ProfileManager Category mismatch: " +
        category + " != " + profileManager.toString());
    }

    this.description = "ProfileCountersManager+" + category;

    this.category = category;
    this.countersRepository = countersRepository;
    this.profileManager = profileManager;

    // -1234 is the starting value. clear() and fetchCount(true) set it again.
    this.count = -1234;

    // Both listeners are registered here and removed only in clear(). After clear() the manager
    // gets no more updates.
    countersRepository.addListener(countersListener);
    this.profileManager.addListener(profileListener);
  }

  @Override
  public String toString() {
    return description + ", cacheCount=" + count;
  }

  @Override
  public synchronized void clear() {
    super.clear();
    count = -1234;
    countersRepository.removeListener(countersListener);
    profileManager.removeListener(profileListener);
  }

  @Override
  protected void onListenerAdded(CountersListener listener, Handler handler, int countExisting) {
    synchronized (this) {
      super.onListenerAdded(listener, handler, countExisting);
      // Each new listener receives the current count right away. Holding the lock means no update
      // can land between registration and this first delivery.
      dispatchEventTo(target -> target.onCount(count, null), listener);
    }
  }

  /**
   * Fetch the cached count of profiles in given category
   *
   * @param refresh  reset the cached count and notify listeners before loading
   * @param extras handling extras from current/last profile request (if any)
   * @return cached result of latest count
   */
  public CachedResult<Integer> fetchCount(boolean refresh, @Nullable Bundle extras) {
    synchronized (this) {
      if (refresh) {
        count = -1234;
        dispatchEvent(listener -> listener.onCount(count, extras));
      }
      CancellableCall call = null;
      // Recommended has no counters call. Its result carries a null call and the count comes only
      // from profile changes.
      switch (category) {
        case Favorites:
        case Likes:
          call = countersRepository.loadCounters(category, extras);
          break;
      }
      // The result holds the count at call time, which is -1234 after a refresh. Loaded values
      // reach listeners later through countersListener.
      return new CachedResult<>(count, call);
    }
  }
}
