/*
 * Default game-id source for the Adwords reporter, reading the id from the shared configuration on
 * each call.
 */
package com.syvitia.sdk.marketing;

import com.syvitia.sdk.IGGConfigurationManager;

public class IGGAdwordsEventReporterCompatDefaultProxy implements IGGAdwordsEventReporterCompatProxy{
	
	public IGGAdwordsEventReporterCompatDefaultProxy(){
		
	}

	@Override
	public String getGameId() {
		return IGGConfigurationManager.sharedInstance().configuration().getGameId();
	}
	

	

}
