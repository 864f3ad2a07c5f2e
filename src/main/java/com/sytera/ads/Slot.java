/*
 * Holds one ad slot's public fields and compares the slot's image url with the url last recorded
 * in libGDX Preferences under the slot id. A caller checks needToUpdate, fetches the image when it
 * returns true, then calls save and flushes the preferences. The result depends only on the
 * recorded string, not on whether the image file still exists.
 */
package com.sytera.ads;

import com.badlogic.gdx.Preferences;

/**
 * One ad slot: its id (e.g. "menu1"), the link it opens and the image it shows. The image is
 * cached locally under the slot id, so it is downloaded again only when the slot's image url
 * changes.
 */
public class Slot
{
    /**
     * Prefix of the preference that remembers the image url cached for a slot. The prefix keeps
     * these keys apart from DynamicAdLoader's per-slot rotation counters in the same file.
     */
    private static final String IMAGE_KEY = "img_";

    public String slotid;
    public String adurl;
    public String imgurl;

    public Slot()
    {
    }

    /**
     * True when the cached image came from another url than this slot's, or none was cached.
     */
    public boolean needToUpdate(Preferences prefs)
    {
        String cached = prefs.getString(IMAGE_KEY + slotid, null);
        // A recorded empty string, which save writes for a null url, still counts as different, so
        // saving a null imgurl and checking again gives !"".equals(null), which is true every
        // time.
        return cached == null || !cached.equals(imgurl);
    }

    /**
     * Records this slot's image url as cached. The caller flushes the preferences.
     */
    public void save(Preferences prefs)
    {
        prefs.putString(IMAGE_KEY + slotid, imgurl == null ? "" : imgurl);
    }
}
