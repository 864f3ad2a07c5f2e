/*
 * Connects the game to the Facebook SDK's Session API for login, loading the player and their
 * friends, posting scores, and showing invite, request and share dialogs. SessionStatusCallback
 * reacts to session changes: on a fresh login it runs the login listeners and calls fetchUserInfo,
 * which loads the player and then chains into fetchFriends, which builds m_Friends and runs the
 * friends-received listeners. Results arrive through SDK callbacks, and the request and dialog
 * work in fetchFriends and the dialog methods is posted to the UI thread. The host activity must
 * forward its lifecycle calls and activity results so the session and UiLifecycleHelper keep track
 * of it.
 */
package com.sytera.facebook;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;

import com.sytera.core.AVGame;
import com.sytera.scene.transitions.DelayedCode;
import com.sytera.scene.transitions.StringDelayedCode;
import com.sytera.utils.AVDebug;
import com.facebook.AppEventsLogger;
import com.facebook.FacebookException;
import com.facebook.FacebookRequestError;
import com.facebook.HttpMethod;
import com.facebook.Request;
import com.facebook.Response;
import com.facebook.Session;
import com.facebook.SessionState;
import com.facebook.UiLifecycleHelper;
import com.facebook.model.GraphUser;
import com.facebook.widget.FacebookDialog;
import com.facebook.widget.WebDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

@SuppressLint("HandlerLeak")
public class AndroidFacebook implements FacebookInterface
{
    protected String m_UserName;
    protected String m_UserId;
    private FacebookUser[] m_Friends;
    private UiLifecycleHelper uiHelper;
    private String m_ApplicationId;
    private boolean m_HasLoadedFriends = false;
    private boolean m_HasLoadedUser = false;
    private Activity m_Activity;
    private String TAG = "AndroidFacebook";
    private AVGame m_Game;
    /**
     * The four listener lists are filled through the add and remove methods and run in
     * registration order. A listener added twice runs twice.
     */
    private List<DelayedCode> m_OnLoginEvents;
    private List<DelayedCode> m_OnRecieveFriendsEvents;
    private List<DelayedCode> m_OnRecieveUserDataEvents;
    private List<StringDelayedCode> m_OnInviteEvents;
    private String m_RequestId = null;

    private void triggerLoginEvents()
    {
    	for(int i = 0; i < m_OnLoginEvents.size(); i++)
    	{
    		m_OnLoginEvents.get(i).codeToRun();
    	}
    }
    
    /**
     * Joins the ids with commas and no trailing comma, so ["11", "22"] becomes "11,22". An empty
     * list still reaches the listeners as an empty string.
     */
    private void triggerInviteEvent(List<String> invited)
    {
    	String toSend = "";
    	for(int i = 0; i < invited.size(); i++)
    	{
    		toSend = toSend + invited.get(i) + (i == invited.size()-1?"":",");
    	}
    	
    	for(int i = 0; i < m_OnInviteEvents.size(); i++)
    	{
    		m_OnInviteEvents.get(i).codeToRun(toSend);
    	}
    }
    
    private void triggerRecieveFriendEvents()
    {
    	for(int i = 0; i < m_OnRecieveFriendsEvents.size(); i++)
    	{
    		m_OnRecieveFriendsEvents.get(i).codeToRun();
    	}
    }
    
    private void triggerRecieveUserDataEvents()
    {
    	for(int i = 0; i < m_OnRecieveUserDataEvents.size(); i++)
    	{
    		m_OnRecieveUserDataEvents.get(i).codeToRun();
    	}
    }
    
