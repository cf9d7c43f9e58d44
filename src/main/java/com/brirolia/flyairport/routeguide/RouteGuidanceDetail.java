/*
 * Builds a vertical timeline of route segments passed in through the launching Intent, one
 * inflated row per bus, subway or walk segment plus a closing end-point row. init reads the
 * segment list and the from/to place names and sets up the header. onStart clears and rebuilds
 * every row each time the activity becomes visible. The segmentInfoPrevious and segmentInfoNext
 * fields carry neighbouring segments between loop iterations, so that walk rows can be dropped and
 * connector lines hidden. printSegmentList writes a segment list to standard output.
 */
package com.brirolia.flyairport.routeguide;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brirolia.flyairport.R;
import com.brirolia.flyairport.entity.SegmentInfoParcelable;
import com.brirolia.flyairport.util.CardView;

import java.util.ArrayList;

public class RouteGuidanceDetail extends Activity{

	private ArrayList<SegmentInfoParcelable> segmentInfoList;
    /**
     * Segment after the current one, or null when the current one is last; reassigned on every
     * non-final iteration.
     */
    private SegmentInfoParcelable segmentInfoNext = null;
    /**
     * Last segment whose row was actually added, not simply the one at index i-1, because a
     * skipped walk row leaves it unchanged.
     */
    private SegmentInfoParcelable segmentInfoPrevious = null;
	private LinearLayout linearlayoutview;
	private TextView listTitle ;
	private String from;
	private String to;
	private LayoutInflater inflater;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.routeguide_detail);
	
		init();
	}
	
	/**
	 * Must run after setContentView, since it looks up views in the inflated layout; the segment
	 * list is null if the Intent has no "bundle_key_data_object" extra.
	 */
	void init(){
		segmentInfoList = this.getIntent().getParcelableArrayListExtra("bundle_key_data_object");
		from = this.getIntent().getStringExtra("from_place");
		to = this.getIntent().getStringExtra("to_place");
		linearlayoutview = (LinearLayout) findViewById(R.id.routeguide_detail_view);
		((TextView)findViewById(R.id.title)).setText("路线详情");
		((CardView)findViewById(R.id.cardview)).setFooterImage(R.drawable.powered_by_amap);
		listTitle = (TextView) findViewById(R.id.routeguide_detail_title);
		listTitle.setText(from+" -- "+to);
		inflater = LayoutInflater.from(this);
	}

	@Override
	protected void onStart() {
		super.onStart();

		// Rows are only built when the Intent supplied a list.
		if (segmentInfoList != null){
			// onStart can run many times for one activity, so the old rows are removed and the
			// previous-segment tracker is reset before rebuilding, otherwise rows would duplicate.
			linearlayoutview.removeAllViews();
			segmentInfoPrevious = null;
			final int len = segmentInfoList.size();
			// Runs len + 1 times; the extra pass with i == len adds the end-point row after all
			// segments.
			for (int i = 0; i <len +1 ; i++) {
				// A fresh holder per row, captured by that row's click listener, so each row keeps
				// its own expanded state.
				final ViewHolder viewholder = new ViewHolder();
				//这里获取View,listView用的convertView参数，在这里对应参数为空
				View convertView = inflater.inflate(R.layout.routeguide_detail_list_item, null);
				viewholder.typeImage = (ImageView)convertView.findViewById(R.id.routeguide_detail_list_item_type);
				viewholder.lineImageUp = (ImageView)convertView.findViewById(R.id.routeguide_detail_list_item_bus_line_up);
				viewholder.lineImageDown = (ImageView)convertView.findViewById(R.id.routeguide_detail_list_item_bus_line_down);
				viewholder.lineImageLayout = (LinearLayout)convertView.findViewById(R.id.routeguide_detail_list_item_bus_line_layout);
				viewholder.startStationText = (TextView)convertView.findViewById(R.id.routeguide_detail_list_item_start_station_info);
				
				viewholder.startBusLineNameView = convertView.findViewById(R.id.routeguide_detail_list_item_bus_line_name_view);
				viewholder.startBusLineName = (TextView)convertView.findViewById(R.id.routeguide_detail_list_item_bus_line_name_info);
				viewholder.busStationsNumView = convertView.findViewById(R.id.routeguide_detail_bus_num_view);
				viewholder.busStationsNumDetailView = convertView.findViewById(R.id.routeguide_detail_bus_num_detail_view);
				viewholder.arrow = (ImageView) convertView.findViewById(R.id.routeguide_detail_list_item_bus_arrow);
				viewholder.busStationsNumDetailNum = (TextView)convertView.findViewById(R.id.routeguide_detail_list_item_bus_station_num_info);
				viewholder.busStationsNumDetailExpandView = (LinearLayout)convertView.findViewById(R.id.routeguide_detail_list_item_bus_station_view);
				viewholder.busStationNumDetailTextView = (TextView)convertView.findViewById(R.id.routeguide_detail_list_item_bus_stop_name_info);
				viewholder.walkType = convertView.findViewById(R.id.routeguide_detail_list_item_walk_info);
				viewholder.walkTypeInfo = (TextView)convertView.findViewById(R.id.routeguide_detail_list_item_walk_startinfo);
				viewholder.walkLength = (TextView)convertView.findViewById(R.id.routeguide_detail_list_item_walk_lengthinfo);
				viewholder.click = false;
				
				// End-point row: the upper connector shows only when the last added row was a bus
				// or subway, and the icon, lower connector and all detail views are hidden.
				if(i == len){
					if(this.segmentInfoPrevious == null || this.segmentInfoPrevious.getType().equalsIgnoreCase("walk")){
						viewholder.lineImageUp.setVisibility(View.INVISIBLE);
					}
					else{
						viewholder.lineImageUp.setVisibility(View.VISIBLE);
						}
					viewholder.startStationText.setText("终点");
					viewholder.lineImageDown.setVisibility(View.INVISIBLE);
					viewholder.walkType.setVisibility(View.GONE);
					viewholder.startBusLineNameView.setVisibility(View.GONE);
					viewholder.busStationsNumView.setVisibility(View.GONE);
					viewholder.busStationsNumDetailExpandView.setVisibility(View.GONE);
					viewholder.typeImage.setVisibility(View.INVISIBLE);
					linearlayoutview.addView(convertView);
					continue;
				}
				
				SegmentInfoParcelable segmentInfo = segmentInfoList.get(i);
				// Only indexes below len - 1 have a following segment.
				if (i < len -1){
				segmentInfoNext = segmentInfoList.get(i +1);
				}else{
				segmentInfoNext = null;
				}
				//线路信息分类：公交、地铁及步行
				String tempSegmentInfoType = segmentInfo.getType();
				// Bus and subway share the same layout and differ only in the type icon.
				if ((tempSegmentInfoType.equals("bus")) || (tempSegmentInfoType.equals("subway"))){
					if (tempSegmentInfoType.equals("bus")) {
						viewholder.typeImage.setBackgroundResource(R.drawable.bus);
					}
					else if (tempSegmentInfoType.equals("subway")){
						viewholder.typeImage.setBackgroundResource(R.drawable.subway);
					}
					
					//公交列表内容填写
					viewholder.walkType.setVisibility(View.GONE);
					viewholder.startBusLineNameView.setVisibility(View.VISIBLE);
					viewholder.busStationsNumView.setVisibility(View.VISIBLE);
					viewholder.startStationText.setText(segmentInfo.getOnStationName());
					viewholder.startBusLineName.setText("乘"+segmentInfo.getLineName()+"("+segmentInfo.getLastStationName()+"方向)");
					viewholder.busStationsNumDetailNum.setText(segmentInfo.getStopNumber()+"站");
					
					//点击展开或收起途经站列表
					viewholder.busStationsNumDetailView.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							if (!viewholder.click) {
								viewholder.busStationsNumDetailExpandView.setVisibility(View.VISIBLE);
								viewholder.arrow.setBackgroundResource(R.drawable.route_guide_up);
								viewholder.click = true;
							} else {
								viewholder.busStationsNumDetailExpandView.setVisibility(View.GONE);
								viewholder.arrow.setBackgroundResource(R.drawable.route_guide_down);
								viewholder.click = false;
								
							}
						}
					});
					// Each transit row starts collapsed, with the down arrow, whatever state the
					// holder had before.
					viewholder.busStationsNumDetailExpandView.setVisibility(View.GONE);
					viewholder.arrow.setBackgroundResource(R.drawable.route_guide_down);
					// The stop at index 1 fills the static text view and each stop from index 2
					// onward gets its own inflated view; index 0 is not shown here. For stops {A,
					// B, C, D}, B is in the static view and C and D are appended.
					String[] busStops = segmentInfo.getPassByStops();
					viewholder.busStationNumDetailTextView.setText(busStops[1]);
					for(int j=2;j<=busStops.length-1;j++){
					View view = inflater.inflate(R.layout.routeguide_detail_list_item_bus_station_info, null);
					((TextView) view.findViewById(R.id.routeguide_detail_list_item_bus_stop_name_info)).setText(busStops[j]);
					viewholder.busStationsNumDetailExpandView.addView(view);
					}
					
					
					// The first row has nothing above it, so its upper connector is hidden; in
					// later rows it is hidden only when a following segment exists and the last
					// added row was a walk.
					if (i == 0)
						viewholder.lineImageUp.setVisibility(View.INVISIBLE);
					else{
						if (segmentInfoNext != null){
								if (segmentInfoPrevious.getType().equalsIgnoreCase("walk")){
									viewholder.lineImageUp.setVisibility(View.INVISIBLE);
								}
							}
				        }
				}else if (tempSegmentInfoType.equals("walk")){
						// A walk row is shown when it is first, last, or when the next segment's
						// boarding station differs from the previous segment's alighting station;
						// otherwise it is skipped. Example: in walk, bus A, walk, bus B, the
						// middle walk is dropped if bus B boards where bus A stops, and bus B's
						// row then treats bus A as previous. Short-circuiting keeps
						// segmentInfoNext from being read when i is len - 1.
						if (i == 0  ||  i == len -1 || !(segmentInfoNext.getOnStationName().equals(segmentInfoPrevious.getOffStationName())) ){
						    if (i == 0){
								viewholder.lineImageUp.setVisibility(View.INVISIBLE);
								viewholder.startStationText.setText("起点");
								}else
							{
									  // A shown walk that is not first begins where the previous
									  // added segment was left.
									  viewholder.startStationText.setText(segmentInfoPrevious.getOffStationName());
							}
						    viewholder.lineImageDown.setVisibility(View.INVISIBLE);
							viewholder.startBusLineNameView.setVisibility(View.GONE);
							viewholder.busStationsNumView.setVisibility(View.GONE);
							viewholder.busStationsNumDetailExpandView.setVisibility(View.GONE);
							viewholder.typeImage.setBackgroundResource(R.drawable.walk);
							viewholder.walkType.setVisibility(View.VISIBLE);
							
							// The step length is shown as an approximate distance in metres.
							viewholder.walkLength.setText("大约 "+segmentInfo.getStepLength() +" 米");
							viewholder.walkTypeInfo.setText("步行");
						}
						else{
							// Skipping here also skips the update of segmentInfoPrevious below.
							continue;
						}
				}
				linearlayoutview.addView(convertView);
				// Updated only after a row is added, so later iterations see the last visible
				// segment.
				segmentInfoPrevious = segmentInfo;

			}
		}
	}
	
	
	/**
	 * Null entries are skipped; station, line and stop details are printed only for bus and subway
	 * segments, and step length and type are printed for every segment.
	 */
	public static final void printSegmentList(final ArrayList<SegmentInfoParcelable> segmentInfoList) {
		for (int i = 0; i < segmentInfoList.size(); i++) {
			final SegmentInfoParcelable segment = segmentInfoList.get(i);
			if (segment != null) {
				if (segment.getType().equals("bus") || segment.getType().equals("subway")) {
					System.out.println("FirstStation:" + segment.getFirstStationName());
					System.out.println("LastStation:" + segment.getLastStationName());
					System.out.println("OnStation:" + segment.getOnStationName());
					System.out.println("OffStation:" + segment.getOffStationName());
					System.out.println("LineName:" + segment.getLineName());
					System.out.println("StopNumber:" + segment.getStopNumber());
					// Stops are joined with a trailing slash, so {A, B} prints as A/B/.
					String passBy = "";
					for (final String stop : segment.getPassByStops()) {
						passBy += stop;
						passBy += "/";
					}
					System.out.println(passBy);
				}
				System.out.println("StepLength: " + segment.getStepLength());
				System.out.println("Type: " + segment.getType());

			}
				}
			}

	/**
	 * Per-row view references for the timeline rows built in onStart.
	 */
	class ViewHolder {
		ImageView typeImage;
		ImageView lineImageUp;
		ImageView lineImageDown;
		LinearLayout lineImageLayout;
		TextView  startStationText;
		View startBusLineNameView;
		TextView startBusLineName;
		View busStationsNumView;
		View busStationsNumDetailView;
		ImageView arrow;
		TextView busStationsNumDetailNum;
		LinearLayout busStationsNumDetailExpandView;
		TextView busStationNumDetailTextView;
		View walkType;
		TextView walkTypeInfo;
		TextView walkLength;
		/**
		 * True while the row's pass-by stop list is expanded; toggled by the stop-count click
		 * listener.
		 */
		boolean click;
	}
}
