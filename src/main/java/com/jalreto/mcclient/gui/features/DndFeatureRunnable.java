package com.jalreto.mcclient.gui.features;

import com.jalreto.mcclient.service.ConfigResult;
import com.jalreto.mcclient.service.HttpsRequest;
import com.jalreto.mcclient.service.FileLogger;
import com.jalreto.util.StringUtils;

/**
 * Runs on a worker thread started from the fragment. It only logs and stores the DND state.
 */
final class DndFeatureRunnable implements Runnable {
	/**
	 * Sends the DND on/off request over https and stores the state returned by the server.
	 */
		@Override
		public final void run() {
			String urlStr = "";
			// Any id other than 116 sends the disable request. The caller only passes 116 or 117.
			if(featureId == 116L) {
				urlStr = StringUtils.getDndEnableUrl();
			}
			else {
				urlStr = StringUtils.getDndDisableUrl();
			}
			
			HttpsRequest httpsRequest = new HttpsRequest(urlStr);
			ConfigResult result = httpsRequest.execute();
	
			if (!result.isSuccess()) {
				FileLogger.logError("FeaturesMenuFragment", "dnd feature via https failed");
			}
			else {
				FileLogger.logDebug("FeaturesMenuFragment", ": " + result.getStatus() + ", response msg: '" + httpsRequest.responseBody + "'");
				// "Enabled##" or "Disabled##"
				if (httpsRequest.responseBody.equalsIgnoreCase("Enabled##")) {
					StringUtils.setDndEnabled(true);
				}
				else if (httpsRequest.responseBody.equalsIgnoreCase("Disabled##")) {
					StringUtils.setDndEnabled(false);
				}
			}
		}


		/**
	 * Constructor method.
	 * @param fragment the fragment that started the request
	 * @param featureId the DND on or off feature id
	 */
	    DndFeatureRunnable(final FeaturesMenuFragment fragment, final long featureId) {
	        super();
	        
	        this.fragment = fragment;
	        this.featureId = featureId;
	    }

	    private final FeaturesMenuFragment fragment;
	    private final long featureId;
	}
