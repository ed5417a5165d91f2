/*
 * Plain mutable pair of character id and name, filled through the two-argument constructor or the
 * setters; the no-argument constructor leaves both null until a setter runs.
 */
package com.syvitia.sdk.bean;

/**
 * The player's current character, as the game hands it through IGGGameDelegate.
 */
public class IGGCharacter {
    private String charId;
    private String charName;

    public IGGCharacter() {
    }

    public IGGCharacter(String charId, String charName) {
        this.charId = charId;
        this.charName = charName;
    }

    public String getCharId() {
        return charId;
    }

    public void setCharId(String charId) {
        this.charId = charId;
    }

    public String getCharName() {
        return charName;
    }

    public void setCharName(String charName) {
        this.charName = charName;
    }
}
