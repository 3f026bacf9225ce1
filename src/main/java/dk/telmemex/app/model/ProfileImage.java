/*
 * One profile picture slot: an optional image id and URL, plus a flag for a pending replacement.
 * No id with a URL counts as uploaded, both blank counts as empty, and present means uploaded or
 * being replaced. A non-blank id makes the slot neither uploaded nor empty.
 */
package dk.telmemex.app.model;

import java.io.Serializable;

import static dk.telmemex.app.util.StringUtils.isBlank;

public class ProfileImage implements Serializable
{
    public String imageId;
    public String imageUrl;
    public boolean isBeingReplaced;

    public ProfileImage(String imageId, String imageUrl)
    {
        this.imageId = imageId;
        this.imageUrl = imageUrl;
    }

    public boolean isUploaded()
    {
        return isBlank(imageId) && !isBlank(imageUrl);
    }

    public boolean isEmpty()
    {
        return isBlank(imageId) && isBlank(imageUrl);
    }

    public boolean isPresent()
    {
        return isUploaded() || isBeingReplaced;
    }

    @Override
    public String toString()
    {
        return "id=" + imageId + ", url=" + imageUrl;
    }
}
