/*
 * Splash screen: it asks for permissions, then picks a working folder and stores file paths
 * derived from it in static Config fields. The folder is "/garbenex" under external app storage
 * when that is mounted, or under internal storage otherwise. It creates the folder if needed and
 * deletes any leftover update.apk. It also opens the "HXDB" database once and closes it. After
 * 3000 ms it opens Activity_MainPage and finishes, so the main page replaces this screen.
 */
package com.garbenex.tjjnPublic;

import android.app.Activity;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;

import com.garbenex.tjjnPublic.activity.Activity_MainPage;
import com.garbenex.tjjnPublic.config.Config;
import com.garbenex.tjjnPublic.config.HXSQLiteDatabase;
import com.garbenex.tjjnPublic.utils.PermissionUtils;

import java.io.File;
import java.lang.ref.WeakReference;

/*
 * 功能：开屏页
 */
public class MainActivity extends Activity {

    /**
     * The switch has only a default branch, so a granted permission leads to no action on this
     * screen.
     */
    private PermissionUtils.PermissionGrant mPermissionGrant = new PermissionUtils.PermissionGrant() {
        @Override
        public void onPermissionGranted(int requestCode) {
            switch (requestCode) {

                default:
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // Request code 7 goes to PermissionUtils together with the callback above.
        PermissionUtils.requestPermission(this, 7, mPermissionGrant);

        System.out.println(getResources().getString(R.string.app_name));

        // Both branches end in the same "/garbenex" folder name and differ only in the base
        // directory.
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            Config.SDCardPath = this.getExternalFilesDir(null) + "/garbenex";
        } else {
            Config.SDCardPath = this.getFilesDir() + "/garbenex";
        }
        // These three paths are built from SDCardPath, so they must be assigned after the branch
        // above has set it.
        Config.file_update_apk = Config.SDCardPath + "/update.apk";
        Config.File_TempAMR = Config.SDCardPath + "/tempamr.amr";
        Config.File_TempMP3 = Config.SDCardPath + "/tempmp3.mp3";

        //文件夹是否存在
        File file = new File(Config.SDCardPath);
        if (!file.exists()) {
            file.mkdir();
        }
        //旧的更新安装包存在则先删除
        file = new File(Config.file_update_apk);
        // Removes any update package left at this path before the app continues.
        if (file.exists()) {
            file.delete();
        }

        // 打开数据库
        HXSQLiteDatabase helper = new HXSQLiteDatabase(MainActivity.this, "HXDB");
        // The database is opened writable and closed at once; no query runs on this screen.
        SQLiteDatabase db = helper.getWritableDatabase();
        db.close();

        //3秒之后执行跳转到主页面
        new Handler().postDelayed(new Runnable() {
            WeakReference<MainActivity> weakReference = new WeakReference<>(MainActivity.this);

            @Override
            public void run() {
                MainActivity activity = weakReference.get();

                // startActivity and finish run on this screen, so the splash closes after
                // launching the main page and Back does not return to it.
                Intent i = new  Intent(activity, Activity_MainPage.class);
                startActivity(i);
                finish();

            }
        }, 3000);
    }


}
