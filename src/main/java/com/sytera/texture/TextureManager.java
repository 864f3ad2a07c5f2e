/*
 * Loads one atlas texture with linear filtering and builds a map from sprite names to
 * AVTextureRegion objects using an XML sheet description. Each constructor first obtains the
 * texture and only then reads the XML, because every region is created from that texture. Both
 * readers strip XML comments, walk the root's "sprite" children, and store one region per element,
 * keyed by its "n" attribute. Lookups add ".png" to the requested name and return null after
 * logging when nothing matches.
 */
package com.sytera.texture;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Pixmap.Format;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.Texture.TextureFilter;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.XmlReader;
import com.badlogic.gdx.utils.XmlReader.Element;

import java.util.HashMap;
import java.util.Map;

public class TextureManager {

	private Texture m_Texture;
	/**
	 * Keys are the "n" values exactly as written in the XML; a later sprite with the same name
	 * replaces the earlier entry.
	 */
	private final Map<String, AVTextureRegion> m_MadeRegions;


	public TextureManager(String image, String xmlFile, boolean internal, boolean zwoptex) {
		m_MadeRegions = new HashMap<String, AVTextureRegion>();

		// The one flag picks both sources: internal files for the image and XML when true,
		// absolute paths for both when false.
		if (internal)
			m_Texture = loadTexture(image);
		else {
			m_Texture = loadExternalAbsTexture(image);
		}
		// The filter is set before readXML runs, so every region is built on an already configured
		// texture.
		m_Texture.setFilter(TextureFilter.Linear, TextureFilter.Linear);
		readXML(xmlFile, internal, zwoptex);
	}

	/**
	 * use this if the xml is relative to the internal folder
	 *
	 * @param image
	 *            image file
	 * @param xmlFile
	 *            xml file
	 * @param zwoptex
	 *            zwoptex
	 */
	public TextureManager(String image, String xmlFile, boolean zwoptex) {
		m_MadeRegions = new HashMap<String, AVTextureRegion>();
		m_Texture = loadTexture(image);
		m_Texture.setFilter(TextureFilter.Linear, TextureFilter.Linear);
		readXML(xmlFile, true, zwoptex);
	}


	public TextureManager(String image, String xmlFile, Format format, boolean zwoptex) {
		m_MadeRegions = new HashMap<String, AVTextureRegion>();
		m_Texture = loadTexture(image, format);
		m_Texture.setFilter(TextureFilter.Linear, TextureFilter.Linear);
		readXML(xmlFile, true, zwoptex);
	}

	/**
	 * The supplied texture is used as is, apart from its filter, and the XML is always read as an
	 * internal file.
	 */
	public TextureManager(Texture texture, String xmlFile, boolean zwoptex) {
		m_MadeRegions = new HashMap<String, AVTextureRegion>();
		m_Texture = texture;
		m_Texture.setFilter(TextureFilter.Linear, TextureFilter.Linear);
		readXML(xmlFile, true, zwoptex);
	}


	/**
	 * As shown, both readers look for the same element and attribute names, so either value of
	 * zwoptex yields the same regions.
	 */
	private void readXML(String xmlFile, boolean internal, boolean zwoptex) {
		if (zwoptex)
			readZwoptexXML(xmlFile, internal);
		else
			readTexturePackerXML(xmlFile, internal);
	}

	private void readTexturePackerXML(String xmlFile, boolean internal) {
		String xml;
		if (internal) {
			xml = Gdx.files.internal(xmlFile).readString();
		} else {
			xml = Gdx.files.absolute(xmlFile).readString();
		}
		// Flag (?s) lets a comment span lines, and the lazy .*? ends each match at the first
		// "-->", so text between two comments is kept.
		xml = xml.replaceAll("(?m)(?s)<!--.*?-->", "\n");

		final XmlReader reader = new XmlReader();
		final Element root = reader.parse(xml);
		final Array<Element> subTextures = root.getChildrenByName("sprite");

		int i;
		for (i = 0; i < subTextures.size; i++) {
			int x = subTextures.get(i).getIntAttribute("x");
			int y = subTextures.get(i).getIntAttribute("y");
			int width = subTextures.get(i).getIntAttribute("w");
			int height = subTextures.get(i).getIntAttribute("h");
			String name = subTextures.get(i).getAttribute("n");
			int trimX = 0;
			int trimY = 0;

			// Offsets are stored negated and default to 0; for example, oX="3" gives trimX -3.
			if (subTextures.get(i).getAttributes().containsKey("oX"))
				trimX = -subTextures.get(i).getIntAttribute("oX");

			if (subTextures.get(i).getAttributes().containsKey("oY"))
				trimY = -subTextures.get(i).getIntAttribute("oY");

			// The frame defaults to the packed size, so a sprite with w=32 h=16 and no oW or oH
			// gets a 32x16 frame.
			int frameWidth = width;
			int frameHeight = height;

			if (subTextures.get(i).getAttributes().containsKey("oW"))
				frameWidth = subTextures.get(i).getIntAttribute("oW");

			if (subTextures.get(i).getAttributes().containsKey("oH"))
				frameHeight = subTextures.get(i).getIntAttribute("oH");

			m_MadeRegions.put(name, new AVTextureRegion(m_Texture, x, y, width, height, trimX, trimY,
					frameWidth, frameHeight));
		}

	}

