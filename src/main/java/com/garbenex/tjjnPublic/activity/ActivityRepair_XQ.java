/*
 * Area search list for one company, opened by ActivityRepair with the company id in "gs". Confirm
 * or pull-down loads page 1 and pull-up loads the next page. Each load posts page, rows (30), sort
 * "xqmc" and a nested params object {fgs, xqmc} built from the typed name. Results fill
 * listItem_xq, which backs a SimpleAdapter. Tapping a row, Back and the back button all finish
 * through activityback, which returns the current select and name with RESULT_OK.
 */
package com.garbenex.tjjnPublic.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.Toast;

import com.garbenex.tjjnPublic.R;
import com.garbenex.tjjnPublic.beans.RepairXQBean;
import com.garbenex.tjjnPublic.config.Config;
import com.garbenex.tjjnPublic.config.CustomListView;
import com.garbenex.tjjnPublic.config.DialogLoading;
import com.garbenex.tjjnPublic.interfaces.NetWorkCallBack;
import com.garbenex.tjjnPublic.utils.NetworkUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/*
 * 功能：选择小区列表
 */
public class ActivityRepair_XQ extends Activity implements  CustomListView.OnRefreshListener,CustomListView.OnLoadListener,View.OnClickListener,NetWorkCallBack {


    /**
     * Slide-in transition.
     */
    public void activity_drawing_enter() {
        overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
    }
    /**
     * Reverse transition, applied after finish().
     */
    public void activity_drawing_exit() {
        overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
    }

    private ImageButton ib_Goback;
    private Button btn_sure;

