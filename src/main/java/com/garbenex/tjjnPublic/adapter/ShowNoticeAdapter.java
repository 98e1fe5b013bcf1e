package com.garbenex.tjjnPublic.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.garbenex.tjjnPublic.R;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Rows of the notice, FAQ and my-message lists: the "title" and "time" of each map
 * (layout show_notice_item). getItem returns the map itself, which the screens read on a tap.
 * Message rows also carry "sfck" (viewed or not); an unviewed message shows its title in bold.
 */
public class ShowNoticeAdapter extends BaseAdapter {

    private ArrayList<HashMap<String, Object>> list;
    private Context context;

    public ShowNoticeAdapter(ArrayList<HashMap<String, Object>> list, Context context) {
        this.list = list;
        this.context = context;
    }

    @Override
    public int getCount() {
        return list == null ? 0 : list.size();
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
        ViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.show_notice_item, parent, false);
            holder = new ViewHolder();
            holder.title = (TextView) convertView.findViewById(R.id.show_notice_item_title);
            holder.time = (TextView) convertView.findViewById(R.id.show_notice_item_time);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        HashMap<String, Object> row = list.get(position);
        holder.title.setText(text(row.get("title")));
        holder.time.setText(text(row.get("time")));
        holder.title.setTypeface(null, isUnread(row.get("sfck")) ? Typeface.BOLD : Typeface.NORMAL);
        return convertView;
    }

    private static String text(Object value) {
        return value == null ? "" : String.valueOf(value);
    }

    /**
     * Only rows with an "sfck" flag can be unread: "0", "否", "N" or a text starting with "未"
     * (未查看/未读). Notices and FAQ rows have no flag and are never bold.
     */
    private static boolean isUnread(Object sfck) {
        if (sfck == null) {
            return false;
        }
        String flag = String.valueOf(sfck).trim();
        return "0".equals(flag) || "否".equals(flag) || "N".equalsIgnoreCase(flag) || flag.startsWith("未");
    }

    private static class ViewHolder {
        TextView title;
        TextView time;
    }
}
