/*
 * Holds one suggested player: an IGG id and the connections, each pairing a network with the
 * nickname the player has there. Lookups walk the connection list in order.
 */
package com.syvitia.sdk.account.socialcircle;

import java.util.ArrayList;
import java.util.List;

/**
 * IGGSocialCircleSuggestion class, which is a suggested friend with the list of
 * connections with current user.
 */
public class IGGSocialCircleSuggestion {

    private List<Connection> connections;

    private String iggId;

    public String getIggId() {
        return iggId;
    }

    public void setIggId(String iggId) {
        this.iggId = iggId;
    }

    public void setConnections(List<Connection> connections) {
        this.connections = connections;
    }

    /**
     * Gets all networks from which the accounts that are from these networks
     * can be found.
     * 
     * @return All network sources.
     */
    public List<IGGAcceptedNetwork> sourceNetworks() {
        // Returns a new list in connection order, keeping repeated networks. It is empty when
        // connections were never set or are empty.
        List<IGGAcceptedNetwork> list = new ArrayList<IGGAcceptedNetwork>();
        if (connections != null && connections.size() > 0) {
            for (Connection connection : connections) {
                list.add(connection.network);
            }
        }
        return list;
    }

    /**
     * Matches on network name only, and the first match wins. Returns null when nothing matches or
     * there are no connections; a null acceptedNetwork, or a connection whose network name is
     * null, throws.
     */
    public Connection getConnectionByNetwork(IGGAcceptedNetwork acceptedNetwork) {
        if (connections != null && connections.size() > 0) {
            for (Connection connection : connections) {
                if (connection.network.name.equals(acceptedNetwork.name)) {
                    return connection;
                }
            }
        }
        return null;
    }

    public static class Connection {

        private IGGAcceptedNetwork network;

        private String nickname;

        public Connection(IGGAcceptedNetwork network, String nickname) {
            this.network = network;
            this.nickname = nickname;
        }

        public IGGAcceptedNetwork getNetwork() {
            return network;
        }

        public String getNickname() {
            return nickname;
        }
    }

}
