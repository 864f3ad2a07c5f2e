/*
 * Loads a CSV string table into a static map from each key to one text per language, then answers
 * lookups for the selected column. loadLanguages reads and parses the file and rebuilds the map,
 * and setLanguage moves the column. getTranslation falls back from the current language to the
 * first and then to the key, and its variants substitute numbered markers. All state is static and
 * shared by the whole game.
 */
package com.sytera.translations;

import com.badlogic.gdx.Gdx;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Static table of the game's texts in every language, read from a CSV file. The first row names
 * the languages: its first cell heads the key column and is ignored, each further cell is a
 * language name ("English", "Spanish", ...). Every other row is a key followed by its text in
 * each language. Fields may be double-quoted to hold commas, line breaks or "" (a quote).
 * A text marks the places of its replacements with [0], [1], ... in the order of the arguments.
 */
public class AVTranslation
{
    private static final String MARKER_OPEN = "[";
    private static final String MARKER_CLOSE = "]";

    private static String[] s_Languages = new String[0];
    private static final HashMap<String, String[]> s_Texts = new HashMap<String, String[]>();
    /**
     * Column of the current language among s_Languages; the first language until setLanguage.
     */
    private static int s_Language = 0;

    /**
     * Replaces the whole table with the file's (a path for Gdx.files.internal) and goes back to
     * the first language.
     */
    public static void loadLanguages(String file)
    {
        String text = Gdx.files.internal(file).readString("UTF-8");
        // A leading byte-order mark is dropped so that it does not become part of the first cell.
        if (text.startsWith("\uFEFF"))
        {
            text = text.substring(1);
        }
        ArrayList<String[]> rows = parseCsv(text);
        // The old table is cleared before the empty check, so an empty file leaves no texts and
        // every key comes back as itself.
        s_Texts.clear();
        s_Language = 0;
        if (rows.isEmpty())
        {
            s_Languages = new String[0];
            return;
        }
        String[] header = rows.get(0);
        // addRow keeps only rows with content, so the header has at least one cell. Example:
        // Key,English,Spanish gives the languages English and Spanish.
        s_Languages = new String[header.length - 1];
        for (int i = 1; i < header.length; i++)
        {
            s_Languages[i - 1] = header[i].trim();
        }
        for (int r = 1; r < rows.size(); r++)
        {
            String[] row = rows.get(r);
            // Keys are trimmed but texts are not, so a text keeps its leading spaces; a later row
            // with the same key replaces the earlier one.
            String key = row[0].trim();
            if (key.length() == 0)
            {
                continue;
            }
            String[] texts = new String[s_Languages.length];
            for (int i = 0; i < texts.length; i++)
            {
                // Short rows are padded with empty texts, which getTranslation treats as missing;
                // cells beyond the header's count are ignored.
                texts[i] = i + 1 < row.length ? row[i + 1] : "";
            }
            s_Texts.put(key, texts);
        }
    }

    /**
     * Picks the language by its header name, ignoring case. An unknown name keeps the current
     * language.
     */
    public static void setLanguage(String language)
    {
        for (int i = 0; i < s_Languages.length; i++)
        {
            if (s_Languages[i].equalsIgnoreCase(language))
            {
                // The first match wins if two columns share a name.
                s_Language = i;
                return;
            }
        }
    }

    /**
     * The key's text in the current language. An empty cell falls back to the first language, and
     * an unknown key is returned as it is, so a missing text still shows something readable.
     */
    public static String getTranslation(String key)
    {
        String[] texts = s_Texts.get(key);
        // A table whose header had only the key column stores empty arrays, and these are answered
        // here with the key.
        if (texts == null || texts.length == 0)
        {
            return key;
        }
        // Example: with the texts Hello and an empty cell, and Spanish selected, the empty cell
        // makes Hello the answer; with both cells empty, the key itself is returned.
        if (s_Language < texts.length && texts[s_Language].length() > 0)
        {
            return texts[s_Language];
        }
        return texts[0].length() > 0 ? texts[0] : key;
    }

    /**
     * The text with its [0] marker replaced by arg.
     */
    public static String getTranslation(String key, String arg)
    {
        return getTranslation(key, new String[]{arg});
    }

    /**
     * The text with each marker [i] replaced by args[i]. Markers without an argument stay as
     * they are.
     */
    public static String getTranslation(String key, String[] args)
    {
        String text = getTranslation(key);
        for (int i = 0; i < args.length; i++)
        {
            // Each marker is replaced everywhere it occurs, one index after another, and a null
            // argument becomes empty. Example: "[0] of [1]" with 3 and 5 gives "3 of 5". An
            // argument that itself holds a later marker, such as [1], has that marker replaced
            // too.
            text = text.replace(MARKER_OPEN + i + MARKER_CLOSE, args[i] == null ? "" : args[i]);
        }
        return text;
    }

    /**
     * Splits CSV text into rows of fields. Line breaks are \n or \r\n; blank lines are skipped.
     */
    private static ArrayList<String[]> parseCsv(String text)
    {
        ArrayList<String[]> rows = new ArrayList<String[]>();
        ArrayList<String> fields = new ArrayList<String>();
        StringBuilder field = new StringBuilder();
        boolean quoted = false;
        int i = 0;
        while (i < text.length())
        {
            char c = text.charAt(i);
            // Inside quotes, commas and line breaks are text and a doubled quote is one quote; for
            // example, "a,""b""" reads as a,"b".
            if (quoted)
            {
                if (c == '"' && i + 1 < text.length() && text.charAt(i + 1) == '"')
                {
                    field.append('"');
                    i++;
                }
                else if (c == '"')
                {
                    quoted = false;
                }
                else
                {
                    field.append(c);
                }
            }
            else if (c == '"')
            {
                // A quote opens quoting anywhere in a field, and the quote characters themselves
                // are never kept.
                quoted = true;
            }
            else if (c == ',')
            {
                fields.add(field.toString());
                field.setLength(0);
            }
            else if (c == '\n' || c == '\r')
            {
                // \r\n counts as one break, and a lone \r is a break too.
                if (c == '\r' && i + 1 < text.length() && text.charAt(i + 1) == '\n')
                {
                    i++;
                }
                fields.add(field.toString());
                field.setLength(0);
                addRow(rows, fields);
            }
            else
            {
                field.append(c);
            }
            i++;
        }
        // Closes the last row, which need not end in a line break.
        fields.add(field.toString());
        addRow(rows, fields);
        return rows;
    }

    private static void addRow(ArrayList<String[]> rows, ArrayList<String> fields)
    {
        // A blank line yields one empty field and is dropped; a line of only commas is kept as a
        // row of empty fields, which loadLanguages later skips for its empty key.
        if (fields.size() > 1 || fields.get(0).length() > 0)
        {
            rows.add(fields.toArray(new String[0]));
        }
        fields.clear();
    }
}
