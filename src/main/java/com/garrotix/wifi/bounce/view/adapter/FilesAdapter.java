package com.garrotix.wifi.bounce.view.adapter;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.garrotix.wifi.bounce.activity.R;

import java.io.File;
import java.util.List;

/**
 * Grid cells of the photo and video lists: the file's picture (the photo, or the video's
 * thumbnail), its name, a delete button and, for type 1 (videos), an export button.
 */
public class FilesAdapter extends BaseAdapter {

    public interface OnFileDelete {
        void onFileDelete(int position);
    }

    public interface OnFileUpload {
        void onFileUpload(int position);
    }

    private final Context mContext;
    private final List<File> mFiles;
    private final OnFileDelete mDelete;
    private final OnFileUpload mUpload;
    private final int mType;

    public FilesAdapter(Context context, List<File> files, OnFileDelete delete, OnFileUpload upload, int type) {
        mContext = context;
        mFiles = files;
        mDelete = delete;
        mUpload = upload;
        mType = type;
    }

    @Override
    public int getCount() {
        return mFiles.size();
    }

    @Override
    public Object getItem(int position) {
        return mFiles.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        View cell = convertView != null ? convertView
                : View.inflate(mContext, R.layout.playback_file_item, null);
        File file = mFiles.get(position);
        BitmapFactory.Options opts = new BitmapFactory.Options();
        opts.inSampleSize = 2;
        ((ImageView) cell.findViewById(R.id.pbItemImg))
                .setImageBitmap(BitmapFactory.decodeFile(file.getAbsolutePath(), opts));
        String name = file.getName();
        ((TextView) cell.findViewById(R.id.pbItemName))
                .setText(mType == 1 ? name.substring(0, name.lastIndexOf('.')) : name);
        cell.findViewById(R.id.pbItemDelete).setOnClickListener(v -> mDelete.onFileDelete(position));
        View upload = cell.findViewById(R.id.pbItemUpload);
        upload.setVisibility(mType == 1 ? View.VISIBLE : View.GONE);
        upload.setOnClickListener(v -> mUpload.onFileUpload(position));
        return cell;
    }
}
