/*
 * Tracks, for each first-action type, whether the user has already performed that action. It uses
 * a ProfileActionFlags object read from app preferences and written back to them. Each method
 * reads the flags again from preferences rather than keeping them in a field, so every call sees
 * the latest stored state.
 */
package dk.telmemex.app.manager;

import dk.telmemex.app.App;
import dk.telmemex.app.model.ProfileActionFlags;
import dk.telmemex.app.ui.widget.dialog.DialogHelper;

public class ReactionManager {

    public boolean isFlagSet(DialogHelper.FirstActionType action){
        ProfileActionFlags flags = App.getPreferences().getFirstAction();

        switch (action){

            case START_SCREEN_REJECT:
                return flags.START_SCREEN_REJECT;

            case START_SCREEN_FAVORITE:
                return flags.START_SCREEN_FAVORITE;

            case START_SCREEN_LIKE:
                return flags.START_SCREEN_LIKE;

            case PROFILE_REJECT:
                return flags.PROFILE_REJECT;

            case PROFILE_FAVORITE:
                return flags.PROFILE_FAVORITE;

            case PROFILE_LIKE:
                return flags.PROFILE_LIKE;

            default:
                // Action types without a flag of their own report true, the same as an action
                // already performed.
                return true;
        }

    }

    public void setFlag(DialogHelper.FirstActionType action){
        ProfileActionFlags flags = App.getPreferences().getFirstAction();

        switch (action){

            case START_SCREEN_FAVORITE:
                flags.START_SCREEN_FAVORITE = true;
                break;

            case START_SCREEN_REJECT:
                flags.START_SCREEN_REJECT = true;
                break;

            case START_SCREEN_LIKE:
                flags.START_SCREEN_LIKE = true;
                break;

            case PROFILE_FAVORITE:
                flags.PROFILE_FAVORITE = true;
                break;

            case PROFILE_LIKE:
                flags.PROFILE_LIKE = true;
                break;

            case PROFILE_REJECT:
                flags.PROFILE_REJECT = true;
                break;
        }

        // The whole flags object is written back, even when the action matched no case and nothing
        // changed.
        App.getPreferences().setFirstAction(flags);
    }

    public void clearFlags(){
        // Stores null in place of the flags object, rather than an object with every flag set to
        // false.
        App.getPreferences().setFirstAction(null);
    }

}
