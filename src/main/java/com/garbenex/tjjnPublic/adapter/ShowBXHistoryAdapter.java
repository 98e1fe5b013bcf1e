/*
 * Fills a ListView with history records, each row taken from a map of strings. getView reuses rows
 * through a ViewHolder kept in the view's tag. It copies eight fields into text views and hides
 * the "ll_hz" section on every row.
 */
package com.garbenex.tjjnPublic.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garbenex.tjjnPublic.R;

import java.util.List;
import java.util.Map;

public class ShowBXHistoryAdapter extends BaseAdapter {


    /**
     * Each map is read under the keys "xm", "time", "bxlx", "dz", "lxdh", "zt", "bxnr" and "yhbh".
     * A missing key passes null to setText, which leaves that field empty.
     */
    private List<Map<String,String>> list;
    private Context context;

    public ShowBXHistoryAdapter(List<Map<String,String>> list, Context context) {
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
        // The id is just the position, so ids are not stable when the list changes.
        return position;
    }

    /**
     * A scratch field that is overwritten on each getView call; it is only meaningful inside that
     * call.
     */
    private ViewHolder viewHolder;
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            viewHolder = new ViewHolder();
            // With a null root, the layout_ attributes on the row layout's top view are ignored,
            // and the ListView gives the row default params.
            convertView = LayoutInflater.from(context).inflate(R.layout.bx_history_item_layout, null);

            viewHolder.tv_xm = (TextView) convertView.findViewById(R.id.tv_xm);
            viewHolder.tv_time=(TextView)convertView.findViewById(R.id.tv_time);
            viewHolder.tv_bxlx=(TextView)convertView.findViewById(R.id.tv_bxlx);
            viewHolder.tv_bxdz=(TextView)convertView.findViewById(R.id.tv_bxdz);
            viewHolder.tv_bxdh = (TextView) convertView.findViewById(R.id.tv_bxdh);
            viewHolder.tv_clzt = (TextView) convertView.findViewById(R.id.tv_clzt);
            viewHolder.tv_bxnr = (TextView) convertView.findViewById(R.id.tv_bxnr);
            viewHolder.tv_yhbh = (TextView) convertView.findViewById(R.id.tv_yhbh);
            viewHolder.tv_hzxx = (TextView) convertView.findViewById(R.id.tv_hzxx);
            viewHolder.ll_hz = (LinearLayout) convertView.findViewById(R.id.ll_hz);

            // Storing the holder in the tag lets recycled rows skip the findViewById lookups in
            // the branch below.
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }


        viewHolder.tv_xm.setText(list.get(position).get("xm"));
        viewHolder.tv_time.setText(list.get(position).get("time"));
        viewHolder.tv_bxlx.setText(list.get(position).get("bxlx"));
        // The key names differ from the view names: "dz" goes to tv_bxdz, "lxdh" to tv_bxdh and
        // "zt" to tv_clzt.
        viewHolder.tv_bxdz.setText(list.get(position).get("dz"));
        viewHolder.tv_bxdh.setText(list.get(position).get("lxdh"));
        viewHolder.tv_clzt.setText(list.get(position).get("zt"));
        viewHolder.tv_bxnr.setText(list.get(position).get("bxnr"));
        viewHolder.tv_yhbh.setText(list.get(position).get("yhbh"));

        // Hidden on every bind, whatever the row holds, so a recycled row never shows this
        // section.
        viewHolder.ll_hz.setVisibility(View.GONE);
        return convertView;
    }

    private class ViewHolder {
        private TextView tv_xm;
        private TextView tv_time;
        private TextView tv_bxlx;
        private TextView tv_bxdz;
        private TextView tv_bxdh;
        private TextView tv_clzt;
        private TextView tv_bxnr;
        private TextView tv_yhbh;
        private TextView tv_hzxx;
        private LinearLayout ll_hz;
    }
}