    public AndroidFacebook(Activity activity, String applicationID, Bundle savedInstanceState, AVGame game)
    {
    	m_Game = game;
    	m_ApplicationId = applicationID;
    	m_Activity = activity;
    	// Passing false restores a session from a cached token without showing login UI.
    	// statusCallback is a field initializer, so it is already set when the constructor body
    	// runs.
    	Session.openActiveSession(activity, false, statusCallback);
    	
    	m_OnLoginEvents = new ArrayList<DelayedCode>();
    	m_OnRecieveFriendsEvents = new ArrayList<DelayedCode>();
    	m_OnRecieveUserDataEvents = new ArrayList<DelayedCode>();
    	m_OnInviteEvents = new ArrayList<StringDelayedCode>();

        uiHelper = new UiLifecycleHelper(activity, null);
        uiHelper.onCreate(savedInstanceState);
        
        // When the activity was opened from a request link, only the first id is kept, so
        // "123,456" keeps "123". The status callback deletes it once the session is open.
        Uri intentUri = m_Activity.getIntent().getData();
        if (intentUri != null)
        {
            String requestIdParam = intentUri.getQueryParameter("request_ids");
            if (requestIdParam != null)
            {
                String requestIds[] = requestIdParam.split(",");
        		m_RequestId = requestIds[0];
            }
        }
    }
    
    private final Session.StatusCallback statusCallback = new SessionStatusCallback();

    /**
     * The state and exception arguments are ignored; only whether the active session is open
     * matters.
     */
    private class SessionStatusCallback implements Session.StatusCallback
    {
        @Override
        public void call(Session session, SessionState state, Exception exception)
        {
        	if(isLoggedIn())
        	{
        		// A null m_UserId means the player hasn't been fetched yet. logout resets it, so
        		// the next login fires the login listeners again. Passing null to fetchUserInfo
        		// only works because it takes the branch that checks cd.
        		if(m_UserId == null)
        		{
        			triggerLoginEvents();
                    fetchUserInfo(null);
        		}
        		
        		if(m_RequestId != null)
        		{
        			deleteRequest(m_RequestId);
        			// Cleared so the same request is deleted only once.
        			m_RequestId = null;
        		}
        	}
        }       
    }

    public void login()
    {
    	// A session that exists but is neither opened nor closed is opened for read with the
    	// profile and friends permissions. Otherwise a new active session is opened with login UI
    	// allowed.
    	Session session = Session.getActiveSession();
        if(session != null && !session.isOpened() && !session.isClosed())
        {
            session.openForRead(new Session.OpenRequest(m_Activity).setPermissions("public_profile,user_friends").setCallback(statusCallback));
        }
        else
        {
            Session.openActiveSession(m_Activity, true, statusCallback);
        }
    }

    public boolean isLoggedIn()
    {
        Session session = Session.getActiveSession();
        return (session != null && session.isOpened());
    }

    /**
     * On error the response is only logged: m_Friends and m_HasLoadedFriends stay as they were,
     * and no listeners run.
     */
    private void fetchFriends()
    {    	
    	m_Activity.runOnUiThread(new Runnable() 
        {
          public void run()
          {
        	  Session session = Session.getActiveSession();
              Request friendsRequest = Request.newGraphPathRequest(session, "me/friends",
                  new Request.Callback()
                  {
                      public void onCompleted(Response response)
                      {
                          FacebookRequestError error = response.getError();
                          if (error != null)
                          {
                              Log.e(TAG, error.toString());
                          }
                          else
                          {                              
                              JSONArray friendArray = (JSONArray)response.getGraphObject().getProperty("data");
                              // the last slot is kept for the current user
                              m_Friends = new FacebookUser[friendArray.length()+1];
                              for(int i =0; i < friendArray.length(); i++)
                              {
                            	  // An entry that fails to parse is logged and its slot stays
                            	  // null.
                            	  try
                                  {
                            		  JSONObject data = (JSONObject)friendArray.get(i); 
                            		  String name = (String) data.get("name");
                                      // Every entry starts at score 0, because the response's
                                      // score data is not read. postScore compares against these
                                      // cached values.
                                      int score = 0;

                                      String id = (String) data.get("id");
                                    
                                      m_Friends[i] = new FacebookUser(name,score,id);
                                      m_Friends[i].loadPicture(m_Game);
                                  }
                                  catch(Exception e)
                                  {
                                      e.printStackTrace();
                                  }
                              }
                              // Uses the name and id that fetchUserInfo stores before it calls
                              // fetchFriends. With 3 friends, the array has length 4 and the
                              // player sits at index 3.
                              m_Friends[m_Friends.length-1] = new FacebookUser(m_UserName,0,m_UserId);
                              m_Friends[m_Friends.length-1].loadPicture(m_Game);
                              m_HasLoadedFriends = true;
                              triggerRecieveFriendEvents();
                          }
                      }
                  });
              friendsRequest.executeAsync();
          }
        });
        
    }
    
