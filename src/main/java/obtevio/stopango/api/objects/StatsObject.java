/*
 * Gson model of two friend counts and two yes/no flags, keyed by snake_case JSON names.
 */
package obtevio.stopango.api.objects;

import com.google.gson.annotations.SerializedName;

public class StatsObject {
    /**
     * The counts are boxed and stay null when absent. The two flags are primitive and default to
     * false, so an absent flag cannot be told apart from an explicit false.
     */
    @SerializedName("friends_accepted_count")private Integer friendsAcceptedCount;
    @SerializedName("friends_invited_count")private Integer friendsInvitedCount;
    @SerializedName("poll_filled") private boolean pollFilled;
    @SerializedName("liked_on_facebook") private boolean likedOnFacebook;

    public Integer getFriendsAcceptedCount() {
        return friendsAcceptedCount;
    }

    public void setFriendsAcceptedCount(Integer friendsAcceptedCount) {
        this.friendsAcceptedCount = friendsAcceptedCount;
    }

    public Integer getFriendsInvitedCount() {
        return friendsInvitedCount;
    }

    public void setFriendsInvitedCount(Integer friendsInvitedCount) {
        this.friendsInvitedCount = friendsInvitedCount;
    }

    public boolean isPollFilled() {
        return pollFilled;
    }

    public void setPollFilled(boolean pollFilled) {
        this.pollFilled = pollFilled;
    }

    public boolean isLikedOnFacebook() {
        return likedOnFacebook;
    }

    public void setLikedOnFacebook(boolean likedOnFacebook) {
        this.likedOnFacebook = likedOnFacebook;
    }
}
