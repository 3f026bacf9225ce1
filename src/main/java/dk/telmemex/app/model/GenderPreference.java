/*
 * Gender preference stored on OwnProfile, with Unknown as a value besides the three choices.
 */
package dk.telmemex.app.model;

public enum GenderPreference
{
    Unknown,
    OppositeGender,
    SameGender,
    AnyGender
}
