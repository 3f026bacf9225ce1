/*
 * Gender values used by profiles and PhoneIdentity, with Unknown as a value besides Male and
 * Female.
 */
package dk.telmemex.app.model;

public enum Gender
{
    Unknown,
    Male,
    Female
}
