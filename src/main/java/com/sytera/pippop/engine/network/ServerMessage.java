/*
 * Plain holder for one inbox entry filled by ServerManager.loadMessages, plus a local read flag.
 */
package com.sytera.pippop.engine.network;

public class ServerMessage {
    public String mId;
    public String sId;
    public String c;
    public String b;
    public long d;
    public boolean r;
    public boolean isRead = false;
    public String hr;
}
