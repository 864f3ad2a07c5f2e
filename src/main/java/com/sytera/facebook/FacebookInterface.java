/*
 * The Facebook contract the game codes against: session control, cached user and friends data that
 * read as null until loaded, dialogs, and listener lists for results that come later. The data
 * getters do not wait. Callers either check hasLoadedUser or hasLoadedFriends first, or register a
 * listener and read the data when it runs. Every add method has a matching remove that takes the
 * same object, and a listener stays registered until it is removed.
 */
package com.sytera.facebook;

import com.sytera.scene.transitions.DelayedCode;
import com.sytera.scene.transitions.StringDelayedCode;

/**
 * What the game asks of Facebook: sign-in, the friends list with the player as its last entry,
 * the request, invite and share dialogs, and listeners for login, user data, friends and sent
 * invites. Listeners are kept until removed and may run on the Android main thread.
 */
public interface FacebookInterface
{
    void login();

    void logout();

    boolean isLoggedIn();

    /**
     * Null until the user data has arrived after a login.
     */
    String getUserId();

    /**
     * Null when there is no active session.
     */
    String getAccessToken();

    /**
     * Null until the friends list has loaded.
     */
    FacebookUser[] getFriends();

    boolean hasLoadedFriends();

    boolean hasLoadedUser();

    /**
     * Opens the invite dialog; the ids of the invited friends reach listeners added with
     * addInviteSucces.
     */
    void inviteFriends(String title, String message);

    /**
     * to holds friend ids joined with commas.
     */
    void sendRequest(String message, String objectID, String to);

    /**
     * A null name, caption or description is left out of the post.
     */
    void postMessage(String name, String caption, String description, String link);

    /**
     * Throws while the friends list has not loaded; a score not above the player's is not sent.
     */
    void postScore(int score) throws Exception;

    /**
     * Listeners are removed by passing the same DelayedCode object to removeOnLogin.
     */
    void addOnLogin(DelayedCode dc);

    void removeOnLogin(DelayedCode dc);

    void addOnFriendsRecieved(DelayedCode dc);

    void removeOnFriendsRecieved(DelayedCode dc);

    /**
     * The listener runs after every user fetch, even a failed one.
     */
    void addUserDataRecieved(DelayedCode dc);

    void removeUserDataRecieved(DelayedCode dc);

    /**
     * The listener gets the invited ids joined with commas.
     */
    void addInviteSucces(StringDelayedCode sdc);

    void removeInviteSucces(StringDelayedCode sdc);
}
