/*
 * A songlist's id and title as stored in the database.
 */
package com.prinerix.eq.booster.music.player.bean;

/**
 * A user songlist as stored in the SONGLIST table.
 */
public class Songlist {
    public String id;
    public String title;
}
