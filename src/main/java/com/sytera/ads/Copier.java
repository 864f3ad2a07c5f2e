/*
 * Declares a single blocking copy from a server location to a local location that may fail with
 * any exception.
 */
package com.sytera.ads;

/**
 * Downloads an ad image to local storage. The activity installs one so the file lands in the
 * app's private files instead of a plain path.
 */
public interface Copier
{
    public void copyFile(String serverLocation, String localLocation) throws Exception;
}
