/*
 * Another user's profile as shown to the current user: the BaseProfile fields plus relationship
 * status, chat id and unseen flag, online state, the time of the last status change and a sort
 * position. ProfileStatus bundles display resources per status with predicates that group
 * statuses, and it maps each status to a ProfileCategory. Natural order puts dated profiles first,
 * newest status change first, then sorts by ascending sort position. RecommendedProfileBuilder
 * edits a copy or a fresh profile and keeps status, date and sort position in step.
 */
package dk.telmemex.app.model;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.google.gson.annotations.SerializedName;

import dk.telmemex.app.R;

import java.util.Date;

import static dk.telmemex.app.util.DateHelper.copyOf;
import static dk.telmemex.app.util.DateHelper.formatDateTime;
import static dk.telmemex.app.util.DateHelper.now;
import static dk.telmemex.app.util.StringUtils.isBlank;

public class RecommendedProfile extends BaseProfile implements Comparable
{
    private static final String TAG = "Profile";
    /**
     * Marks a profile with no assigned sort position; hasRecommendedSortOrder compares against it.
     * Among profiles with equal dates, it sorts before the trashed value 9999.
     */
    private static final int DEFAULT_RECOMMENDED_SORT_ORDER = -1111;
    /**
     * The builder assigns this when the status becomes Removed or Blocked, so those profiles sort
     * after the rest among equal dates.
     */
    private static final int TRASHED_RECOMMENDED_SORT_ORDER = 9999;

    /**
     * JSON key statusDateModified. Null means undated, and compareRecommendation places undated
     * profiles after every dated one.
     */
    @SerializedName("statusDateModified") @Nullable protected Date statusModifiedDate;

    /**
     * Never null after the shown constructors; the two short constructors start at None.
     */
    @NonNull protected ProfileStatus status;
    @Nullable protected String chatId;
    protected boolean isLatestChatUnseen;
    protected boolean isOnline;

    /**
     * Lower values come first in compareRecommendation, which compares by subtraction. The field
     * is not part of equals.
     */
    protected int recommendedSortOrder;

    @Override
    public int compareTo(@NonNull Object other)
    {
        return compareRecommendation((RecommendedProfile) other);
    }

    public enum ProfileStatus
    {
        Unknown,
        Removed,
        Blocked,
        None,
        Recommended,
        Favorite(R.string.PROFILE_RELATIONSHIP_TEXT_FAVORITE, R.drawable.ic_star_outline, R.drawable.circle_background_accent_male),
        Likes(R.string.PROFILE_RELATIONSHIP_TEXT_INTERESTED, R.drawable.ic_heart_outline, R.drawable.circle_background_accent_female),
        Charms(R.string.PROFILE_RELATIONSHIP_TEXT_CHARM_MESSAGE_SEND, R.drawable.ic_chat_small_outline, R.drawable.circle_background_accent_female),
        Match(R.string.PROFILE_RELATIONSHIP_TEXT_MATCHED, R.drawable.ic_heart, R.drawable.circle_background_accent_female),
        Chats(R.string.PROFILE_RELATIONSHIP_TEXT_CHATTING, R.drawable.ic_chat_small, R.drawable.circle_background_accent_female);

        public final int textResId;
        public final int imageDrawableResId;
        public final int backgroundDrawableResId;

        /**
         * Statuses declared without resources get all-zero ids, which hasImage and isDisplayable
         * read as no image and not displayable.
         */
        ProfileStatus()
        {
            this(0, 0, 0);
        }

        ProfileStatus(int textResId, int imageDrawableResId, int backgroundDrawableResId)
        {
            this.textResId = textResId;
            this.imageDrawableResId = imageDrawableResId;
            this.backgroundDrawableResId = backgroundDrawableResId;
        }

        public boolean hasImage()
        {
            return imageDrawableResId != 0;
        }

        public boolean isDisplayable()
        {
            // True only when text, image and background are all set, that is for Favorite, Likes,
            // Charms, Match and Chats.
            return textResId != 0 && hasImage() && backgroundDrawableResId != 0;
        }

        /**
         * These predicates nest: isMatchOrChat's set lies inside isCharmOrMatch's, which lies
         * inside isLikes's, which lies inside isLikeOrFavorite's. Each larger set adds one or more
         * statuses.
         */
        public boolean isLikes()
        {
            boolean result;
            switch (this)
            {
                case Likes:
                case Charms:
                case Match:
                case Chats:
                    result = true;
                    break;
                default:
                    result = false;
                    break;
            }
            return result;
        }

        public boolean isLikeOrFavorite()
        {
            boolean result;
            switch (this)
            {
                case Likes:
                case Charms:
                case Match:
                case Chats:
                case Favorite:
                    result = true;
                    break;
                default:
                    result = false;
                    break;
            }
            return result;
        }

