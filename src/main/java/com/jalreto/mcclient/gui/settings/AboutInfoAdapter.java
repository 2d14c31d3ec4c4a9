/*
 * Binds AboutItem entries to rows of the about_info_preferences layout for a list. getView
 * inflates a row only when no recycled view is passed in, keeps its title and summary TextViews in
 * an AboutItemViewHolder stored as the view's tag, and reads that holder back from the tag on
 * reuse. Each row then shows the title resource only when its id is positive and the summary only
 * when it is non-empty, and hides the other view with GONE.
 */
package com.jalreto.mcclient.gui.settings;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.ralvinix.amcplus.gui.R;
import com.jalreto.util.StringUtils;

import java.util.List;

final class AboutInfoAdapter
	extends ArrayAdapter {
	

	final AboutInfo owner;
	
	private Context context;
	
	private int layoutResId;
	
	public AboutInfoAdapter(AboutInfo owner, Context context,
			List objects) {
		super(context, R.layout.about_info_preferences, objects);
		this.owner = owner;
		this.context = context;
	    this.layoutResId = R.layout.about_info_preferences;
	}
	
	/* (non-Javadoc)
	 * @see android.widget.Adapter#getView(int, android.view.View, android.view.ViewGroup)
	 */
	public final View getView (int position, View convertView, ViewGroup parent) {
		
		AboutItemViewHolder holder;
		View itemView = convertView;
		if (itemView == null) {
			LayoutInflater theInflater =
				(LayoutInflater)context.getSystemService
				("layout_inflater");
			// The row is inflated with a null parent, so the true attachToRoot argument has no
			// effect and no parent layout params apply to the root.
			itemView = 
			  theInflater.inflate(layoutResId, null, true);
			/* And, create an "item view holder" and  
			   save the views to avoid re-finding them */
			holder = 
				new AboutItemViewHolder();
		    
			holder.titleView = 
				(TextView)itemView.findViewById(
						R.id.aboutTitle);
			holder.summaryView =  
				(TextView)itemView.findViewById(
						R.id.aboutSummary);
			
			itemView.setTag(holder);
		} else {
			holder = 
				(AboutItemViewHolder)itemView.getTag();
		}
		/* Retrieve the Item to display */
		AboutItem theItem = 
			(AboutItem)getItem(position);
		
		// Visibility is set in both branches for each view, because a recycled row may still carry
		// the visibility left by an earlier item.
		if (theItem != null) {
			if (theItem.titleId > 0) {
				holder.titleView.setText(
						theItem.titleId);
				holder.titleView.setVisibility(
					View.VISIBLE);
			} else {
				holder.titleView.setVisibility(
					View.GONE);
			}

			if (StringUtils.isNotEmpty(theItem.summary)) {
				holder.summaryView.setText(
					theItem.summary);
				holder.summaryView.setVisibility(
					View.VISIBLE);
			}
			else {
				holder.summaryView.setVisibility(
					View.GONE);
			}
		}
		return itemView;
	}
}
