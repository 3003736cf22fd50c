/*
 * Loads every JPEG and PNG image that MediaStore reports, groups the images by parent folder, and
 * shows one row per folder, with a "recent photos" row placed first. onBackground does the query
 * and grouping off the UI thread. It prepends the recent row through addRecentAlbum, then posts
 * the finished list to insertAllData on the UI thread. Tapping a row opens PhotoAlbumFrag with
 * that folder's image list. The back key and the right "cancel" text both end in the parent
 * class's left-click behaviour.
 */
package com.bellebex.ultimatefram.ui;

import android.Manifest;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.View;

import com.bellebex.ultimatefram.R;
import com.bellebex.ultimatefram.util.ExternalFileHelper;
import com.bellebex.ultimatefram.util.MessageHandler;
import com.bellebex.ultimatefram.util.UltimateImageLoaderHelper;
import com.bellebex.ultimatefram.view.recycleview.adapter.UltimateRecycleAdapter;
import com.bellebex.ultimatefram.view.recycleview.adapter.UltimateRecycleHolder;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * desc   :相册选择页面
 */

public class PhotoAlbumListFrag extends UltimateRecyclerFrag<UltimateRecycleAdapter<Map<String, Object>>, Map<String, Object>>
    implements UltimateRecycleAdapter.OnItemClickListener {

    /**
     * Absolute external-storage root, read once when the class loads; onBackground strips it from
     * folder paths and convertItem adds it back.
     */
    static final String rootPath = Environment.getExternalStorageDirectory().getAbsolutePath();

    @Override
    public void initFlexibleBar() {
        // The bar shows a title and a right-side cancel text, and has no left text.
        setFlexTitle(R.string.text_choose_album);
        setOnFlexibleClickListener();
        setFlexLeftText(null);
        setFlexRightText(android.R.string.cancel);
    }

    /**
     * Left click does nothing here, because the left text is cleared in initFlexibleBar.
     */
    @Override
    public void onLeftClickListener() {
    }

    @Override
    public void onRightClickListener() {
        // Cancel reuses the parent class's left-click handling.
        super.onLeftClickListener();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean canBack = false;
        // A back key-down is routed to the same cancel path and reported as handled; every other
        // key goes to the parent.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            onRightClickListener();
            canBack = true;
        } else {
            canBack = super.onKeyDown(keyCode, event);
        }
        return canBack;
    }

    @Override
    public void initEvent(Bundle bundle) {
        super.initEvent(bundle);
        setIsFinish(true);
        setOnItemClickListener(this);
        // Starts the background load; onBackground never reads its what or ojs arguments.
        run(0);
    }

    /**
     * Row 0 is the recent album, whose firstPath is already a full image path taken from the
     * argument; other rows add rootPath back only when their folder was shortened.
     */
    @Override
    protected void convertItem(Map<String, Object> data, UltimateRecycleHolder holder, int position) {
        //加载第一张图片
        String path = position == 0 ?
            (String) data.get("firstPath") :
            (Boolean) data.get("b_is_from_root") ?
                String.format("%s/%s", rootPath, data.get("firstPath")) :
                (String) data.get("firstPath");
        holder.setImageViewByAddress(path,
            R.id.iv_img,
            UltimateImageLoaderHelper.LoadType.STORAGE,
            null,
            PhotoAlbumFrag.photoOptions);
        //设置文件夹
        holder.setText(R.id.tv_dir, String.format("%s(%s)",
            data.get("dirName"), data.get("dirSize")));
    }

    @Override
    public int getItemViewRes() {
        return R.layout.lay_photo_album_list_item;
    }

    @Override
    public void onRecycleItemClickListener(Object data, View view, int position, long mask1, int mask2) {
        // The three album fields are passed on under the argument keys s_dir_path, L_data and
        // s_dir_name.
        Map<String, Object> mdata = (Map<String, Object>) data;
        replaceFragment(
            new PhotoAlbumFrag().setArgument(new String[] {
                    "s_dir_path",
                    "L_data",
                    "s_dir_name"
                }, new Object[] {
                    mdata.get("dirPath"),
                    mdata.get("dir"),
                    mdata.get("dirName")
                }
            ),
            true);
    }

    @Override
    public void onBackground(int what, Object... ojs) {
        // From Android M onward, a denied storage-read permission shows a toast and stops the
        // load, so no albums are inserted.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if(this.getContext().checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_DENIED) {
                sendMessage(null, "请先开启内存卡权限!", null, MessageHandler.WHAT_TOAST);
                return;
            }
        }

        ExternalFileHelper.scanSDCard();

        // Column 0 is the file path and column 1 the modified time; newest-first order makes each
        // folder's first entry its newest image.
        Cursor cursor = getContext().getContentResolver().query(
            MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
            new String[]{
                MediaStore.MediaColumns.DATA, //0
                MediaStore.MediaColumns.DATE_MODIFIED //1
            },
            "mime_type = ? or mime_type = ? ",
            new String[]{"image/jpeg", "image/png"},
            MediaStore.MediaColumns.DATE_MODIFIED + " desc");

        if (cursor != null) {

            Map<String, List<Map<String, Object>>> dirs = new HashMap<>();

            // The loop stops on isAfterLast, so an empty cursor produces no folder groups.
            for (boolean b = cursor.moveToFirst(); !cursor.isAfterLast(); b = cursor.moveToNext()) {
                //文件路径
                String dataPath = cursor.getString(0);

                File file = new File(dataPath);
                // Rows whose path no longer exists as a file are skipped.
                if (!file.exists()) {
                    continue;
                }
                //相对文件夹
                String dir = file.getParent();
                boolean b_is_from_root = false;
                if(dir.contains(rootPath)) {
                    // For example, with rootPath "/storage/emulated/0", the parent
                    // "/storage/emulated/0/DCIM/Camera" becomes the key "/DCIM/Camera".
                    dir = dir.substring(rootPath.length(), dir.length());
                    b_is_from_root = true;
                }
                //文件名
                String fileName = file.getName();

                List<Map<String, Object>> dirList = null;

                // The folder string is the grouping key, and images are appended in cursor order.
                if (dirs.containsKey(dir)) {
                    dirList = dirs.get(dir);
                } else {
                    dirList = new ArrayList<>();
                    dirs.put(dir, dirList);
                }

                Map<String, Object> item = new HashMap<>();
                // Only the file name is stored under the DATA key; the folder is kept separately
                // as dirPath.
                item.put(MediaStore.MediaColumns.DATA, fileName);
                item.put(MediaStore.MediaColumns.DATE_MODIFIED, cursor.getLong(1));
                item.put("b_is_from_root", b_is_from_root);
                dirList.add(item);
            }

            // HashMap iteration sets the album order, so the folders after the recent album are
            // not sorted.
            final List<Map<String, Object>> albums = new ArrayList<>();
            for(Map.Entry<String, List<Map<String, Object>>> data: dirs.entrySet()) {
                Map<String, Object> table = new HashMap<>();
                //相对文件夹路径
                String dir = data.getKey();
                // "/DCIM/Camera" gives the dirName "Camera". A folder equal to rootPath becomes
                // "", and since lastIndexOf then returns -1, its name is also "".
                int startIdx = dir.lastIndexOf("/");
                //文件夹名
                table.put("dirName", dir.substring(startIdx + 1, dir.length()));
                //文件夹下的文件列表(此时文件路径没加主路径)
                List<Map<String, Object>> dataList = data.getValue();
                //文件数目，封面
                table.put("dirSize", dataList.size());
                table.put("dir", dataList);
                // The cover is the folder plus the newest file name, for example
                // "/DCIM/Camera/a.jpg".
                table.put("firstPath", String.format("%s/%s", dir, dataList.get(0).get(MediaStore.MediaColumns.DATA)));
                table.put("dirPath", dir);
                // Every image in a group shares one folder string, so the first entry's flag
                // stands for the whole group.
                table.put("b_is_from_root", dataList.get(0).get("b_is_from_root"));

                albums.add(table);
            }
            cursor.close();
            // The recent album must be prepended before the list is posted, because convertItem
            // treats position 0 as that album.
            addRecentAlbum(albums);
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    insertAllData(albums, true);
                }
            });
        }
    }

    /**
     * 插入最近的相册
     */
    private void addRecentAlbum(List<Map<String, Object>> userfulData) {
        // The recent album is always inserted at index 0. When L_data holds a non-empty List, its
        // cover comes from the first entry's imagePath and its images are a copy of that list.
        // Otherwise firstPath and dir stay absent and the size is 0.
        Map<String, Object> buff = getArgument(new String[] {"L_data"});
        //最近相册
        Map<String, Object> recent = new HashMap<>();
        Object obj = buff.get("L_data");
        List<Map<String, Object>> list;
        int recentSize = 0;
        if (obj != null && obj instanceof List) {
            list = (List<Map<String, Object>>) obj;
            recentSize = list.size();
            if(recentSize > 0) {
                recent.put("firstPath", list.get(0).get("imagePath"));
                recent.put("dir", new ArrayList<>(list));
            }
        }
        recent.put("dirName", getString(R.string.text_recent_photos));
        recent.put("dirSize", recentSize);
        userfulData.add(0, recent);
    }
}
