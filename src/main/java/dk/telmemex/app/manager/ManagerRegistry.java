/*
 * Holds one lazily built instance of each manager the app uses, each built from the App's session,
 * preferences or REST client on its first get, and releases them all in reset. Release calls each
 * manager's own cleanup method, which is clear, dispose, reset, onStateChanged or clearFlags
 * depending on the type, and nulls the field, so the next get builds a fresh manager against the
 * session current at that time. Profile and counters managers are kept per category in maps, each
 * guarded by its own lock; the single-instance fields are checked and set without locking.
 * Building a counters manager also builds the profile manager of its category.
 */
package dk.telmemex.app.manager;

import dk.telmemex.app.App;
import dk.telmemex.app.model.ProfileCategory;
import dk.telmemex.app.conversation.ChatManager;
import dk.telmemex.app.conversation.ConversationsManager;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * Global registry for manager objects. Instances are created on first use and released when reset is called.
 */
public class ManagerRegistry {

	private LoginManager loginManager;

	private SignupManager signupManager;

	/** One manager per profile category, created on demand */
	private final Map<ProfileCategory, ProfileManager> profileManagers = new HashMap<>();

	private final Map<ProfileCategory, ProfileCountersManager> profileCounters = new HashMap<>();

	private ProfileVisitsManager profileVisits;

	private PurchaseManager purchaseManager;

	private ChatManager chatManager;

	private ConversationsManager conversations;

	private IncognitoManager incognitoManager;

	private ProfileEditRegistry listenerRegistry;

	private OTPManager otpManager;

	private ReactionManager reactionManager;

	private MailManager mailManager;

	/**
	 * Profile managers are released before the counters managers built on them. The scope reaches
	 * only the incognito manager; every other manager is released the same way whatever the scope.
	 */
	public void reset(App.ResetScope resetScope) {
		resetLoginManager();
		resetSignupManager();
		resetProfileManagers();
		resetProfileCounters();
		resetProfileVisits();
		resetPurchaseManager();
		resetChatManager();
		resetConversations();
		resetIncognitoManager(resetScope);
		resetListenerRegistry();
		resetOtpManager();
		resetReactionManager();
		resetMailManager();
	}

	public LoginManager getLoginManager() {
		if (loginManager == null) {
			// Built from preferences and the users service, which are read only here, on first
			// use.
			loginManager = new LoginManager(App.getPreferences(), App.getRestClient().getUsersService());
		}
		return loginManager;
	}

	private void resetLoginManager() {
		if (loginManager != null) {
			loginManager.clear();
			loginManager = null;
		}
	}

	public SignupManager getSignupManager() {
		if (signupManager == null) {
			signupManager = new SignupManager(App.getSession().getManager(), App.getRestClient().getUsersService());
		}
		return signupManager;
	}

	/**
	 * Public, unlike the other release methods, so the signup manager can be dropped alone without
	 * a full reset.
	 */
	public void resetSignupManager() {
		if (signupManager != null) {
			signupManager.clear();
			signupManager = null;
		}
	}

	public ProfileManager getProfileManager(ProfileCategory category) {
		// The whole get-or-create runs under the map's lock, so concurrent callers for one
		// category share a single manager.
		synchronized (profileManagers) {
			ProfileManager manager = profileManagers.get(category);
			if (manager == null) {
				// App info and the session's profile repository are taken when the manager is
				// first built for this category; a later change only applies after reset.
				manager = new ProfileManager(category, App.getAppInfo(), App.getSession().getRepositories().getProfileRepository());
				profileManagers.put(category, manager);
			}
			return manager;
		}
	}

	private void resetProfileManagers() {
		synchronized (profileManagers) {
			// Each manager is cleared as it is removed, so the clear that follows finds the map
			// already empty.
			for (Iterator<Map.Entry<ProfileCategory, ProfileManager>> iter = profileManagers.entrySet().iterator(); iter.hasNext(); ) {
				Map.Entry<ProfileCategory, ProfileManager> entry = iter.next();
				entry.getValue().clear();
				iter.remove();
			}
			profileManagers.clear();
		}
	}

