package com.fennolor.art.studio.social.model;

import java.util.ArrayList;
import java.util.List;

/**
 * The meme catalogue read by Gson from the server's JSON: the meme files and the troll files.
 */
public class MakeMeme {
    /**
     * Both lists start empty, so a catalogue that lacks one of them reads as empty.
     */
    private ArrayList<Meme> memeList = new ArrayList<>();
    private ArrayList<Meme> trollList = new ArrayList<>();

    public List<Meme> getMemeList() {
        return memeList;
    }

    public List<Meme> getTrollList() {
        return trollList;
    }
}
