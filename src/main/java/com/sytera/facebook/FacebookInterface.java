package com.sytera.facebook;

import com.sytera.scene.transitions.DelayedCode;
import com.sytera.scene.transitions.StringDelayedCode;

public interface FacebookInterface {
    void login();
    void logout();
    boolean isLoggedIn();
    String getUserId();
    String getAccessToken();
    FacebookUser[] getFriends();
    boolean hasLoadedFriends();
    boolean hasLoadedUser();
    void inviteFriends(String title, String message);
    void sendRequest(String message, String objectID, String to);
    void postMessage(String name, String caption, String description, String link);
    void postScore(int score) throws Exception;
    void addOnLogin(DelayedCode dc);
    void removeOnLogin(DelayedCode dc);
    void addOnFriendsRecieved(DelayedCode dc);
    void removeOnFriendsRecieved(DelayedCode dc);
    void addUserDataRecieved(DelayedCode dc);
    void removeUserDataRecieved(DelayedCode dc);
    void addInviteSucces(StringDelayedCode sdc);
    void removeInviteSucces(StringDelayedCode sdc);
}
