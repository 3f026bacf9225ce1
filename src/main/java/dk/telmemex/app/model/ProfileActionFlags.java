/*
 * Six public mutable boolean flags for like, reject and favorite on two screens; each starts as
 * false.
 */
package dk.telmemex.app.model;

public class ProfileActionFlags
{
    public boolean START_SCREEN_LIKE;
    public boolean START_SCREEN_REJECT;
    public boolean START_SCREEN_FAVORITE;
    public boolean PROFILE_LIKE;
    public boolean PROFILE_REJECT;
    public boolean PROFILE_FAVORITE;
}
