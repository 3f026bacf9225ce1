package dk.telmemex.app.ui.sign_up;

import dk.telmemex.app.model.Gender;
import dk.telmemex.app.util.StringUtils;

import java.io.Serializable;
import java.util.Date;

/**
 * This is the shared state of the sign-up flow, filled in step by step through public fields. It
 * is saved whole across recreation, so every field must be Serializable.
 */
public class SignupModel implements Serializable {
    public String countryCode;
    public String nationalNumber;
    public String phoneNumber;
    public String verificationToken;

    public Gender account;
    public String password;
    public String fullName;
    public String pinCode;
    public String email;

    public String middleName;
    public Date birthday;

    public String city;
    public String imagePath;
    public String imageToken;

    public SignupModel() {
        // Default to Danish country code (+45)
        countryCode = "45";
    }

    public boolean hasAccount() {
        return account != null;
    }

    public boolean hasCity() {
        return !StringUtils.isBlank(city);
    }

    public boolean hasAvatar() {
        return !StringUtils.isBlank(imagePath);
    }

    /**
     * Drops the avatar image together with the token of an earlier upload of it.
     */
    public void clearAvatar() {
        this.imagePath = null;
        this.imageToken = null;
    }

    /**
     * Stores the country code and national number the verification code was sent to.
     */
    public void setCountryCodeAndPhone(String countryCode, String nationalNumber) {
        this.countryCode = countryCode;
        this.nationalNumber = nationalNumber;
    }

    public boolean hasEmail() {
        return !StringUtils.isBlank(email);
    }

    public boolean hasBirthday() {
        return birthday != null;
    }

    public void setFullName(String first, String last) {
        // The parts are joined with one space. For example, "Ann" and "Lee" give "Ann Lee".
        this.fullName = first + " " + last;
    }

    /**
     * Clearing the token means the phone number has to be verified again before it can be used.
     */
    public void clearVerificationToken() {
        this.verificationToken = null;
    }

    public boolean hasPhoneNumber() {
        return !StringUtils.isBlank(phoneNumber);
    }

    public void clearPhoneNumber() {
        this.phoneNumber = null;
    }

    /**
     * Empties every entry of the flow and restores the default country code, as for a new model.
     */
    public void reset() {
        countryCode = "45";
        nationalNumber = null;
        phoneNumber = null;
        verificationToken = null;
        account = null;
        password = null;
        fullName = null;
        pinCode = null;
        email = null;
        middleName = null;
        birthday = null;
        city = null;
        imagePath = null;
        imageToken = null;
    }
}
