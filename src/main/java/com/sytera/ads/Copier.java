package com.sytera.ads;



public interface Copier {
    void copyFile(String serverLocation, String localLocation) throws Exception;
}
