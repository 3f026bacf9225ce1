/*
 * Gives the app one place to get Retrofit service proxies. Each getter builds its service through
 * RestClientFactory.createService on its first call, keeps it in a field and returns that same
 * object afterwards. As a result, all services share the factory's single Retrofit and OkHttp
 * client, with its header interceptor and token refresh. The ServiceCaller passed in is only
 * stored and handed out.
 */
package dk.telmemex.app.network.rest;

import dk.telmemex.app.network.rest.caller.ServiceCaller;

import retrofit2.Retrofit;

public class RestServices
{
    private final RestClientFactory restClientFactory;
    private final ServiceCaller serviceCaller;

    /**
     * Each service field stays null until its getter first runs, then holds that proxy for the
     * life of this object.
     */
    private PhoneVerificationService phoneVerificationService = null;
    private UsersService usersService = null;
    private UserImagesService userImagesService = null;
    private UserRelationsService userRelationsService = null;
    private UserListsService userListsService = null;
    private UserVisitsService userVisitsService = null;
    private PostalCodeService postalCodeService = null;
    private ChatService chatService = null;
    private VoIPService voipService = null;
    private PurchaseService purchaseService = null;
    private PushService pushService = null;
    private OAuthService oauthService = null;
    private MailService mailService = null;

    public RestServices(RestClientFactory restClientFactory, ServiceCaller serviceCaller)
    {
        this.restClientFactory = restClientFactory;
        this.serviceCaller = serviceCaller;
    }

    /**
     * Delegates to the factory, which builds the client on first use; it is the same instance
     * every service proxy here is created from.
     */
    public Retrofit getRetrofit()
    {
        return restClientFactory.getRetrofit();
    }

    /**
     * Returned exactly as given to the constructor.
     */
    public ServiceCaller getServiceCaller()
    {
        return serviceCaller;
    }

    /**
     * The first call creates the proxy; any later call returns the stored object without going
     * through Retrofit again.
     */
    public PhoneVerificationService getPhoneVerificationService()
    {
        if (phoneVerificationService == null)
        {
            phoneVerificationService =
                    restClientFactory.createService(PhoneVerificationService.class);
        }
        return phoneVerificationService;
    }

    public UsersService getUsersService()
    {
        if (usersService == null)
        {
            usersService = restClientFactory.createService(UsersService.class);
        }
        return usersService;
    }

    public UserImagesService getUserImagesService()
    {
        if (userImagesService == null)
            userImagesService = restClientFactory.createService(UserImagesService.class);
        return userImagesService;
    }

    public UserRelationsService getUserRelationsService()
    {
        if (userRelationsService == null)
        {
            userRelationsService = restClientFactory.createService(UserRelationsService.class);
        }
        return userRelationsService;
    }

    public UserListsService getUserListsService()
    {
        if (userListsService == null)
            userListsService = restClientFactory.createService(UserListsService.class);
        return userListsService;
    }

    public UserVisitsService getUserVisitsService()
    {
        if (userVisitsService == null)
            userVisitsService = restClientFactory.createService(UserVisitsService.class);
        return userVisitsService;
    }

    public PostalCodeService getPostalCodeService()
    {
        if (postalCodeService == null)
            postalCodeService = restClientFactory.createService(PostalCodeService.class);
        return postalCodeService;
    }

    public ChatService getChatService()
    {
        if (chatService == null)
            chatService = restClientFactory.createService(ChatService.class);
        return chatService;
    }

    public VoIPService getVoIPService()
    {
        if (voipService == null)
            voipService = restClientFactory.createService(VoIPService.class);
        return voipService;
    }

    public PurchaseService getPurchaseService()
    {
        if (purchaseService == null)
            purchaseService = restClientFactory.createService(PurchaseService.class);
        return purchaseService;
    }

    public PushService getPushService()
    {
        if (pushService == null)
            pushService = restClientFactory.createService(PushService.class);
        return pushService;
    }

    public OAuthService getOAuthService()
    {
        if (oauthService == null)
            oauthService = restClientFactory.createService(OAuthService.class);
        return oauthService;
    }

    public MailService getMailService()
    {
        if (mailService == null)
            mailService = restClientFactory.createService(MailService.class);
        return mailService;
    }
}