    /**
     * Made non-cancelable below, so it stays up until a callback or onDestroy dismisses it.
     */
    private DialogLoading dialogloading=null;
    private EditText et;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_repair_xq);
        ib_Goback = (ImageButton) findViewById(R.id.ib_Goback);
        ib_Goback.setOnClickListener(this);
        btn_sure=(Button)findViewById(R.id.btn_sure);
        btn_sure.setOnClickListener(this);
        et=(EditText)findViewById(R.id.activity_repair_xq_edittext);

        dialogloading=new DialogLoading(this);
        dialogloading.setCancelable(false);
        dialogloading.setCanceledOnTouchOutside(false);

        //获取XQListView的选项条目
        cl=(CustomListView)findViewById(R.id.activity_repair_xq_customlistview);
        cl.setAdapter(listItemAdapter_xq);

        cl.setOnRefreshListener(this);
        cl.setOnLoadListener(this);
        // Gives the list the same page size of 30 that each request sends as "rows".
        cl.setPageSize(rows_xq);

        // 生成适配器，数组===》ListItem
        listItemAdapter_xq = new SimpleAdapter(
                this,
                listItem_xq,// listItems数据源 它就是一个HashMap的集合
                R.layout.activityrepair_item_xq,// ListItem的XML布局实现
                // 动态数组与ListItem对应的子项
                new String[] { "name" },
                // ListItem的XML文件里面的TextView ID
                new int[] {R.id.activityrepair_item_xq_textview  });

        // 添加并且显示
        cl.setAdapter(listItemAdapter_xq);
        // The row map comes back through getItemAtPosition; its id and name are copied into the
        // fields, and the screen returns at once.
        cl.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                ListView listView = (ListView) parent;
                @SuppressWarnings("unchecked")
                HashMap<String, String> map = (HashMap<String, String>) listView.getItemAtPosition(position);
                view.setSelected(true);
                select=map.get("id");
                name=map.get("name");
                activityback();
            }

        });
        //  上个页面传入的公司
        gs=getIntent().getStringExtra("gs");
    }
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent resultData) {

    }
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ib_Goback:
                activityback();
                break;

            // Confirm works as a fresh search from page 1.
            case R.id.btn_sure:
                onRefresh();
                break;


            default:
                break;
        }
    }

    @Override
    protected void onDestroy() {
        // 页面销毁时关闭加载框，避免窗口泄漏
        if (dialogloading != null) {
            dialogloading.dismiss();
        }
        super.onDestroy();
    }
    @Override
    public void onBackPressed() {
        activityback();
    }
    /**
     * Always reports RESULT_OK. With no row tapped, select and name are still "", and
     * ActivityRepair then keeps its previous area because the name is empty.
     */
    public void activityback() {
        Intent intent = new Intent();
        intent.putExtra("select", select);
        intent.putExtra("name", name);
        setResult(Activity.RESULT_OK, intent);


        finish();
        activity_drawing_exit();//动画
    }






    private CustomListView cl;//小区列表
    private SimpleAdapter listItemAdapter_xq;// 适配器
    /**
     * One HashMap per row, with "id" (grs) and "name" (xqmc); the adapter reads only "name".
     */
    private ArrayList<HashMap<String, Object>> listItem_xq = new ArrayList<HashMap<String, Object>>();// 存放文字信息
    /**
     * Page numbers start at 1, and page 1 means the list content is replaced.
     */
    private int page_xq = 1;
    private int rows_xq = 30;

    private String gs;
    private String select="";
    private String name="";


    //  下拉刷新后的 数据
    @Override
    public void onRefresh() {
        // Resetting to 1 makes callBack clear the old rows before adding the new ones.
        page_xq = 1;
        show_xq();
    }
    //  上拉加载更多后的 数据
    @Override
    public void onLoad() {
        // Incremented before the request; callBackWithException steps it back if the request
        // fails.
        page_xq++;
        show_xq();
    }


    //  访问异步网络 获得 小区 数据
    private void show_xq(){
        // With no area name, no request is sent and the list is hidden.
        if(et.getText().toString().length()==0){
            Toast.makeText(this, "请填写小区名！", Toast.LENGTH_SHORT).show();
            cl.setVisibility(View.GONE);
        }else{
            cl.setVisibility(View.VISIBLE);

            dialogloading.show();
            // Page and rows are sent as strings, and order is sent empty.
            Map<String,Object> maps=new HashMap<String,Object>();
            maps.put("page", String.valueOf(page_xq));
            maps.put("rows", String.valueOf(rows_xq));
            maps.put("sort", "xqmc");
            maps.put("order","");

            Map<String,String> temp=new HashMap<String,String>();
            temp.put("fgs", gs);
            temp.put("xqmc", et.getText().toString());


            maps.put("params", new JSONObject(temp));
            NetworkUtils.getNetWorkDataPostJsons(this, getSharedPreferences("HX", MODE_PRIVATE).getString("ServerURL", "http://203.0.113.10:7788/system-charge") + Config.WEB_MOBILE_GET_XQLIST, RepairXQBean.class,this,maps);
        }
    }


    @Override
    public void callBack(Object obj) {
        if (dialogloading.isShowing()){
            dialogloading.dismiss();
        }


        if (obj instanceof RepairXQBean) {
            RepairXQBean repairxqbean=(RepairXQBean)obj;
            if (repairxqbean.isSuccess()) {
                // Page 1 replaces the rows and later pages append. For example, a refresh giving
                // 30 rows followed by page 2 giving 12 rows leaves 42 rows.
                if (page_xq == 1) {
                    cl.onRefreshComplete();//该方法，作用于CustomListView
                    listItem_xq.clear();// 清除原有数据
                }
                cl.onLoadComplete();
                cl.setResultSize(repairxqbean.getData().getRows().size());

                //遍历小区数据
                for (int i = 0; i < repairxqbean.getData().getRows().size(); i++) {
                    HashMap<String, Object> map = new HashMap<String, Object>();
                    map.put("id", repairxqbean.getData().getRows().get(i).getGrs());
                    map.put("name", repairxqbean.getData().getRows().get(i).getXqmc());//键名要和适配器中的字段名称一致
                    listItem_xq.add(map);
                }
                listItemAdapter_xq.notifyDataSetChanged();//刷新列表
            }else{
                // On a server-side failure the bean's message is shown and the list keeps its
                // current rows.
                Toast.makeText(this, repairxqbean.getMessage(), Toast.LENGTH_SHORT).show();
            }
        }
    }

    @Override
    public void callBackWithException(Exception ex,String message) {
        if (dialogloading.isShowing()){
            dialogloading.dismiss();
        }

        //  请求失败：结束刷新/加载，页码退回，下次加载仍取这一页
        cl.onRefreshComplete();
        cl.onLoadComplete();
        // For example, a failed page 3 sets the count back to 2, so the next pull-up asks for page
        // 3 again; page 1 stays 1.
        if (page_xq > 1) {
            page_xq--;
        }
        Toast.makeText(this, String.valueOf(ex), Toast.LENGTH_SHORT).show();

    }
}
