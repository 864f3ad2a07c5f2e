/*
 * Before each test, writes a CSV with a key column and English and Spanish columns to a temp file,
 * points Gdx.files at plain paths, and loads the file with AVTranslation.loadLanguages. The tests
 * then check [n] placeholders, quoted fields holding commas, doubled quotes and a line break, a
 * mixed \r\n line end, switching to Spanish, and what a missing key returns.
 */
package com.sytera.translations;

import static org.junit.Assert.assertEquals;

import com.badlogic.gdx.Files;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.files.FileHandle;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import java.io.File;
import java.lang.reflect.Proxy;
import java.nio.charset.StandardCharsets;

/**
 * Lookup of translated texts from a small CSV, with Gdx.files reading plain paths.
 */
public class AVTranslationTest
{
    /**
     * The "days left" row has an empty Spanish cell, which must fall back to English; "quote"
     * holds a doubled quote in English and a line break inside the quoted Spanish cell.
     */
    private static final String CSV = "key,English,Spanish\n"
            + "play,Play,Jugar\n"
            + "x gems,\"[0] gems, now\",[0] gemas\r\n"
            + "days left,[0] days [1] hours,\n"
            + "quote,\"say \"\"hi\"\"\",\"di\nhola\"\n";

    @Before
    public void load() throws Exception
    {
        File file = File.createTempFile("translations", ".csv");
        file.deleteOnExit();
        java.nio.file.Files.write(file.toPath(), CSV.getBytes(StandardCharsets.UTF_8));
        Gdx.files = (Files)Proxy.newProxyInstance(Files.class.getClassLoader(), new Class<?>[]{Files.class},
                (proxy, method, args) -> new FileHandle((String)args[0]));
        AVTranslation.loadLanguages(file.getPath());
    }

    @After
    public void restoreGdx()
    {
        Gdx.files = null;
    }

    @Test
    public void looksUpKeysWithReplacementsAndQuotedFields()
    {
        assertEquals("Play", AVTranslation.getTranslation("play"));
        assertEquals("18 gems, now", AVTranslation.getTranslation("x gems", new String[]{"18"}));
        assertEquals("3 days 5 hours", AVTranslation.getTranslation("days left", new String[]{"3", "5"}));
        // A single replacement can be passed without wrapping it in an array.
        assertEquals("2 gems, now", AVTranslation.getTranslation("x gems", "2"));
        assertEquals("say \"hi\"", AVTranslation.getTranslation("quote"));
    }

    @Test
    public void anotherLanguageFallsBackToTheFirstForEmptyCells()
    {
        AVTranslation.setLanguage("Spanish");
        assertEquals("Jugar", AVTranslation.getTranslation("play"));
        assertEquals("7 gemas", AVTranslation.getTranslation("x gems", "7"));
        assertEquals("di\nhola", AVTranslation.getTranslation("quote"));
        assertEquals("1 days 2 hours", AVTranslation.getTranslation("days left", new String[]{"1", "2"}));
    }

    @Test
    public void missingKeyReturnsTheKey()
    {
        assertEquals("no such key", AVTranslation.getTranslation("no such key"));
        // A missing key comes back unchanged even when replacements are given: it holds no [0], so
        // the 4 is never used.
        assertEquals("level x", AVTranslation.getTranslation("level x", new String[]{"4"}));
    }
}
