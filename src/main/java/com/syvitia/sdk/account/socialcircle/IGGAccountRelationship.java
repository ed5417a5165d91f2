/*
 * Holds one match between an external-network id and an IGG id, together with the network it came
 * from. The factory fills in the external id and the network; the IGG id stays null until it is
 * set, which the relationship finder does for each reply entry.
 */
package com.syvitia.sdk.account.socialcircle;

public class IGGAccountRelationship {

    private String iggId = null;
    private String relationshipId = null;
    private IGGAcceptedNetwork type = null;

    public static IGGAccountRelationship relationship(IGGAcceptedNetwork type, String relationshipId) {
        IGGAccountRelationship relationship = new IGGAccountRelationship();
        relationship.setRelationshipId(relationshipId);
        relationship.setType(type);
        return relationship;
    }

    public void setIGGId(String iggid) {
        this.iggId = iggid;
    }

    public String getIGGId() {
        return this.iggId;
    }

    public String getRelationshipId() {
        return this.relationshipId;
    }

    public void setRelationshipId(String relationshipId) {
        this.relationshipId = relationshipId;
    }

    public IGGAcceptedNetwork getType() {
        return this.type;
    }

    public void setType(IGGAcceptedNetwork type) {
        this.type = type;
    }
}
