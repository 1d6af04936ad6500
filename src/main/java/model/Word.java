/*
 * Holds one word's fields as public final values. DatabaseHelper fills them from a row of the word
 * table, in the column order word, rendering, phonetic, image, audio_name.
 */
package model;

/**
 * One word of a language guide's word group: the word, its rendering (meaning), how it is said,
 * its image file and its recording's file (null where it has none).
 */
public class Word {
    public final String word;
    public final String rendering;
    public final String phonetic;
    public final String image;
    public final String audioName;

    public Word(String word, String rendering, String phonetic, String image, String audioName) {
        this.word = word;
        this.rendering = rendering;
        this.phonetic = phonetic;
        this.image = image;
        this.audioName = audioName;
    }
}