        public boolean isCharmOrMatch()
        {
            boolean result;
            switch (this)
            {
                case Charms:
                case Match:
                case Chats:
                    result = true;
                    break;
                default:
                    result = false;
                    break;
            }
            return result;
        }

        public boolean isMatchOrChat()
        {
            boolean result;
            switch (this)
            {
                case Match:
                case Chats:
                    result = true;
                    break;
                default:
                    result = false;
                    break;
            }
            return result;
        }

        public boolean isFavoriteOrRecommended()
        {
            boolean result;
            switch (this)
            {
                case Favorite:
                case Recommended:
                    result = true;
                    break;
                default:
                    result = false;
                    break;
            }
            return result;
        }

        /**
         * Includes None and Likes but not Charms, Match or Chats, so isListed and isLikes both
         * hold only for Likes.
         */
        public boolean isListed()
        {
            boolean result;
            switch (this)
            {
                case Likes:
                case Favorite:
                case Recommended:
                case None:
                    result = true;
                    break;
                default:
                    result = false;
                    break;
            }
            return result;
        }

        public boolean isBlockedOrRemoved()
        {
            boolean result;
            switch (this)
            {
                case Removed:
                case Blocked:
                    result = true;
                    break;
                default:
                    result = false;
                    break;
            }
            return result;
        }

        /**
         * Every status except Unknown maps to a category. Unknown reaches the default branch and
         * throws IllegalStateException, so this must not be called with an Unknown status. For
         * example, Charms gives Likes and None gives Recommended.
         */
        public ProfileCategory getCategory()
        {
            ProfileCategory category;
            switch (this)
            {
                case Removed:
                case Blocked:
                    category = ProfileCategory.Trash;
                    break;
                case Likes:
                case Charms:
                case Match:
                case Chats:
                    category = ProfileCategory.Likes;
                    break;
                case Favorite:
                    category = ProfileCategory.Favorites;
                    break;
                case Recommended:
                case None:
                    category = ProfileCategory.Recommended;
                    break;
                default:
                    throw new IllegalStateException("Unexpected category: " + this);
            }
            return category;
        }
    }

    protected RecommendedProfile()
    {
        // Every profile made this way shares this fixed id, and it gets the same defaults as the
        // id constructor.
        super("created-by-profile-noarg-constructor");
        this.recommendedSortOrder = DEFAULT_RECOMMENDED_SORT_ORDER;
        this.status = ProfileStatus.None;
    }

    protected RecommendedProfile(String id)
    {
        super(id);
        this.recommendedSortOrder = DEFAULT_RECOMMENDED_SORT_ORDER;
        this.status = ProfileStatus.None;
    }

    protected RecommendedProfile(@NonNull String id,
                                 @NonNull Gender gender,
                                 @NonNull String name,
                                 @NonNull Date birthday,
                                 @NonNull String postalCode,
                                 @NonNull String city,
                                 @NonNull String description,
                                 @NonNull String avatarUrl,
                                 boolean isOpenChat,
                                 @NonNull ProfileStatus status,
                                 @Nullable String chatId,
                                 boolean isLatestChatUnseen,
                                 boolean isOnline,
                                 @Nullable Date statusModifiedDate,
                                 int recommendedSortOrder)
    {
        // Full constructor behind the copy constructor. Birthday and statusModifiedDate go through
        // copyOf before they are stored.
        super(id, gender, name, birthday, postalCode, city, description, avatarUrl, isOpenChat);
        this.status = status;
        this.chatId = chatId;
        this.isLatestChatUnseen = isLatestChatUnseen;
        this.isOnline = isOnline;
        this.statusModifiedDate = copyOf(statusModifiedDate);
        this.recommendedSortOrder = recommendedSortOrder;
    }

    protected RecommendedProfile(RecommendedProfile other)
    {
        // Copies every field, including the sort position, through the full constructor. toBuilder
        // and the copying builder constructor use this.
        this(other.id, other.gender,
             other.name, other.birthday, other.postalCode, other.city, other.description,
             other.avatarUrl, other.isOpenChat, other.status, other.chatId, other.isLatestChatUnseen,
             other.isOnline, other.statusModifiedDate, other.recommendedSortOrder);
    }

    @NonNull
    public ProfileStatus getStatus()
    {
        return status;
    }

    @Nullable
    public String getChatId()
    {
        return chatId;
    }

    public boolean hasChat()
    {
        return !isBlank(chatId);
    }

    public boolean isOnline()
    {
        return isOnline;
    }

    @Nullable
    public Date getStatusModifiedDate()
    {
        return statusModifiedDate;
    }

    public int getRecommendedSortOrder()
    {
        return recommendedSortOrder;
    }

    public boolean hasRecommendedSortOrder()
    {
        // False only for the default marker; a trashed profile's 9999 counts as assigned.
        return recommendedSortOrder != DEFAULT_RECOMMENDED_SORT_ORDER;
    }

