package com.jalreto.mcclient.gui.settings;

import android.app.ListActivity;
import android.os.Bundle;

import com.ralvinix.amcplus.gui.R;
import com.jalreto.mcclient.gui.VersionInfo;
import com.jalreto.util.StringUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class AboutInfo extends ListActivity
{
    @Override
    protected void onCreate(Bundle icicle)
    {
        super.onCreate(icicle);

        setTitle(getString(R.string.settings_about_info) + " " + getString(R.string.app_name));

        // Used for downloads from an earlier day, so the month and day are shown too. The kk field
        // runs 1–24.
        String pattern = "MMM d, kk:mm";
        SimpleDateFormat dateFormat = new SimpleDateFormat(pattern);
        SimpleDateFormat timeFormat = new SimpleDateFormat("kk:mm");
        // Formatting two dates as yyyyMMdd and comparing the strings tells whether they fall on
        // the same local calendar day.
        SimpleDateFormat dofFormat = new SimpleDateFormat("yyyyMMdd");
	
        List<AboutItem> items = new ArrayList<AboutItem>();

        items.add(new AboutItem(this, R.string.settings_about_info_software_version, VersionInfo.getVersionLabel()));
        items.add(new AboutItem(this, R.string.settings_about_info_build, String.format("%s-%s", "android", "3102")));
        items.add(new AboutItem(this, R.string.settings_about_info_build_date, "08/09/2012 02:17"));

        String lastUpdate;
        // The stored value must be epoch milliseconds written as decimal text, or parseLong
        // throws.
        if (StringUtils.isNotEmpty(SettingsConfig.getLastOtaDownload(this)))
        {
            long ts = Long.parseLong(SettingsConfig.getLastOtaDownload(this));
            Date lastUpdateDate = new Date(ts);
            // A download made today shows only the time, e.g. "14:05". An older one shows the
            // month and day as well, e.g. "Mar 3, 14:05".
            if (dofFormat.format(lastUpdateDate).equals(dofFormat.format(new Date())))
            {
                lastUpdate = timeFormat.format(lastUpdateDate);
            }
            else
            {
                lastUpdate = dateFormat.format(lastUpdateDate);
            }
        }
        else
        {
            lastUpdate = getString(R.string.settings_about_info_update_never);
        }
        items.add(new AboutItem(this, R.string.settings_about_info_configuration, getString(R.string.settings_about_info_last_update) + ": " + lastUpdate));

        String copyright = getString(R.string.settings_about_info_copyright);
        // This row passes 0 where the other rows pass a title string resource.
        if (!StringUtils.isEmpty(copyright)) {
            items.add(new AboutItem(this, 0, copyright));
        }

        setListAdapter(new AboutInfoAdapter(this, this, items));
    }
}
