/*
 * Plain mutable holder for a feature's display state, with a name, visibility, an enabled flag and
 * a count. The public constructor leaves name as "", both flags false and count 0. The
 * four-argument constructor is private, so callers outside the class fill an item through its
 * setters.
 */
package com.jalreto.mcclient.gui.features;

public final class FeatureItem {

	private String name = "";

	private boolean visible;

	private boolean enabled;

	private int count;

	public FeatureItem() {

	}

	private FeatureItem(final String name, final boolean visible, final boolean enabled, final int count) {
		this.name = name;
		this.visible = visible;
		this.enabled = enabled;
		this.count = count;
	}
    /**
     * @return name
     */
	public String getName() {
		return name;
	}

	public void setCount(final int count) {
		this.count = count;
	}

	public void setName(final String name) {
		this.name = name;
	}

	public void setEnabled(final boolean enabled) {
		this.enabled = enabled;
	}

	public void setVisible(final boolean visible) {
		this.visible = visible;
	}

	public boolean isEnabled() {
		return enabled;
	}

	public int getCount() {
		return count;
	}

	public boolean isVisible() {
		return visible;
	}
}
