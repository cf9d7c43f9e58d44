/*
 * Shows a list of flights, one row per FlightEntity in the supplied list, which the adapter keeps
 * by reference. getView recycles row views through a ViewHolder and fills in each row. It sets an
 * airline icon looked up by resource name, the airline short name and the flight number. It also
 * sets the departure and arrival airports with their terminals and times shown as hours and
 * minutes. Last come the status text and a background that FlightStatusUtil picks for it.
 */
package com.brirolia.flyairport.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.brirolia.flyairport.R;
import com.brirolia.flyairport.entity.FlightEntity;
import com.brirolia.flyairport.util.FlightStatusUtil;

import java.text.SimpleDateFormat;
import java.util.List;

public class FlightList_Adapter extends BaseAdapter {


	// 所在的Activity实体
	private Context mContext;
	private LayoutInflater mInflater;
	private List<FlightEntity> flightEntities;
	/**
	 * One HH:mm formatter shared by every row, so departure and arrival show only the 24-hour
	 * clock time, never the date.
	 */
	private SimpleDateFormat sdf;
	/**
	 * The package name is needed to build the fully qualified drawable name passed to
	 * getIdentifier.
	 */
	private String packageName;
	
	public FlightList_Adapter(Context context, List<FlightEntity> flightEntities){
		this.mContext = context;
		this.flightEntities = flightEntities;
		this.mInflater = LayoutInflater.from(context);
		this.sdf =new SimpleDateFormat("HH:mm");
		packageName = context.getPackageName();
	}
	
	@Override
	public int getCount() {
		return flightEntities.size();
	}

	@Override
	public FlightEntity getItem(int position) {
		return flightEntities.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View v, ViewGroup parent){
		
		ViewHolder holder;
		
		if(v==null){
			holder = new ViewHolder();
			// Inflated with a null parent, so the inflater does not apply the item root's layout
			// parameters against the list.
			v = mInflater.inflate(R.layout.list_item_flight_list, null);
			holder.thumbnail = (ImageView)v.findViewById(R.id.thumbnail);
			holder.tv_flight_company = (TextView)v.findViewById(R.id.flight_company);
			holder.tv_flight_no = (TextView)v.findViewById(R.id.flight_no);
			holder.tv_departure_airport = (TextView)v.findViewById(R.id.departure_airport);
			holder.tv_departure_time = (TextView)v.findViewById(R.id.actual_departure_time);
			holder.tv_destination_airport = (TextView)v.findViewById(R.id.destination_airport);
			holder.tv_arrival_time = (TextView)v.findViewById(R.id.actual_arrival_time);
			holder.tv_flight_state = (TextView)v.findViewById(R.id.flight_state);
			
			v.setTag(holder);
		}else{
			holder= (ViewHolder)v.getTag();
		}
		FlightEntity flightEntity = flightEntities.get(position);
			
		//航空公司icon
		String flightCompany_twoCode = flightEntity.getFlightNo().substring(0, 2).toLowerCase();	
		// Looks up drawable company_icon_ plus the first two characters of the flight number,
		// lowercased (e.g. CA1234 gives company_icon_ca). getIdentifier returns 0 when there is no
		// match, and then the icon is cleared. The flight number needs at least two characters or
		// substring throws.
		int indentify = mContext.getResources().getIdentifier(new StringBuilder(packageName).append(":drawable/company_icon_").append(flightCompany_twoCode).toString(), null, null);
		if(indentify>0){
			holder.thumbnail.setImageResource(indentify);
		}else{
			holder.thumbnail.setImageDrawable(null);
		}
		//航空公司名字简称
		holder.tv_flight_company.setText(flightEntity.getAirlineShortName());
		//航班号
		holder.tv_flight_no.setText(flightEntity.getFlightNo());
		//出发机场
		String depTerminal;
		// A terminal that is null or the literal text "null" becomes empty; otherwise it is
		// appended straight after the airport name with no separator, e.g. airport "ABC" and
		// terminal "T2" show "ABCT2".
		if(flightEntity.getDepTerminal() == null){
			depTerminal = "";
		} else {
			if(flightEntity.getDepTerminal().equals("null")){
				depTerminal = "";
			} else {
				depTerminal = flightEntity.getDepTerminal();
			}
		}
		holder.tv_departure_airport.setText(formatAirportName(flightEntity.getDepAirport()) + depTerminal);
		//出发时间
		String departure_time = sdf.format(flightEntity.getDepTime());
		holder.tv_departure_time.setText(departure_time);
		//目的机场
		String s;
		// The same terminal rule as for departure applies to the arrival airport.
		if(flightEntity.getDesTerminal() == null){
			s = "";
		} else {
			if(flightEntity.getDesTerminal().equals("null")){
				s = "";
			} else {
				s = flightEntity.getDesTerminal();
			}
		}
		holder.tv_destination_airport.setText(formatAirportName(flightEntity.getDesAirport()) + s);
		//到达时间
		String arrival_time = sdf.format(flightEntity.getDesTime());
		holder.tv_arrival_time.setText(arrival_time);
		//航班状态
		holder.tv_flight_state.setText(flightEntity.getFlightStatus());
		// The status background is set on every bind, so a recycled row never keeps the previous
		// flight's status colour.
		holder.tv_flight_state.setBackgroundDrawable(FlightStatusUtil.getBGByFlyState(mContext, flightEntity.getFlightStatus()));

		return v;
	}
		
	/**
	 * Removes every occurrence of 机场 from the name; the name must not be null or replace throws.
	 */
	private static String formatAirportName(String airportName){
		return airportName.replace("机场", "");
	}
	/**
	 * Holds a row's child views so findViewById runs only when the row is first inflated.
	 */
	private class ViewHolder{
		ImageView thumbnail;
		TextView tv_flight_company;
		TextView tv_flight_no;
		TextView tv_departure_airport;
		TextView tv_departure_time;
		TextView tv_destination_airport;
		TextView tv_arrival_time;
		TextView tv_flight_state;
	}
}
