/*
 * Implemented by the game so the SDK can ask on demand for the current server id and the
 * character's id and name, each wrapped in a small value class.
 */
package com.garbelix.sdk;

/**
 * Lets the SDK ask the game for the player's current server and character.
 */
public interface GPCGameDelegate {

    ServerInfo getServerInfo();

    Character getCharacter();

    class ServerInfo {
        /**
         * Set only by the constructor; there is no setter.
         */
        private int serverId;

        public ServerInfo(int serverId) {
            this.serverId = serverId;
        }

        public int getServerId() {
            return serverId;
        }
    }

    class Character {
        private String charId;
        private String charName;

        public Character(String charId, String charName) {
            this.charId = charId;
            this.charName = charName;
        }

        public String getCharId() {
            return charId;
        }

        public String getCharName() {
            return charName;
        }
    }
}
