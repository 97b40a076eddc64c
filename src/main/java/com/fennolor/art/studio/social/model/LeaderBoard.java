package com.fennolor.art.studio.social.model;

import com.google.firebase.database.IgnoreExtraProperties;

import java.util.ArrayList;
import java.util.List;

/**
 * LIMIT_SIZE is a shared constant. The list here is not capped by it.
 */
@IgnoreExtraProperties
public class LeaderBoard {
    public List<LeaderBoardTab> list = new ArrayList<>();
    public static final int LIMIT_SIZE = 20;

    public LeaderBoard() {
    }

    public LeaderBoard(List<LeaderBoardTab> list) {
        this.list = list;
    }
}
