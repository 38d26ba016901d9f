/*
 * Groups three BraravikTeamJson records (business, sta and support) and a gateway groups object.
 * The keys are the field names, so each getter returns null when its key is missing.
 */
package com.galsario.braravik.json;

public class BraravikTeamsJson {
    private BraravikTeamJson business_team;
    private BraravikMdsesJson gateway_groups;
    private BraravikTeamJson sta_team;
    private BraravikTeamJson support_team;

    public BraravikTeamJson getBusinessTeam() {
        return business_team;
    }

    public BraravikMdsesJson getGatewayGroups() {
        return gateway_groups;
    }

    public BraravikTeamJson getStaTeam() {
        return sta_team;
    }

    public BraravikTeamJson getSupportTeam() {
        return support_team;
    }
}
