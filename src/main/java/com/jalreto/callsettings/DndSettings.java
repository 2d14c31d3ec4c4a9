package com.jalreto.callsettings;

import com.jalreto.mcclient.gui.settings.SettingsConfig;
import com.jalreto.mcclient.service.SipService;
import com.jalreto.util.StringUtils;

//////////////////////////////////////////////////////////////////////////////
/**
 * Capsulation of DND handling.
 * 
 */
public final class DndSettings {

	/** Name of the DND mode */
	private static final String DND_MODE_NAME = "DND";

	/** Constant for reference to accessing enable settings */
	private static final String DND_ENABLED_KEY = "DND_ENABLED";

	/** Flag for enabling DND */
	private boolean enabled;

	//////////////////////////////////////////////////////////////////////////////
	/**
	 * Constructs DND settings object and reads the stored enabled flag
	 */
	public DndSettings() {
		// The flag is read from the stored DNDStatusSettings entry, false if none is stored, so
		// every new instance reflects the last saved state.
		this.enabled = SettingsConfig.getBooleanValue(SipService.getContext(),
				"DNDStatusSettings",
				DND_ENABLED_KEY, false);

	} //endOf constructor

	//////////////////////////////////////////////////////////////////////////////
	/**
	 * Applies the DND status given as string and saves it if it changed.
	 * 
	 * @param value
	 *            The new DND status value
	 * @return Whether the status changed
	 */
	public static boolean applyEnabledValue(String value) {
		// Works on a fresh instance, so the comparison is against the stored flag rather than any
		// instance held elsewhere. Nothing is written when the value is unchanged.
		boolean changed;
		DndSettings settings = new DndSettings();
		if (settings.enabled != StringUtils.toBoolean(value)) {
			settings.setEnabled(StringUtils.toBoolean(value));
			settings.save();
			changed = true;
		} else {
			changed = false;
		}
		return changed;
	} //endOf method

	//////////////////////////////////////////////////////////////////////////////
	/**
	 * Applies the DND status and saves it if it changed.
	 * 
	 * @param value The new DND status.
	 * @return Whether the status changed
	 */
	private static boolean applyEnabled(boolean value) {
		boolean changed;
		DndSettings settings = new DndSettings();
		if (settings.enabled != value) {
			settings.setEnabled(value);
			settings.save();
			changed = true;
		} else {
			changed = false;
		}
		return changed;
	} //endOf method

	//////////////////////////////////////////////////////////////////////////////
	private static String getModeName() {
		return DND_MODE_NAME;
	} //endOf method

	//////////////////////////////////////////////////////////////////////////////
	private void loadEnabled() {
		// Enable value
		this.enabled = SettingsConfig.getBooleanValue(SipService.getContext(),
				"DNDStatusSettings",
				DND_ENABLED_KEY, false);
	}

	//////////////////////////////////////////////////////////////////////////////
	/**
	 * Enables or disables DND and saves the status.
	 * 
	 * @param enabled The enabled flag to set.
	 */
	public final void setEnabled(boolean enabled) {
		// Every change is written at once; there is no separate commit step.
		this.enabled = enabled;
		save();
	}

	//////////////////////////////////////////////////////////////////////////////
	/**
	 * Gets whether DND is enabled.
	 * 
	 * @return Returns the enabled flag.
	 */
	public final boolean isEnabled() {
		return enabled;
	}

	//////////////////////////////////////////////////////////////////////////////
	public final void save() {
		// After the flag is stored, the DNDStatusSettings file is copied as well, the same step
		// Forwardings takes after saving its entries.
		SettingsConfig.putBoolean(SipService.getContext(),
				"DNDStatusSettings",
				DND_ENABLED_KEY, enabled);
		SettingsConfig.copyFile("DNDStatusSettings");
	}

} //endOf class
