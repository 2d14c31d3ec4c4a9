/*
 * Holds one about-list row: a title string resource id, summary text and the owning AboutInfo.
 */
package com.jalreto.mcclient.gui.settings;

final class AboutItem {
	final AboutInfo owner;

	int titleId;
	String summary;
	
private AboutItem(AboutInfo owner) {
	this.owner = owner;
}

AboutItem(AboutInfo owner, int titleId, String summary) {
	this.owner = owner;
	this.titleId = titleId;
	this.summary = summary;
}

}
