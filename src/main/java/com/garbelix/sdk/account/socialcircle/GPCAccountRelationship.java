/*
 * Pairs a third-party account id on a network with the game user id bound to it. The static
 * factory sets only the network and the id, so the user id stays null until setUserId is called
 * and readers of getUserId must allow for null.
 */
package com.garbelix.sdk.account.socialcircle;

/**
 * A third-party account id on a network and the game user id bound to it.
 */
public class GPCAccountRelationship {
    private String userId;
    private String relationshipId;
    private GPCAcceptedNetwork type;

    public static GPCAccountRelationship relationship(GPCAcceptedNetwork type, String relationshipId) {
        GPCAccountRelationship relationship = new GPCAccountRelationship();
        relationship.relationshipId = relationshipId;
        relationship.type = type;
        return relationship;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getRelationshipId() {
        return relationshipId;
    }

    public GPCAcceptedNetwork getType() {
        return type;
    }
}
