/*
 * Declares Retrofit calls that fetch one mail by id and page through mail headers.
 */
package dk.telmemex.app.network.rest;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.google.gson.annotations.SerializedName;

import dk.telmemex.app.model.Mail;
import dk.telmemex.app.model.MailHeader;

import java.util.List;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Path;
import retrofit2.http.Query;

public interface MailService {
    String MAIL_ENDPOINT = "/api/v2/Mails";

    @GET(MAIL_ENDPOINT + "/{mailId}")
    Call<Mail> getMail(
            @NonNull @Path("mailId") String mailId);

    /**
     * A null continuationToken is left out of the query and asks for the first page; the token in
     * the reply leads to the next one.
     */
    @GET(MAIL_ENDPOINT)
    Call<MailHeadersPage> getMailHeaders(
            @Nullable @Query("continuationToken") String continuationToken);

    class MailHeadersPage {
        @SerializedName("items")
        public List<MailHeader> mailHeaders;
        public String continuationToken;
    }
}
