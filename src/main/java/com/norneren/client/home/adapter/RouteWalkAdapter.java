/*
 * Fills one walking-route row per WalkingRouteLine. getView concatenates the route's step
 * instructions as a numbered list and adds up the step durations and distances. It then writes the
 * text and the truncated minute and kilometre figures. Nothing is cached between binds, so a
 * reused row is fully overwritten.
 */
package com.norneren.client.home.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.baidu.mapapi.search.route.WalkingRouteLine;
import com.baidu.mapapi.search.route.WalkingRouteLine.WalkingStep;
import com.norneren.client.R;

import java.util.List;

public class RouteWalkAdapter extends BaseAdapter{
	Context context;
	List<WalkingRouteLine> list;
	
	
	
	public RouteWalkAdapter(Context context, List<WalkingRouteLine> list) {
		super();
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
		if(convertView == null){
			convertView = View.inflate(context,R.layout.route_walk_way_item,null);
		}
		TextView text = (TextView)convertView.findViewById(R.id.item_route_content);
		TextView time = (TextView)convertView.findViewById(R.id.item_route_walk_time);
		TextView distance = (TextView)convertView.findViewById(R.id.item_route_walk_distance);
		List<WalkingStep> allStep = list.get(position).getAllStep();
		String des = "";
		int timeTotal = 0;
		int distanceTotal = 0;
		
		// A single pass both numbers the lines from 1, with a newline after each except the last,
		// and accumulates the totals; zero steps yield an empty text and zeros.
		for(int i = 0;i<allStep.size();i++){
			des = i<allStep.size()-1?des+(i+1)+"."+allStep.get(i).getInstructions()+"\n":des+(i+1)+"."+allStep.get(i).getInstructions();
			timeTotal += allStep.get(i).getDuration();
			distanceTotal +=allStep.get(i).getDistance();
		}
		
		
		text.setText(des);
		// Both divisions truncate: a total of 59 shows 0 minutes, and 2500 shows 2 kilometres.
		time.setText(timeTotal/60+"分钟");
		distance.setText(distanceTotal/1000+"公里左右");
		
		return convertView;
	}
	
}
