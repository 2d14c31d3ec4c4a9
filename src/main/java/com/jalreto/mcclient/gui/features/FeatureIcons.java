/*
 * Maps a feature id to its drawable resource; ids 106 and 107 share the transfer icon. The method
 * is private and static, and it has no caller in this class.
 */
package com.jalreto.mcclient.gui.features;

import com.ralvinix.amcplus.gui.R;

public final class FeatureIcons {

	private static int getFeatureIcon(final int featureId) {
		// The placeholder is the starting value, so any id without a case, such as 2 or 117,
		// returns it through the empty default branch.
		int icon = R.drawable.feature_icon_placeholder;

		switch (featureId) {
		case 1:
			icon = R.drawable.feature_icon_handover;
			break;
		case 101:
			icon = R.drawable.feature_icon_hold;
			break;
		case 102:
			icon = R.drawable.feature_icon_unhold;
			break;
		case 103:
			icon = R.drawable.feature_icon_consultation;
			break;
		case 104:
			icon = R.drawable.feature_icon_toggle;
			break;
		case 105:
			icon = R.drawable.feature_icon_conference;
			break;
		
		
		case 106:						
		case 107:
			icon = R.drawable.feature_icon_transfer;
			break;
		
		case 108:
			icon = R.drawable.feature_icon_end_call;
			break;
		
		case 118:
			icon = R.drawable.feature_icon_deskphone;
			break;
		default:
			// no specific icon to handle this feature.
			break;
		}

		return icon;
	}

}
