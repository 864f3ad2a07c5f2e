/*
 * Callbacks that a login flow uses to show or hide its loading state and to report success.
 */
package com.sytera.pippop.engine.network;

public interface LoginHandler {

    public void loginComplete();
    public void removeLoading();
    public void showLoading();
}