    /**
     * A negative result puts this profile first. Trace: this dated 10:00 with order 3 and other
     * dated 09:00 gives a negative compareTo, so this comes first. Equal dates with orders 3 and
     * 9999 give 3 - 9999, which is negative, so the trashed one goes last. This undated and other
     * dated gives 1, so other comes first.
     */
    public int compareRecommendation(@NonNull RecommendedProfile other)
    {
        int result;
        if (statusModifiedDate != null)
        {
            if (other.statusModifiedDate != null)
            {
                // newest status change first, then by recommended sort order
                result = other.statusModifiedDate.compareTo(statusModifiedDate);
                if (result == 0)
                {
                    result = this.recommendedSortOrder - other.recommendedSortOrder;
                }
            }
            else
            {
                // A profile with a status date always comes before one without.
                result = -1;
            }
        }
        else
        {
            // A dated other profile comes first; two undated ones go by sort order.
            result = other.statusModifiedDate != null ? 1 : this.recommendedSortOrder - other.recommendedSortOrder;
        }
        return result;
    }

    @Override
    public boolean equals(Object other)
    {
        if (this == other)
        {
            return true;
        }
        if (other == null || getClass() != other.getClass() || !super.equals(other))
        {
            return false;
        }

        RecommendedProfile that = (RecommendedProfile) other;

        // recommendedSortOrder is left out, so two profiles that differ only in sort position are
        // equal.
        return status == that.status
               && isLatestChatUnseen == that.isLatestChatUnseen
               && isOnline == that.isOnline
               && (chatId != null ? chatId.equals(that.chatId) : that.chatId == null)
               && (statusModifiedDate != null ? statusModifiedDate.equals(that.statusModifiedDate) : that.statusModifiedDate == null);
    }

    @Override
    public int hashCode()
    {
        // Id only, consistent with BaseProfile and the id-based equality chain above.
        return id.hashCode();
    }

    @Override
    public String toString()
    {
        // After the base text come "+" and the status, a degree sign when online, then the status
        // date, sort order and open-chat flag. An online Match shows "+Match°".
        return super.toString()
               + "+"
               + status
               + (isOnline ? "\u00b0" : "")
               + ", statusModDate=" + formatDateTime(statusModifiedDate)
               + ", recommSortOrder=" + recommendedSortOrder
               + ", isOpenChat=" + isOpenChat;
    }

    public RecommendedProfileBuilder toBuilder()
    {
        return new RecommendedProfileBuilder(this);
    }

    /**
     * Holds one RecommendedProfile for its whole lifetime. build() returns that same instance, so
     * setters called after build() still change the returned profile, and repeated builds give the
     * same object.
     */
    public static class RecommendedProfileBuilder
    {
        private final RecommendedProfile profile;

        public RecommendedProfileBuilder()
        {
            // Profiles from this constructor all share one fixed id, so they hash alike and can
            // compare equal.
            this("created-by-profile-builder");
        }

        public RecommendedProfileBuilder(String id)
        {
            this.profile = new RecommendedProfile(id);
        }

        public RecommendedProfileBuilder(RecommendedProfile profile)
        {
            // Works on a copy, leaving the given profile unchanged by the setters.
            this.profile = new RecommendedProfile(profile);
        }

        public RecommendedProfileBuilder setStatus(ProfileStatus status)
        {
            // Stamps the current time as the status change date; to keep the existing date, use
            // the two-argument form with false.
            return setStatus(status, true);
        }

        /**
         * Steps run in order: store the status, stamp the date when updateDate is true, then force
         * the sort order to 9999 for Removed or Blocked. Other statuses leave the sort order as it
         * was, so a profile moved away from Removed keeps 9999 until setRecommendedSortOrder is
         * called. status must be non-null, because the switch dereferences it.
         */
        public RecommendedProfileBuilder setStatus(ProfileStatus status, boolean updateDate)
        {
            profile.status = status;
            if (updateDate)
            {
                setStatusModifiedDate(now());
            }
            switch (status)
            {
                case Removed:
                case Blocked:
                    setRecommendedSortOrder(TRASHED_RECOMMENDED_SORT_ORDER);
                    break;
            }
            return this;
        }

        public RecommendedProfileBuilder setChatId(String chatId)
        {
            profile.chatId = chatId;
            return this;
        }

        public RecommendedProfileBuilder setOnline(boolean isOnline)
        {
            profile.isOnline = isOnline;
            return this;
        }

        public RecommendedProfileBuilder setStatusModifiedDate(Date statusModifiedDate)
        {
            // Stored through copyOf; setStatus calls this with now() when updateDate is true.
            profile.statusModifiedDate = copyOf(statusModifiedDate);
            return this;
        }

        public RecommendedProfileBuilder setRecommendedSortOrder(int recommendedSortOrder)
        {
            profile.recommendedSortOrder = recommendedSortOrder;
            return this;
        }

        public RecommendedProfile build()
        {
            return profile;
        }
    }
}
