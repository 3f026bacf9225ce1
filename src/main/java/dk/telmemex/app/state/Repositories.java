/*
 * Builds the app's data repositories from one AppSession and one RestServices, sharing a single
 * ServiceCaller and wiring the profile repository into the counters and visits repositories.
 * stop() shuts them down, and the getters hand out the same instances for the whole lifetime of
 * this object.
 */
package dk.telmemex.app.state;

import dk.telmemex.app.AppSession;
import dk.telmemex.app.network.rest.MailService;
import dk.telmemex.app.network.rest.RestServices;
import dk.telmemex.app.network.rest.UserImagesService;
import dk.telmemex.app.network.rest.UserListsService;
import dk.telmemex.app.network.rest.UserRelationsService;
import dk.telmemex.app.network.rest.UserVisitsService;
import dk.telmemex.app.network.rest.UsersService;
import dk.telmemex.app.network.rest.caller.ServiceCaller;

public class Repositories {

    private final ProfileRepository profileRepository;
    private final ProfileCountersRepository relationsRepository;
    private final ProfileVisitsRepository visitsRepository;
    private final GalleryImagesRepository imagesRepository;
    private final MailRepository mailRepository;

    /**
     * The profile repository must be created first, because the counters and visits repositories
     * take it as a constructor argument.
     */
    public Repositories(AppSession appSession, RestServices restServices) {
        ServiceCaller requestExecutor = restServices.getServiceCaller();
        UsersService userService = restServices.getUsersService();
        UserListsService userListsService = restServices.getUserListsService();
        UserRelationsService userRelationsService = restServices.getUserRelationsService();
        UserVisitsService userVisitsService = restServices.getUserVisitsService();
        UserImagesService userImagesService = restServices.getUserImagesService();
        MailService mailService = restServices.getMailService();
        this.profileRepository = new ProfileRepository(appSession, requestExecutor, userService, userListsService, userRelationsService);
        this.relationsRepository = new ProfileCountersRepository(requestExecutor, userRelationsService, profileRepository);
        this.visitsRepository = new ProfileVisitsRepository(appSession, requestExecutor, userVisitsService, profileRepository);
        this.imagesRepository = new GalleryImagesRepository(appSession, requestExecutor, userImagesService);
        this.mailRepository = new MailRepository(requestExecutor, mailService);
    }

    /**
     * Clears the profile, counters, visits and mail repositories. Clearing the visits repository
     * also unregisters its listener from the profile repository.
     */
    public void stop() {
        this.profileRepository.clear();
        this.relationsRepository.clear();
        this.visitsRepository.clear();
        this.mailRepository.clear();
    }

    public ProfileRepository getProfileRepository() {
        return profileRepository;
    }

    public ProfileCountersRepository getRelationsRepository() {
        return relationsRepository;
    }

    public ProfileVisitsRepository getVisitsRepository() {
        return visitsRepository;
    }

    public GalleryImagesRepository getImagesRepository() {
        return imagesRepository;
    }

    public MailRepository getMailRepository() {
        return mailRepository;
    }
}
