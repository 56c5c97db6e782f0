/*
 * Fills one driving-route row per DrivingRouteLine. getView joins the route's step instructions
 * into a numbered, newline-separated text and sums the step durations and distances. It then shows
 * the sums as truncated minutes and kilometres. Each bind recomputes all three views, so a
 * recycled row carries nothing over.
 */
package com.norneren.client.home.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.baidu.mapapi.search.route.DrivingRouteLine;
import com.baidu.mapapi.search.route.DrivingRouteLine.DrivingStep;
import com.norneren.client.R;

import java.util.List;

public class RouteDriverAdapter extends BaseAdapter{

	Context context;
	List<DrivingRouteLine> list;
	
	
	
	public RouteDriverAdapter(Context context, List<DrivingRouteLine> list) {
		super();
		this.context = context;
		this.list = list;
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
			convertView = View.inflate(context,R.layout.route_driver_way_item,null);
		}
		TextView des = (TextView)convertView.findViewById(R.id.item_route_content);
		TextView time = (TextView)convertView.findViewById(R.id.item_driver_time);
		TextView distance = (TextView)convertView.findViewById(R.id.item_driver_distance);
		List<DrivingStep> allStep = list.get(position).getAllStep();
		String text = "";		
		int timeTotal = 0;
		int distanceTotal = 0;
		// Steps are numbered from 1, and only the last one lacks a trailing newline; an empty step
		// list leaves the text empty and both totals at zero.
		for ( int i = 0;i<allStep.size();i++) {
			text = i<allStep.size()-1?text+(i+1)+"."+allStep.get(i).getInstructions()+"\n":text+(i+1)+"."+allStep.get(i).getInstructions();
			timeTotal += allStep.get(i).getDuration();
			distanceTotal += allStep.get(i).getDistance();
		}
		des.setText(text);
		// Integer division truncates, so 119 shows as 1 minute and 999 as 0 kilometres.
		time.setText(timeTotal/60+"分钟");
		distance.setText(distanceTotal/1000+"公里左右");
		return convertView;
	}

}
