/*
 * Keeps a static table of ad slots that loadAds parses with Gson from JSON fetched from a URL,
 * plus a map of slot textures keyed by slot id. loadAds must run first, because it sets the game
 * and creates the texture map. Missing or stale images are downloaded on new threads through
 * copyFile, which uses the activity's Copier when one is set. The matching textures are created
 * later through game.addDelayed. getSlot cycles through numbered variants of a base id, using a
 * counter kept in the "adverts" preferences.
 */
package com.sytera.ads;

import com.sytera.core.AVGame;
import com.sytera.scene.transitions.CodeOnEndOfTransition;
import com.sytera.scene.transitions.DelayedCode;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Preferences;
import com.badlogic.gdx.graphics.Texture;
import com.google.gson.Gson;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.URL;
import java.nio.charset.Charset;
import java.util.Arrays;
import java.util.HashMap;

public class DynamicAdLoader {
	private static Slots slots;
	private static final long UPDATE_PERIOD = 3600000;
	private static Copier copier;
	private static AVGame game;
	/**
	 * Created by loadAds; getTexture and both addDefault overloads need it to exist.
	 */
	private static HashMap<String, Texture> textures;

	
	/**
	 * Matches the id exactly and returns null when no slot has it; slots must already be set.
	 */
	public static String getLink(String slotid) {
		for (int i = 0; i < slots.slots.length; i++) {
			if (slots.slots[i].slotid.equals(slotid))
				return slots.slots[i].adurl;
		}
		return null;
	}
	
	public static Slot getSlot(String slotid)  {
		Preferences prefs = Gdx.app.getPreferences("adverts");
		// The counter starts at 1. For "menu", the first call looks up "menu1" and stores 2, so
		// the next call looks up "menu2".
		int pos = prefs.getInteger(slotid, 1);
		prefs.putInteger(slotid, pos+1);
		prefs.flush();
		String slotName = slotid + pos;
		if(slots == null)
			slots = new Slots();
		if (slots.slots != null) {
		for (int i = 0; i < slots.slots.length; i++) {
			if (slots.slots[i].slotid.equals(slotName)){
				// A slot whose target is this app's own package name is replaced by the
				// "<id>FallBack" slot, so the app does not promote itself.
				if(slots.slots[i].adurl.equals(game.getBase().getPackageName())){
					return getSlotFallback(slotid+"FallBack");
				}
				return slots.slots[i];
			}
		}
		// When "menuN" is missing, the counter resets to 2 and "menu1" is returned. With only
		// menu1 and menu2, the calls give menu1, menu2, menu1, menu2.
		prefs.putInteger(slotid, 2);
		prefs.flush();
		return getSlotFallback(slotid+"1");
		} else {
			// With no slot array, an empty one is installed and null is returned.
			slots.slots = new Slot[0];
		}
		return null;
	}
	
	private static Slot getSlotFallback(String slotid) {
		if(slots == null)
			slots = new Slots();
		if (slots.slots != null) {
		for (int i = 0; i < slots.slots.length; i++) {
			// Unlike getSlot, this match ignores case.
			if (slots.slots[i].slotid.toLowerCase().equals(slotid.toLowerCase()))
				return slots.slots[i];
		}
		} else {
			slots.slots = new Slot[0];
		}
		return null;
	}

	public static void addDefault(String slotid,String imgLocation, String target) {
		// getSlot also advances the rotation counter. The default slot is stored under the bare
		// id, with its texture read from the local file imgLocation + ".png".
		if (getSlot(slotid) == null) {
			Slot slot = new Slot();
			slot.adurl = target;
			slot.slotid = slotid;
			addSlot(slot);
			Texture t = new Texture(Gdx.files.local(imgLocation+".png"));
			textures.put(slotid, t);
		}
	}
	
	/**
	 * Appends a slot to the loaded ones; getSlot has made sure the array exists.
	 */
	private static void addSlot(Slot slot) {
		// Grows the array by exactly one element by copying it.
		slots.slots = Arrays.copyOf(slots.slots, slots.slots.length + 1);
		slots.slots[slots.slots.length - 1] = slot;
	}

	public static Texture getTexture(String slotid){
		return textures.get(slotid); 
	}
	

