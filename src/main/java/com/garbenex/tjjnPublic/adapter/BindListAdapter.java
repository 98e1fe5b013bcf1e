/*
 * Shows bound account records in a RecyclerView, one row per map, and acts on taps through two
 * confirmation dialogs. Each row shows the values under "xm", "bh", "mr" and "dz". The button's
 * label is chosen from "isbind". Confirming the row dialog hands the row's "id" to the
 * ClickCallBack. Confirming the button dialog re-reads "isbind" and does one of three things:
 * opens ShowBindInformationActivity, shows a waiting toast, or starts Activity_Binding_Again for a
 * result. The context is cast to Activity on those paths.
 */
package com.garbenex.tjjnPublic.adapter;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.garbenex.tjjnPublic.R;
import com.garbenex.tjjnPublic.activity.Activity_Binding_Again;
import com.garbenex.tjjnPublic.activity.ShowBindInformationActivity;
import com.garbenex.tjjnPublic.interfaces.ClickCallBack;

import java.util.ArrayList;
import java.util.HashMap;

public class BindListAdapter extends RecyclerView.Adapter<BindListAdapter.MyViewHolder>{

    /**
     * Row data, stored by reference and not copied. "isbind" and "id" must be present in each map
     * because toString is called on them. The other keys go through String.valueOf, so a missing
     * one shows the text "null".
     */
    private ArrayList<HashMap<String, Object>> list;
    /**
     * Used to inflate rows and dialogs and to start activities. It must be an Activity for the
     * button dialog, which casts it to call overridePendingTransition and startActivityForResult.
     */
    private Context context;
    /**
     * May be null; the row dialog's yes handler checks for null before calling it.
     */
    private ClickCallBack clickCallBack;

    public BindListAdapter(ArrayList<HashMap<String, Object>> list, Context context,ClickCallBack
            clickCallBack) {
        this.list = list;
        this.context = context;
        this.clickCallBack = clickCallBack;
    }