    /**
     * With an id already loaded, it runs cd at once (cd must be non-null there) and refreshes the
     * friends. Otherwise it requests /me and, on success, stores the player, runs cd and fetches
     * the friends.
     */
    private void fetchUserInfo(final DelayedCode cd)
    {
    	if(m_UserId != null)
    	{
    		cd.codeToRun();
    		fetchFriends();
    	}
    	else
    	{
	        final Session session = Session.getActiveSession();
	        Request mesRequest = Request.newMeRequest(session, new Request.GraphUserCallback()
	        {
	            public void onCompleted(GraphUser user, Response response)
	            {
	                FacebookRequestError error = response.getError();
	                if (error == null)
	                {
	                    // Drops a response that arrives after the active session was replaced, for
	                    // example after a logout and a new login.
	                    if (session == Session.getActiveSession())
	                    {
	                        m_UserName = user.getName();
	                        m_UserId = user.getId();
	                        m_HasLoadedUser = true;
	                        if(cd != null)
	                        {
	                        	cd.codeToRun();
	                        }
	                        fetchFriends();
	                    }
	                }
	                // Runs after every /me response, including failed or stale ones, so these
	                // listeners should check hasLoadedUser.
	                triggerRecieveUserDataEvents();
	            }
	        });
	        
	        Request.executeBatchAsync(mesRequest);
    	}
    }

    /**
     * Null until friends are loaded, and again after logout.
     */
    public FacebookUser[] getFriends()
    {
        return m_Friends;
    }

    /**
     * Throws until the friends list is loaded. A cached score for the player that is equal or
     * higher skips the request: with 500 stored, posting 400 returns at once, while posting 600
     * sends a POST.
     */
    @Override
    public void postScore(final int score) throws Exception
    {
        if(!m_HasLoadedFriends)
        {
            throw new Exception("scores not yet loaded");
        }

        for (int i = 0; i < m_Friends.length; i++)
        {
            if (m_Friends[i].id.equals(m_UserId))
            {
                if (m_Friends[i].score >= score)
                {
                    return;
                }
            }
        }        
        
        Bundle fbParams = new Bundle();
        fbParams.putString("score", ""+score);
        Request request = new Request(Session.getActiveSession(), "me/scores", fbParams, HttpMethod.POST, new Request.Callback()
        {public void onCompleted(Response response)
            {
                FacebookRequestError error = response.getError();

                if (error != null)
                {
                    Log.e(TAG, "Posting Score to Facebook failed: " + error.getErrorMessage());
                }
                else
                {
                    // Only after the server accepts does the player's cached score change. The
                    // array is then re-sorted by FacebookUser's natural ordering.
                    for (int i = 0; i < m_Friends.length; i++)
                    {
                        if (m_Friends[i].id.equals(m_UserId))
                        {
                            m_Friends[i].score = score;
                            Arrays.sort(m_Friends);
                        }
                    }
                    Log.i(TAG, "Score posted successfully to Facebook");
                }
            }
        });
        Request.executeBatchAsync(request);
    }

    public void like()
    {

    }

    /**
     * Opens a requests dialog with no preset recipients. When it returns a request id, each result
     * key starting with "to[", such as "to[0]" or "to[1]", adds its value as an invited id.
     * Without a request id the dialog counts as cancelled; both that and an error are only logged.
     */
    public void inviteFriends(final String title, final String message)
    {
    	m_Activity.runOnUiThread(new Runnable() 
    	{
          public void run() 
          {
        	  Bundle params = new Bundle();
              params.putString("message", message);
              params.putString("title", title);

              WebDialog requestsDialog = (new WebDialog.RequestsDialogBuilder(m_Activity,
                      Session.getActiveSession(),
                      params))
                      .setOnCompleteListener(new WebDialog.OnCompleteListener() {
                          @Override
                          public void onComplete(Bundle values,
                              FacebookException error) {
                        	  if (error != null) 
                        	  {
	  							AVDebug.Log("INVITE","ERROR "+error.toString());
	  						  }
	  						  else 
	  						  {
	  							final String requestId = values.getString("request");
	  							if (requestId != null) 
	  							{
	  								List<String> invited = new ArrayList<String>();
	  								for (String key: values.keySet())
	  								{
	  									AVDebug.Log("INVITE","data 0 "+key);
	  									AVDebug.Log("INVITE","data 1 "+values.get(key));
	  									
	  									if(key.startsWith("to["))
	  									{
	  										invited.add(values.get(key).toString());
	  									}
	  								}
	  							
	  								triggerInviteEvent(invited);
	  								
	  								AVDebug.Log("INVITE","SENT "+invited);
	  							} 
	  							else 
	  							{
	  								AVDebug.Log("INVITE","CANCEL");
	  							}
	  						}
                          }
                      })
                      .build();

        	  requestsDialog.show();
          }
          });
    }
    
