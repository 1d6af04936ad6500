package model;

/**
 * One word of a language guide's word group: the word, its rendering (meaning), how it is said,
 * and its image file.
 */
public class Word {
    public final String word;
    public final String rendering;
    public final String phonetic;
    public final String image;

    public Word(String word, String rendering, String phonetic, String image) {
        this.word = word;
        this.rendering = rendering;
        this.phonetic = phonetic;
        this.image = image;
    }
}
