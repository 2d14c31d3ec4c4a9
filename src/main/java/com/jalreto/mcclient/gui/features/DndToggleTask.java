/*
 * Toggles DND over HTTPS on a background thread for the feature at featureIndex. Feature id 116
 * selects the enable URL and any other id selects the disable URL. A successful response body
 * updates the DND flag in StringUtils, and a failed request is only logged.
 */
package com.jalreto.mcclient.gui.features;

import com.jalreto.mcclient.service.HttpsRequest;
import com.jalreto.mcclient.service.FileLogger;
import com.jalreto.mcclient.service.ConfigResult;
import com.jalreto.util.StringUtils;

final class DndToggleTask implements Runnable {
	
	final FeaturesMenuActivity activity;
	final int featureIndex;
	
	DndToggleTask(final FeaturesMenuActivity actvt, final int f){
		this.activity=actvt;
		this.featureIndex=f;
	}

	@Override
	public final void run() {
		
		String dndUrl ;
		if (this.activity.navigator.getFeatureIdAt(this.featureIndex)==116L){
			 dndUrl=StringUtils.getDndEnableUrl();
		}
		else{
			 dndUrl=StringUtils.getDndDisableUrl();
		}
		
		HttpsRequest req=new HttpsRequest(dndUrl);
		ConfigResult result = req.execute();
		if (result.isSuccess()) {
			FileLogger.logDebug("FeaturesMenuActivity", 
					": " + result.getStatus() + ", response msg: '"+req.responseBody+"'" );
			
			// The body is compared ignoring case, so "ENABLED##" also sets the flag. Any other
			// body leaves the flag unchanged.
			if(req.responseBody.equalsIgnoreCase("Enabled##")){
				StringUtils.setDndEnabled(true);
			}
			else if(req.responseBody.equalsIgnoreCase("Disabled##")){
				StringUtils.setDndEnabled(false);
			}
		}
		
		else {
			FileLogger.logError("FeaturesMenuActivity", "dnd feature via https failed");
		}
	}

}
