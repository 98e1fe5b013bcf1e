/*
 * Shows a ListView of application records, one row per map. Each row gets a kind label chosen from
 * the numeric "ywlx" code. An operation area appears only when the status "ywzt" is "协商中". The
 * adapter itself listens for clicks on each row's operation text and forwards the tapped view to
 * an optional AdapterCallBack. That view's tag holds the row position.
 */
package com.garbenex.tjjnPublic.adapter;

import android.content.Context;
import android.graphics.Color;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garbenex.tjjnPublic.R;
import com.garbenex.tjjnPublic.interfaces.AdapterCallBack;

import java.util.ArrayList;
import java.util.HashMap;

public class ShowMyFlowAdapter extends BaseAdapter implements View.OnClickListener{

	private ArrayList<HashMap<String,Object>> list;
	private Context context;
	/**
	 * Null when the two-argument constructor is used. In that case onClick does nothing.
	 */
	private AdapterCallBack mCallback;

	/**
	 * Builds the adapter without a callback, so taps on the operation text have no effect.
	 */
	public ShowMyFlowAdapter(ArrayList<HashMap<String,Object>> list, Context context) {
		this.list = list;
		this.context = context;
	}

	public ShowMyFlowAdapter(ArrayList<HashMap<String,Object>> list, Context context,
							 AdapterCallBack callback) {
		this.list = list;
		this.context = context;
		this.mCallback=callback;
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

	/**
	 * A scratch field that each getView call overwrites; it is not tied to any one row.
	 */
	private ViewHolder viewHolder;

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			viewHolder = new ViewHolder();
			// With a null root, the row layout's layout_ attributes on its top view are dropped.
			convertView = LayoutInflater.from(context).inflate(R.layout.activity_myflow_item, null);

			viewHolder.activity_flow_kind = (TextView) convertView.findViewById(R.id.activity_flow_kind);
			viewHolder.activity_user_card = (TextView) convertView.findViewById(R.id.activity_user_card);
			viewHolder.activity_user_address = (TextView) convertView.findViewById(R.id.activity_user_address);
			viewHolder.activity_apply_time = (TextView) convertView.findViewById(R.id.activity_apply_time);
			viewHolder.activity_now_state = (TextView) convertView.findViewById(R.id.activity_now_state);
			viewHolder.activity_layout_operation = (LinearLayout)convertView.findViewById(R.id.activity_layout_operation);
			viewHolder.activity_textview_operation = (TextView)convertView.findViewById(R.id.activity_textview_operation);
			// The holder is kept in the tag so that recycled rows reuse their looked-up views.
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		// A missing "ywlx" becomes "null", which matches no code; only "0" to "5" set the kind
		// label, any other clears it, as rows are recycled.
		String ywlx = String.valueOf(list.get(position).get("ywlx"));
		if (ywlx.equals("0")) {
			viewHolder.activity_flow_kind.setText("二次验证");
		} else if(ywlx.equals("1")){
			viewHolder.activity_flow_kind.setText("申请停供");
		}else if(ywlx.equals("2")){
			viewHolder.activity_flow_kind.setText("恢复供热");
		}else if(ywlx.equals("3")){
			viewHolder.activity_flow_kind.setText("减免申请");
		}else if(ywlx.equals("4")){
			viewHolder.activity_flow_kind.setText("遗孀减免申请");
		}else if(ywlx.equals("5")){
			viewHolder.activity_flow_kind.setText("过户申请");
		}else{
			viewHolder.activity_flow_kind.setText("");
		}

		// Only the exact text "协商中" shows the operation area. Any other status, or a missing one
		// (which becomes "null"), hides it. Both branches are needed because rows are recycled.
		String ywzt = String.valueOf(list.get(position).get("ywzt"));
		if ("协商中".equals(ywzt)) {
			viewHolder.activity_layout_operation.setVisibility(View.VISIBLE);
		}else{
			viewHolder.activity_layout_operation.setVisibility(View.GONE);
		}

		// The card value is parsed as HTML, so any markup in it shows as styled text rather than
		// raw tags.
		viewHolder.activity_user_card.setText(Html.fromHtml(String.valueOf(list.get(position).get("yhkh"))));
		viewHolder.activity_user_address.setText(String.valueOf(list.get(position).get("yrdz")));
		viewHolder.activity_apply_time.setText(String.valueOf(list.get(position).get("time")));
		viewHolder.activity_now_state.setText(String.valueOf(list.get(position).get("ywzt")));
		// The status text is set to red on every row, whatever its value.
		viewHolder.activity_now_state.setTextColor(Color.RED);

		// One listener, the adapter, serves every row. The position is boxed into the view's tag
		// so the receiver can tell which row was tapped.
		viewHolder.activity_textview_operation.setOnClickListener(this);
		viewHolder.activity_textview_operation.setTag(position);

		return convertView;
	}

	@Override
	public void onClick(View view) {
		if (mCallback != null) {
			mCallback.click(view);
		}
	}


	/**
	 * Holds one row's views, found once when the row is inflated.
	 */
	private class ViewHolder {

		private TextView activity_flow_kind;
		private TextView activity_user_card;
		private TextView activity_user_address;
		private TextView activity_apply_time;
		private TextView activity_now_state;
		private LinearLayout activity_layout_operation;
		private TextView activity_textview_operation;

	}

}