	private void readZwoptexXML(String xmlFile, boolean internal) {

		String xml;
		if (internal) {
			xml = Gdx.files.internal(xmlFile).readString();
		} else {
			xml = Gdx.files.absolute(xmlFile).readString();
		}

		xml = xml.replaceAll("(?m)(?s)<!--.*?-->", "\n");

		final XmlReader reader = new XmlReader();
		final Element root = reader.parse(xml);
		final Array<Element> subTextures = root.getChildrenByName("sprite");

		int i;
		for (i = 0; i < subTextures.size; i++) {
			int x = subTextures.get(i).getIntAttribute("x");
			int y = subTextures.get(i).getIntAttribute("y");
			int width = subTextures.get(i).getIntAttribute("w");
			int height = subTextures.get(i).getIntAttribute("h");
			String name = subTextures.get(i).getAttribute("n");
			int trimX = 0;
			int trimY = 0;

			if (subTextures.get(i).getAttributes().containsKey("oX"))
				trimX = -subTextures.get(i).getIntAttribute("oX");

			if (subTextures.get(i).getAttributes().containsKey("oY"))
				trimY = -subTextures.get(i).getIntAttribute("oY");

			int frameWidth = width;
			int frameHeight = height;

			if (subTextures.get(i).getAttributes().containsKey("oW"))
				frameWidth = subTextures.get(i).getIntAttribute("oW");

			if (subTextures.get(i).getAttributes().containsKey("oH"))
				frameHeight = subTextures.get(i).getIntAttribute("oH");

			m_MadeRegions.put(name, new AVTextureRegion(m_Texture, x, y, width, height, trimX, trimY,
					frameWidth, frameHeight));
		}

	}

	public Texture getTexture() {
		return m_Texture;
	}

	public AVTextureRegion getTextureRegion(String name) {
		// Callers pass the name without an extension, so "hero" looks up "hero.png"; XML names
		// must carry that suffix to be found.
		name = name + ".png";
		AVTextureRegion region;

		if (m_MadeRegions.containsKey(name))
			region = m_MadeRegions.get(name);
		else {
			Gdx.app.log("TextureManager", "could not find " + name);
			// Callers must handle null, since a missing name is only logged.
			region = null;
		}

		return region;
	}

	public static Texture loadTexture(String file) {
		// Mipmaps are off (false) and the format is RGBA8888; the overload below lets the caller
		// choose the format.
		return new Texture(Gdx.files.internal(file), Format.RGBA8888, false);
	}

	public static Texture loadTexture(String file, Format format) {
		return new Texture(Gdx.files.internal(file), format, false);
	}

	/**
	 * Resolves the path against external storage, while loadExternalAbsTexture treats it as an
	 * absolute path.
	 */
	public static Texture loadExternalTexture(String file) {
		return new Texture(Gdx.files.external(file), Format.RGBA8888, false);
	}

	public static Texture loadExternalAbsTexture(String file) {
		return new Texture(Gdx.files.absolute(file), Format.RGBA8888, false);
	}

	/**
	 * The returned map is the live field, so changes to it also change what getTextureRegion
	 * finds.
	 */
	public Map<String, AVTextureRegion> getRegions() {
		return m_MadeRegions;
	}

	/**
	 * Only the texture is released; regions built from it should not be drawn after this call.
	 */
	public void dispose() {
		m_Texture.dispose();
	}

}
