package dk.telmemex.app.character;

import android.content.Context;

import dk.telmemex.app.App;
import dk.telmemex.app.model.Gender;
import dk.telmemex.app.ui.sign_up.SignupModel;

/**
 * Only createMuppet is meant for overriding; MuppetType and Gender go unused here.
 */
@SuppressWarnings("UnusedParameters")
public abstract class MuppetFactory {

    public enum MuppetType {
        Human
    }

    /**
     * Creates a Muppet object
     *
     * @param context The applicaiton context
     * @param muppetType The type of muppet to create
     * @param gender The gender of the Muppet to create
     * @return The generated character data
     */
    public SignupModel createMuppet(Context context, MuppetType muppetType, Gender gender){
        throw new UnsupportedOperationException("Sorry, creating Muppets is not supported on this BuildType: "+ App.getAppInfo().getBuildType()) ;
    }

}