    @NonNull
    @Override
    public MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Passing the parent with attachToRoot false keeps the row's layout params, and lets
        // RecyclerView attach the view itself.
        View itemView = LayoutInflater.from(context).inflate(R.layout.activity_binding_item, parent, false);
        MyViewHolder holder = new MyViewHolder(itemView);
        return holder;
    }

    @Override
    public void onBindViewHolder(@NonNull final MyViewHolder holder,final int position) {
        // String.valueOf turns a missing value into the text "null" rather than throwing.
        holder.activity_binding_item_xm.setText(String.valueOf(list.get(position).get("xm")));
        holder.activity_binding_item_bh.setText(String.valueOf(list.get(position).get("bh")));
        holder.activity_binding_item_mr.setText(String.valueOf(list.get(position).get("mr")));
        holder.activity_binding_item_dz.setText(String.valueOf(list.get(position).get("dz")));
        // Only the exact value "已审核" gives "验证成功". For example, "审核中", "未审核" or any other value
        // gives "二次验证".
        String showbuttonname = list.get(position).get("isbind").toString();
        if ("已审核".equals(showbuttonname)) {
            holder.activity_binding_item_isbind.setText("验证成功");
        } else {
            holder.activity_binding_item_isbind.setText("二次验证");
        }

        // Both listeners are set again on every bind, so a recycled holder never keeps the handler
        // of the row it showed before.
        holder.activity_binding_item_linearlayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Inflated with no parent because the Dialog supplies the window the content goes
                // into.
                final View view2 = LayoutInflater.from(context).inflate(R.layout.activity_dialog, null);
                final Dialog alertdialog = new Dialog(context, R.style.dialog);
                alertdialog.setContentView(view2);

                Window dialogWindow = alertdialog.getWindow();
                WindowManager.LayoutParams lp = dialogWindow.getAttributes();
                // An alpha of 0.9 makes the whole dialog window slightly see-through.
                lp.alpha = 0.9f;
                dialogWindow.setAttributes(lp);

                // Outside touches and the back key cannot close the dialog, so it closes only
                // through its yes or no button.
                alertdialog.setCanceledOnTouchOutside(false);
                alertdialog.setCancelable(false);
                alertdialog.show();

                TextView textview_title = (TextView) view2.findViewById(R.id.activity_dialog_textview_title);
                textview_title.setText("提示");
                TextView textview_message = (TextView) view2.findViewById(R.id.activity_dialog_textview_message);
                textview_message.setText("确定要设置为默认吗？");
                Button button_yes = (Button) view2.findViewById(R.id.activity_dialog_button_yes);
                button_yes.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The dialog is dismissed before the callback runs. The id is looked up
                        // with the position captured when this row was bound.
                        alertdialog.dismiss();
                        if (clickCallBack!=null){
                            clickCallBack.callBack(list.get(position).get("id").toString());
                        }
                    }
                });
                Button Button_no = (Button) view2.findViewById(R.id.activity_dialog_button_no);
                Button_no.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        alertdialog.dismiss();
                    }
                });
            }
        });

        // The button's dialog asks about second verification, and its yes path depends on the
        // row's status.
        holder.activity_binding_item_isbind.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final View view2 = LayoutInflater.from(context).inflate(R.layout.activity_dialog, null);
                final Dialog alertdialog = new Dialog(context, R.style.dialog);
                alertdialog.setContentView(view2);

                Window dialogWindow = alertdialog.getWindow();
                WindowManager.LayoutParams lp = dialogWindow.getAttributes();
                lp.alpha = 0.9f;
                dialogWindow.setAttributes(lp);

                alertdialog.setCanceledOnTouchOutside(false);
                alertdialog.setCancelable(false);
                alertdialog.show();

                TextView textview_title = (TextView) view2.findViewById(R.id.activity_dialog_textview_title);
                textview_title.setText("提示");
                TextView textview_message = (TextView) view2.findViewById(R.id.activity_dialog_textview_message);
                textview_message.setText("确定要进行二次验证吗？");
                Button button_yes = (Button) view2.findViewById(R.id.activity_dialog_button_yes);
                button_yes.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        alertdialog.dismiss();
                        // The status is read from the list again at tap time rather than from the
                        // label set at bind time. Its three branches are "已审核", "审核中", and
                        // everything else.
                        if ("已审核".equals(list.get(position).get("isbind").toString())) {
                            //提交过申核，并且申核通过，直接跳到查看信息界面
                            Intent intent = new Intent(context, ShowBindInformationActivity.class);
                            // The extras are renamed on the way out: "bh" becomes "yhkh", "dz"
                            // becomes "yrdz", and "xm" becomes "yhmc". The "id" is passed as is.
                            // The same mapping is used in the other branch.
                            intent.putExtra("yhkh", list.get(position).get("bh").toString());
                            intent.putExtra("yrdz", list.get(position).get("dz").toString());
                            intent.putExtra("yhmc", list.get(position).get("xm").toString());
                            intent.putExtra("id", list.get(position).get("id").toString());
                            context.startActivity(intent);
                            ((Activity) context).overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
                        } else if ("审核中".equals(list.get(position).get("isbind").toString())) {
                            //提交过申核，但是没批复
                            Toast.makeText(context, "你已经提交过审核，请等待审核结果", Toast.LENGTH_SHORT).show();
                        } else {
                            //没有进行过二次验证
                            Intent intent = new Intent(context, Activity_Binding_Again.class);
                            intent.putExtra("yhkh", list.get(position).get("bh").toString());
                            intent.putExtra("yrdz", list.get(position).get("dz").toString());
                            intent.putExtra("yhmc", list.get(position).get("xm").toString());
                            // Started for a result with request code 0, so the hosting Activity's
                            // onActivityResult receives the outcome of the second verification.
                            intent.putExtra("id", list.get(position).get("id").toString());
                            ((Activity) context).startActivityForResult(intent, 0);
                            ((Activity) context).overridePendingTransition(R.anim.in_from_right, R.anim
                                    .out_to_left);
                        }
                    }
                });
                Button Button_no = (Button) view2.findViewById(R.id.activity_dialog_button_no);
                Button_no.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        alertdialog.dismiss();
                    }
                });
            }
        });
    }

    @Override
    public int getItemCount() {
        // The count is read live from the shared list. The caller must notify the adapter after
        // changing that list.
        return list.size();
    }

    /**
     * Looks up each row's views once, when the row is inflated, so binding does no findViewById
     * calls.
     */
    class MyViewHolder extends RecyclerView.ViewHolder{

        private TextView activity_binding_item_xm;
        private TextView activity_binding_item_bh;
        private TextView activity_binding_item_mr;
        private TextView activity_binding_item_dz;
        private Button activity_binding_item_isbind;
        private LinearLayout activity_binding_item_linearlayout;

        MyViewHolder(View itemView) {
            super(itemView);

            activity_binding_item_xm = (TextView) itemView.findViewById(R.id
                    .activity_binding_item_xm);
            activity_binding_item_bh = (TextView) itemView.findViewById(R.id
                    .activity_binding_item_bh);
            activity_binding_item_mr = (TextView) itemView.findViewById(R.id
                    .activity_binding_item_mr);
            activity_binding_item_dz = (TextView) itemView.findViewById(R.id
                    .activity_binding_item_dz);
            // This view is a Button, and it gets its own click listener separate from the row
            // layout.
            activity_binding_item_isbind = (Button) itemView.findViewById(R.id  //自身布局Button
                    .activity_binding_item_isbind);
            activity_binding_item_linearlayout = (LinearLayout) itemView.findViewById(R.id
                    .activity_binding_item_linearlayout);
        }
    }
}
