/*
 * Two callbacks, one per operation; each gets an IGGException with its outcome, and finding also
 * delivers the suggestion list.
 */
package com.syvitia.sdk.account.socialcircle;

import com.syvitia.sdk.error.IGGException;

import java.util.List;

/**
 * Results of IGGSocialCircle#findPeoplePlayerMayKnow and IGGSocialCircle#registerFriends.
 */
public interface IGGSocialCircleListener {

    void onFindingFinished(IGGException error, List<IGGSocialCircleSuggestion> suggestions);

    void onRegisteringFinished(IGGException error);
}
