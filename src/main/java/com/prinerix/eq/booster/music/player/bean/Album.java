/*
 * Album as read from the media store, with its id, name, artist and art path.
 */
package com.prinerix.eq.booster.music.player.bean;

/**
 * An album row of the media store; pic is the album art path.
 */
public class Album {
    public String id;
    public String name;
    public String author;
    public String pic;
}
