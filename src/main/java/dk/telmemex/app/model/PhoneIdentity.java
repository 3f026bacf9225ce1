/*
 * Immutable holder of a phone country code, number and gender. toString joins them, so "+45",
 * "12345678" and Female give "+4512345678/Female".
 */
package dk.telmemex.app.model;

public class PhoneIdentity
{
    public final String phoneCountryCode;
    public final String phoneNumber;
    public final Gender gender;

    public PhoneIdentity(String phoneCountryCode, String phoneNumber, Gender gender)
    {
        this.phoneCountryCode = phoneCountryCode;
        this.phoneNumber = phoneNumber;
        this.gender = gender;
    }

    @Override
    public String toString()
    {
        return phoneCountryCode + phoneNumber + "/" + gender;
    }
}
