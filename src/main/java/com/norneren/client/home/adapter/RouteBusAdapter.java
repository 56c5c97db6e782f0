/*
 * Renders each transit route plan from the Baidu map SDK as one list row, rebuilding the row from
 * the route's steps on every bind. getView walks the steps once. It builds a numbered instruction
 * text and sums duration, distance, walking distance and passed stations. It also reveals up to
 * four bus-line slots for BUSLINE steps: an unnumbered first slot and three numbered ones. The
 * totals are written to the row's text views after the loop.
 */
package com.norneren.client.home.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.mapapi.search.route.TransitRouteLine;
import com.baidu.mapapi.search.route.TransitRouteLine.TransitStep;
import com.baidu.mapapi.search.route.TransitRouteLine.TransitStep.TransitRouteStepType;
import com.norneren.client.R;

import java.util.List;

public class RouteBusAdapter extends BaseAdapter{
	Context context;
	List<TransitRouteLine> list;
	public RouteBusAdapter(Context context,List<TransitRouteLine> list) {
		this.list = list;
		this.context = context;
	}
	
	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if(convertView==null){
			convertView = View.inflate(context,R.layout.route_bus_way_item,null);
		}
		RelativeLayout layout1 = (RelativeLayout)convertView.findViewById(R.id.item_route_bus_layout);
		TextView des = (TextView)convertView.findViewById(R.id.item_route_content);
		TextView time = (TextView)convertView.findViewById(R.id.item_route_time);
		TextView stationNum = (TextView)convertView.findViewById(R.id.item_route_station_num);
		TextView allDistanceTV = (TextView)convertView.findViewById(R.id.item_route_bus_all_distance);
		TextView walkDistanceTV = (TextView)convertView.findViewById(R.id.item_route_bus_walk_distance);
		ImageView iv = (ImageView)convertView.findViewById(R.id.item_route_bus_iv);
		TextView tv = (TextView)convertView.findViewById(R.id.item_route_bus_tv);
		List<TransitStep> allStep = list.get(position).getAllStep();
		String title = list.get(position).getTitle();
		String text = "";
		int timeTotal = 0;
		int distanceTotal = 0;
		int walkDistanceTotal = 0;
		int stationTotal = 0;
		int lineWay = 0;
		// Every slot is set to GONE before the loop, and only the slots the current route reaches
		// are switched back on; this matters because convertView may come from another position.
		iv.setVisibility(View.GONE);
		tv.setVisibility(View.GONE);
		convertView.findViewById(R.id.item_route_bus_line1).setVisibility(View.GONE);
		convertView.findViewById(R.id.item_route_bus_iv1).setVisibility(View.GONE);
		convertView.findViewById(R.id.item_route_bus_tv1).setVisibility(View.GONE);
		convertView.findViewById(R.id.item_route_bus_line2).setVisibility(View.GONE);
		convertView.findViewById(R.id.item_route_bus_iv2).setVisibility(View.GONE);
		convertView.findViewById(R.id.item_route_bus_tv2).setVisibility(View.GONE);
		convertView.findViewById(R.id.item_route_bus_line3).setVisibility(View.GONE);
		convertView.findViewById(R.id.item_route_bus_iv3).setVisibility(View.GONE);
		convertView.findViewById(R.id.item_route_bus_tv3).setVisibility(View.GONE);
		for (int i = 0; i < allStep.size(); i++) {
			TransitStep step = allStep.get(i);
			TransitRouteStepType stepType = allStep.get(i).getStepType();
			String typeName = allStep.get(i).getStepType().name();
			// Each instruction gets a 1-based prefix, and all but the last end with a newline, so
			// three steps give "1.a\n2.b\n3.c" with no trailing break.
			text = i<allStep.size()-1?text+(i+1)+"."+step.getInstructions()+"\n":text+(i+1)+"."+step.getInstructions();
			timeTotal += step.getDuration();
			distanceTotal += step.getDistance();
			// Only WAKLING steps add to the walking total, while every step's distance also goes
			// into distanceTotal, so the walking figure is a part of the overall one.
			if (stepType.compareTo(TransitRouteStepType.WAKLING) == 0) {
				walkDistanceTotal += step.getDistance();
			}
			if (stepType.compareTo(TransitRouteStepType.BUSLINE) == 0) {
				// Vehicle info may be null; then the step adds no stations, and any slot it fills
				// gets an empty title instead of failing.
				if (step.getVehicleInfo() != null) {
					stationTotal += step.getVehicleInfo().getPassStationNum();
				}
				// lineWay counts the BUSLINE steps seen so far, and the first one fills the
				// unnumbered slot.
				if(lineWay==0){
					iv.setVisibility(View.VISIBLE);
					tv.setVisibility(View.VISIBLE);
					tv.setText(step.getVehicleInfo() != null ? step.getVehicleInfo().getTitle() : "");
				}
				
				// A numbered slot needs both the bus-step count and the step index to match. The
				// second bus line shows in slot 1 only at step index 3, the third in slot 2 only
				// at index 5, and the fourth in slot 3 only at index 7. A bus step at any other
				// index leaves its slot hidden.
				if(lineWay==1&&i==3){
					convertView.findViewById(R.id.item_route_bus_line1).setVisibility(View.VISIBLE);
					convertView.findViewById(R.id.item_route_bus_iv1).setVisibility(View.VISIBLE);
					TextView tv1 = (TextView)convertView.findViewById(R.id.item_route_bus_tv1);
					tv1.setVisibility(View.VISIBLE);
					tv1.setText(step.getVehicleInfo() != null ? step.getVehicleInfo().getTitle() : "");
				}
				if(lineWay==2&&i==5){
					convertView.findViewById(R.id.item_route_bus_line2).setVisibility(View.VISIBLE);
					convertView.findViewById(R.id.item_route_bus_iv2).setVisibility(View.VISIBLE);
					TextView tv2 = (TextView)convertView.findViewById(R.id.item_route_bus_tv2);
					tv2.setVisibility(View.VISIBLE);
					tv2.setText(step.getVehicleInfo() != null ? step.getVehicleInfo().getTitle() : "");
				}
				if(lineWay==3&&i==7){
					convertView.findViewById(R.id.item_route_bus_line3).setVisibility(View.VISIBLE);
					convertView.findViewById(R.id.item_route_bus_iv3).setVisibility(View.VISIBLE);
					TextView tv3 = (TextView)convertView.findViewById(R.id.item_route_bus_tv3);
					tv3.setVisibility(View.VISIBLE);
					tv3.setText(step.getVehicleInfo() != null ? step.getVehicleInfo().getTitle() : "");
				}
				lineWay++;
			}
			if (stepType.compareTo(TransitRouteStepType.SUBWAY) == 0) {
			}
		}
		
		des.setText(text);
		// Integer division truncates: a summed duration of 150 shows as 2 before the minute label,
		// and a distance of 1999 shows as 1 before the kilometre label, or 0 if under 1000.
		time.setText(timeTotal/60+"分钟");
		walkDistanceTV.setText("步行"+walkDistanceTotal+"米");
		allDistanceTV.setText(distanceTotal/1000+"公里左右");
		stationNum.setText(stationTotal+"站");
		return convertView;
	}
}