    /**
     * Listeners get the ids from the "to" argument split on commas, not the ids in the dialog's
     * result. With no request id the dialog counts as cancelled, and no listeners run.
     */
    public void sendRequest(final String message, final String objectID, final String to)
    {
    	m_Activity.runOnUiThread(new Runnable() 
    	{
          public void run() 
          {
        	  Bundle params = new Bundle();
              params.putString("message", message);
              // Presets the recipients so the dialog targets the given comma-separated ids.
              params.putString("to", to);
              
              WebDialog requestsDialog = (new WebDialog.RequestsDialogBuilder(m_Activity,
                      Session.getActiveSession(),
                      params))
                      .setOnCompleteListener(new WebDialog.OnCompleteListener() {
                          @Override
                          public void onComplete(Bundle values,
                              FacebookException error) {
                        	  if (error != null) 
                        	  {
	  							AVDebug.Log("INVITE","ERROR "+error.toString());
	  						  }
	  						  else if (values.getString("request") != null)
	  						  {
	  							   String[] invites = to.split(",");
	  							   List<String> invited = new ArrayList<String>();
	  								for (String id: invites)
	  								{
	  									invited.add(id);
	  								}
	  						  
	  							triggerInviteEvent(invited);
								AVDebug.Log("INVITE","SENT "+invited);
	  						}
                          }
                      })
                      .build();

        	  requestsDialog.show();
          }
          });
    }

    public void postMessage(final String name, final String caption, final String description, final String link)
    {
        // Uses the native share dialog when the installed app supports it, and otherwise a web
        // feed dialog. Both skip null fields but always set the link.
        boolean canUseNative = FacebookDialog.canPresentShareDialog(m_Activity.getApplicationContext(), FacebookDialog.ShareDialogFeature.SHARE_DIALOG);
        if (canUseNative)
        {
        	m_Activity.runOnUiThread(new Runnable() 
        	{
              public void run() 
              {
            	  FacebookDialog.ShareDialogBuilder shareDialog = new FacebookDialog.ShareDialogBuilder(m_Activity);
            	  if (caption != null)
            	  {
	                  shareDialog.setCaption(caption);
            	  }

            	  if (name != null)
            	  {
	                  shareDialog.setName(name);
            	  }

            	  if (description != null)
            	  {
	                  shareDialog.setDescription(description);
            	  }

            	  shareDialog.setLink(link);

            	  FacebookDialog dialog = shareDialog.build();

            	  // Registers the pending call with UiLifecycleHelper so the returning activity
            	  // result can be matched to this dialog.
            	  uiHelper.trackPendingDialogCall(dialog.present());
              }
            });
        }
        else
        {
        	m_Activity.runOnUiThread(new Runnable() 
        	{
              public void run() 
              {
            	  	Bundle params = new Bundle();
            	  	if (caption != null)
            	  	{
            	  		params.putString("caption", caption);
            	  	}

	                if (name != null)
            	  	{
	                	params.putString("name", name);
            	  	}

	                if (description != null)
            	  	{
	                	params.putString("description", description);
            	  	}

	                params.putString("link", link);

	                // No completion listener is set, so the feed dialog's outcome is not reported
	                // to the game.
	                WebDialog feedDialog = (
	                    new WebDialog.FeedDialogBuilder(m_Activity,
	                        Session.getActiveSession(),
	                        params))
	                        .build();
	                feedDialog.show();
              }
            });
        }
    }

