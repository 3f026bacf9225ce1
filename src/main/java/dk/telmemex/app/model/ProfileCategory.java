/*
 * Groups that profiles fall into; ProfileStatus.getCategory maps statuses onto Trash, Likes,
 * Favorites or Recommended, never Unknown.
 */
package dk.telmemex.app.model;

import java.io.Serializable;

public enum ProfileCategory implements Serializable
{
    Unknown,
    Trash,
    Recommended,
    Favorites,
    Likes,
}