	public ProfileCountersManager getProfileCounters(ProfileCategory category) {
		// While holding this lock, getProfileManager takes the profileManagers lock, so these
		// locks are taken in the order profileCounters then profileManagers.
		synchronized (profileCounters) {
			ProfileCountersManager manager = profileCounters.get(category);
			if (manager == null) {
				// Counts through the session's relations repository and follows the profile
				// manager of the same category.
				manager = new ProfileCountersManager(category, App.getSession().getRepositories().getRelationsRepository(), getProfileManager(category));
				profileCounters.put(category, manager);
			}
			return manager;
		}
	}

	private void resetProfileCounters() {
		synchronized (profileCounters) {
			for (Iterator<Map.Entry<ProfileCategory, ProfileCountersManager>> iter = profileCounters.entrySet().iterator(); iter.hasNext(); ) {
				Map.Entry<ProfileCategory, ProfileCountersManager> entry = iter.next();
				entry.getValue().clear();
				iter.remove();
			}
			profileCounters.clear();
		}
	}

	public ProfileVisitsManager getProfileVisits() {
		if (profileVisits == null) {
			// Takes both the visits and the profile repository from the current session, so it
			// follows a new session only after reset.
			profileVisits = new ProfileVisitsManager(App.getPreferences(), App.getSession().getRepositories().getVisitsRepository(), App.getSession().getRepositories().getProfileRepository());
		}
		return profileVisits;
	}

	private void resetProfileVisits() {
		if (profileVisits != null) {
			profileVisits.clear();
			profileVisits = null;
		}
	}

	public PurchaseManager getPurchaseManager() {
		if (purchaseManager == null) {
			purchaseManager = new PurchaseManager(App.getInstance(), App.getSession(), App.getAppInfo());
		}
		return purchaseManager;
	}

	private void resetPurchaseManager() {
		if (purchaseManager != null) {
			// Released with dispose rather than clear, the only manager here that is.
			purchaseManager.dispose();
			purchaseManager = null;
		}
	}

	public ChatManager getChatManager() {
		if (chatManager == null) {
			chatManager = new ChatManager(App.getSession(), App.getRestClient().getChatService());
		}
		return chatManager;
	}

	private void resetChatManager() {
		if (chatManager != null) {
			// The chat manager is released with its own reset method.
			chatManager.reset();
			chatManager = null;
		}
	}

	public ConversationsManager getConversations() {
		if (conversations == null) {
			conversations = new ConversationsManager(App.getRestClient().getChatService(), App.getSession().getRepositories().getProfileRepository());
		}
		return conversations;
	}

	private void resetConversations() {
		if (conversations != null) {
			conversations.clear();
			conversations = null;
		}
	}

	public IncognitoManager getIncognitoManager() {
		if (incognitoManager == null) {
			incognitoManager = new IncognitoManager(App.getPreferences());
		}
		return incognitoManager;
	}

	private void resetIncognitoManager(App.ResetScope resetScope) {
		if (incognitoManager != null) {
			// Receives the reset scope before being dropped, the only manager that is given it.
			incognitoManager.onStateChanged(resetScope);
			incognitoManager = null;
		}
	}

	public ProfileEditRegistry getListenerRegistry() {
		if (listenerRegistry == null) {
			listenerRegistry = new ProfileEditRegistry();
		}
		return listenerRegistry;
	}

	private void resetListenerRegistry() {
		if (listenerRegistry != null) {
			listenerRegistry.clear();
			listenerRegistry = null;
		}
	}

	public OTPManager getOtpManager() {
		if (otpManager == null) {
			otpManager = new OTPManager(App.getRestClient().getOAuthService());
		}
		return otpManager;
	}

	private void resetOtpManager() {
		if (otpManager != null) {
			otpManager.clear();
			otpManager = null;
		}
	}

	public ReactionManager getReactionManager() {
		if (reactionManager == null) {
			reactionManager = new ReactionManager();
		}
		return reactionManager;
	}

	private void resetReactionManager() {
		// Calls the getter, so when no reaction manager exists one is built just to have its flags
		// cleared; the field ends null either way.
		getReactionManager().clearFlags();
		reactionManager = null;
	}

	public MailManager getMailManager() {
		if (mailManager == null) {
			// Bound to the mail repository of the current session. MailManager registers
			// on it, and the clear in resetMailManager removes that registration.
			mailManager = new MailManager(App.getSession().getRepositories().getMailRepository());
		}
		return mailManager;
	}

	private void resetMailManager() {
		if (mailManager != null) {
			// Clearing removes the manager's registration on the mail repository before the field
			// is dropped.
			mailManager.clear();
			mailManager = null;
		}
	}
}
