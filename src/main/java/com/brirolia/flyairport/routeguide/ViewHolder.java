/*
 * Groups four TextView references: line name, price, start and stop time.
 */
package com.brirolia.flyairport.routeguide;

import android.widget.TextView;

class ViewHolder {
	
	TextView lineName;
	
	TextView price;
	
	TextView startTime;
	
	TextView stopTime;

}
