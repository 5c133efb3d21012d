/*
 * Artist as read from the media store, with its id and name.
 */
package com.prinerix.eq.booster.music.player.bean;

/**
 * An artist row of the media store.
 */
public class Artist {
    public String id;
    public String name;
}
