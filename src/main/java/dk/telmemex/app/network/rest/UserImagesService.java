/*
 * Manages profile gallery images: listing the own gallery or another profile's, uploading,
 * deleting and replacing an image. Uploads are multipart, with an imageId sent as a plain part
 * next to the image data.
 */
package dk.telmemex.app.network.rest;

import dk.telmemex.app.model.ProfileImage;

import java.util.List;

import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.http.DELETE;
import retrofit2.http.GET;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;
import retrofit2.http.Path;
import retrofit2.http.Query;

public interface UserImagesService {
    String USER_IMAGES_ENDPOINT = "/api/v2/UserImages";

    @GET(USER_IMAGES_ENDPOINT)
    Call<List<ProfileImage>> getProfileGallery();

    @GET(USER_IMAGES_ENDPOINT + "/{profileId}")
    Call<List<ProfileImage>> getProfileGallery(@Path("profileId") String profileId);

    @Multipart
    @POST(USER_IMAGES_ENDPOINT)
    Call<ProfileImage> uploadProfileGalleryImage(@Part("imageId") RequestBody imageId, @Part MultipartBody.Part image);

    @DELETE(USER_IMAGES_ENDPOINT + "/{imageId}")
    Call<Void> deleteProfileGalleryImage(@Path("imageId") String imageId);

    /**
     * Posts to the same endpoint as the upload, adding the oldImageId query parameter next to the
     * new id and the image data.
     */
    @Multipart
    @POST(USER_IMAGES_ENDPOINT)
    Call<ProfileImage> updateProfileGalleryImage(@Query("oldImageId") String oldImageId, @Part("imageId") RequestBody newImageId, @Part MultipartBody.Part image);

}
