package com.facebook;

import android.os.Bundle;
import com.facebook.model.GraphUser;

public class Request {
    public Request(Session session, String graphPath, Bundle parameters, HttpMethod httpMethod, Request.Callback callback) {}
    public static Request newGraphPathRequest(Session session, String graphPath, Request.Callback callback) {return null;}
    public static Request newMeRequest(Session session, Request.GraphUserCallback callback) {return null;}
    public static void executeBatchAsync(Request... requests) {}
    public void executeAsync() {}
    public interface Callback {
        void onCompleted(Response response);
    }
    public interface GraphUserCallback {
        void onCompleted(GraphUser user, Response response);
    }
}