	/**
	 * Fetches the ad configuration from the given link and, for each slot,
	 * either loads the cached image or downloads it on a background thread.
	 */
	public static void loadAds(final AVGame game, String link) {
		try{
		DynamicAdLoader.game = game;
		textures = new HashMap<String, Texture>();
		final Preferences prefs = Gdx.app.getPreferences("adverts");
		prefs.getString("json","");
		
		// On failure the JSON is "". Gson then returns null, and the else branches leave an empty
		// slot array.
		String json = getJSONFromLink(link);
			long lastUpdate = System.currentTimeMillis();
			
			prefs.putLong("lastUpdate", lastUpdate);
			prefs.putString("json", json);
			slots = new Gson().fromJson(json, Slots.class);
			
		
		
		if(slots != null){
		if (slots.slots != null) {
			for (int i = 0; i < slots.slots.length; i++) {
				boolean update = slots.slots[i].needToUpdate(prefs);
				String tExt = ".png";
				final String file = slots.slots[i].imgurl;
				// ".jpg" is used only when the URL has ".jpg" and no ".png". For example, "a.jpg"
				// gives .jpg and "a.png.jpg" gives .png.
				if(file.contains(".jpg")&&!file.contains(".png"))
					tExt = ".jpg";
				final String extension = tExt;
				// A download happens when the slot reports it is stale or no cached file exists
				// yet.
				if(update || !Gdx.files.local(slots.slots[i].slotid+extension).exists())
				{	final int pos = i;
					Runnable r = new Runnable(){

						@Override
						public void run() {
							File f = Gdx.files.local(slots.slots[pos].slotid+extension).file();
							if(!f.exists())
							{
								try {
									f.createNewFile();
								} catch (IOException e) {
									e.printStackTrace();
								}
							}

							String URL_LOCATION = slots.slots[pos].imgurl;
							
							try {
								copyFile(URL_LOCATION, Gdx.files.local(slots.slots[pos].slotid+extension).path());
								
								// The OpenGL texture is created through game.addDelayed instead of
								// on this download thread, because libGDX textures need the
								// rendering thread.
								CodeOnEndOfTransition cd = new CodeOnEndOfTransition(
										new DelayedCode() {
											
											@Override
											public void codeToRun() {
												Texture t = new Texture(Gdx.files.local(slots.slots[pos].slotid+extension));
												textures.put(slots.slots[pos].slotid, t);
												
											}
										});
								
								DynamicAdLoader.game.addDelayed(cd);
							} catch (Exception e) {

								e.printStackTrace();
							}
							
						}
						
					};
					Thread t = new Thread(r);
					t.start();
					
				}
				else
				{
					try{
						// The cached file is loaded right away; a failure only drops this slot's
						// texture.
						Texture t = new Texture(Gdx.files.local(slots.slots[i].slotid+extension));
					textures.put(slots.slots[i].slotid, t);
					}
					catch(Exception e){
						e.printStackTrace();
					}
				}
				
				slots.slots[i].save(prefs);
			}
		} else {
			slots = new Slots();
			slots.slots = new Slot[0];
		}
		} else {
			slots = new Slots();
			slots.slots = new Slot[0];
		}
		prefs.flush();
		
		
		} catch (Exception e) {
		
		}
	}
	
	public static void setCopier(Copier c) {
		copier = c;
	}

	/**
	 * Without a Copier, localLocation is opened as a plain file path; with one, the Copier handles
	 * both the URL and the path.
	 */
	public static void copyFile(String serverLocation,String localLocation) throws Exception {

		if (copier == null) {

			File localFile = new File(localLocation);

			URL copyurl = new URL(serverLocation);
			InputStream input = copyurl.openStream();
			FileOutputStream out = new FileOutputStream(localFile);

			int c;
			while ((c = input.read()) != -1) {
				out.write(c);
			}
			input.close();
			out.close();

		} else {

			copier.copyFile(serverLocation, localLocation);
		}
	}

	private static String readAll(Reader rd) throws IOException {
		StringBuilder sb = new StringBuilder();
		int cp;
		while ((cp = rd.read()) != -1) {
			sb.append((char) cp);
		}
		return sb.toString();
	}

	private static String getJSONFromLink(String link) {

		try {

			InputStream is = new URL(link).openStream();
			BufferedReader rd = new BufferedReader(new InputStreamReader(is,
					Charset.forName("UTF-8")));
			String jsonText = readAll(rd);
			rd.close();

			return jsonText;
		} catch (Exception e) {
			e.printStackTrace();
			// An empty string signals a failed fetch to loadAds.
			return "";
		}
		
		
	}

	public static void addDefault(Slot slot) {
		if(getSlot(slot.slotid)==null){
		addSlot(slot);
	
		// Unlike the other overload, this one reads the image from the app's internal assets at
		// slot.imgurl.
		Texture t = new Texture(Gdx.files.internal(slot.imgurl));
		textures.put(slot.slotid, t);
		}
		
	}
}
