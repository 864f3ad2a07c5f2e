/*
 * Namespace for the Justification enum that AVTextObject.layout reads to choose each line's
 * starting pen.
 */
package com.sytera.scene.text;

/**
 * Holds the text justification shared by the text objects.
 */
public class AVText
{
    /**
     * LEFT starts every line at the text's left edge; CENTER centres each line in the width of
     * the widest one.
     */
    public enum Justification
    {
        LEFT, CENTER
    }
}
