package com.jalreto.mcclient.gui.settings;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.ralvinix.amcplus.gui.R;

/**
 * ListAdapter for the user defined phone numbers
 */
final class ExceptionNumbersAdapter extends
      ArrayAdapter {
	final ExceptionNumbers numbers;
	
	private LayoutInflater inflater;
   
	public ExceptionNumbersAdapter(ExceptionNumbers numbers, Context context) { 
	   	// The adapter holds numbers.exceptionNumbers itself, so changes to that list show after
	   	// notifyDataSetChanged.
	   	super(context, R.layout.listviewinflate, numbers.exceptionNumbers); 
	   	this.numbers = numbers;
	   	//Cache the LayoutInflate to avoid asking for a new one each time.
	   	inflater =  LayoutInflater.from(context);
   }
                
   public final View getView(int position, View convertView, ViewGroup parent) { 
	   //The view to show
	   View v = convertView;
	   //Create a new row view
	   if (convertView == null) {                           
	      // The delete listener is attached only when a row is inflated. Reused rows keep it.
	      v = inflater.inflate(R.layout.listviewinflate, parent, false);   
	      ((Button)v.findViewById(R.id.ButtonDelete)).setOnClickListener(numbers);
	   } 
	   //Set the text of the row
	   TextView tv = ((TextView)v.findViewById(R.id.TextView01));
         // List elements must be CharSequence, or this cast throws.
         tv.setText((CharSequence)numbers.exceptionNumbers.get(position));
         ((Button)v.findViewById(R.id.ButtonDelete)).setTag(Integer.valueOf(position));
         return v;   
   } 
}