    /**
     * Clears the token and the cached player and friends, so hasLoadedUser and hasLoadedFriends
     * turn false. Registered listeners are kept.
     */
    @Override
    public void logout()
    {
        if (Session.getActiveSession() != null)
        {
            Session.getActiveSession().closeAndClearTokenInformation();
        }
        m_Friends = null;
        m_UserName = null;
        m_UserId = null;
        m_HasLoadedFriends = false;
        m_HasLoadedUser = false;
    }

    /**
     * Returns true when every element of subset is in superset, which includes an empty subset.
     */
    private boolean isSubsetOf(Collection<String> subset, Collection<String> superset)
    {
        for (String string : subset)
        {
            if (!superset.contains(string))
            {
                return false;
            }
        }
        return true;
    }

    /**
     * Any exception, such as when there is no active session, is ignored, and the callback stays
     * unregistered.
     */
    public void onStart()
    {
        try
        {
            Session.getActiveSession().addCallback(statusCallback);
        }
        catch(Exception e)
        {

        }
    }
    
    /**
     * Sends a DELETE to the request id's graph path; the response is ignored.
     */
    private void deleteRequest(String inRequestId)
    {
        Request request = new Request(
            Session.getActiveSession(),
            inRequestId,
            null,
            HttpMethod.DELETE,
            new Request.Callback()
            {
                public void onCompleted(Response response)
                {
                }                	
            });
        Request.executeBatchAsync(request);
    }

    public void onResume()
    {
    	AppEventsLogger.activateApp(m_Activity);
        uiHelper.onResume();
    }

    public void onPause()
    {
    	AppEventsLogger.deactivateApp(m_Activity);
        uiHelper.onPause();
    }

    /**
     * Undoes the registration done in onStart. Exceptions are ignored in the same way.
     */
    public void onStop()
    {
        try
        {
            Session.getActiveSession().removeCallback(statusCallback);
        }
        catch(Exception e)
        {

        }
    }

    public void onDestroy()
    {
        uiHelper.onDestroy();
    }

    /**
     * Forwards the result to the session so a login started through another activity can complete.
     * The result is not passed to uiHelper, and exceptions are ignored.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        try
        {
            Session.getActiveSession().onActivityResult(m_Activity, requestCode, resultCode, data);
        }
        catch (Exception e)
        {

        }
    }

	@Override
	public String getUserId()
	{
		return m_UserId;
	}

    @Override
    public String getAccessToken()
    {
        // Null when there is no active session.
        return (Session.getActiveSession() != null ? Session.getActiveSession().getAccessToken() : null);
    }
    
    @Override
    public boolean hasLoadedFriends()
    {
    	return m_HasLoadedFriends;
    }
    
    @Override
    public void addOnLogin(DelayedCode dc)
    {
    	m_OnLoginEvents.add(dc);
    }
    
    @Override
    public void addOnFriendsRecieved(DelayedCode dc)
    {
    	m_OnRecieveFriendsEvents.add(dc);
    }
    
    @Override
    public void addUserDataRecieved(DelayedCode dc)
    {
    	m_OnRecieveUserDataEvents.add(dc);
    }

    @Override
    public void removeOnLogin(DelayedCode dc)
    {
        // List.remove drops the first equal entry and does nothing when the listener is absent.
        m_OnLoginEvents.remove(dc);
    }

    @Override
    public void removeOnFriendsRecieved(DelayedCode dc)
    {
        m_OnRecieveFriendsEvents.remove(dc);
    }

    @Override
    public void removeUserDataRecieved(DelayedCode dc)
    {
        m_OnRecieveUserDataEvents.remove(dc);
    }
    
    @Override
    public void addInviteSucces(StringDelayedCode sdc)
    {
    	m_OnInviteEvents.add(sdc);
    }

    @Override
    public void removeInviteSucces(StringDelayedCode sdc)
    {
        m_OnInviteEvents.remove(sdc);
    }

	@Override
	public boolean hasLoadedUser()
	{
		return m_HasLoadedUser;
	}
}
