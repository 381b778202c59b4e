/*
 * Lists camera history entries in a RecyclerView. Each row shows an entry's timestamp and the
 * image decoded from the file path the entry holds. The adapter reads the list passed to its
 * constructor directly, both for row contents and for the item count.
 */
package com.simplemobiletools.ltekdoortel_pro.adapters;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.simplemobiletools.ltekdoortel_pro.R;
import com.simplemobiletools.ltekdoortel_pro.models.DAOCamHistory;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class CamHistoryTile extends RecyclerView.Adapter<CamHistoryTile.ViewHolder> {
    Context mContext;
    List<DAOCamHistory.CAMHistory> mData;

    /**
     * The list is stored by reference, so changes made to it by the caller show up after the
     * adapter is notified.
     */
    public CamHistoryTile(Context context, ArrayList<DAOCamHistory.CAMHistory> data) {
        mContext = context;
        mData = data;
    }


    public static class ViewHolder extends RecyclerView.ViewHolder {

        TextView tvCamTime;
        ImageView ivSnap;

        public ViewHolder(View itemView) {
            super(itemView);
            tvCamTime = itemView.findViewById(R.id.tvsnap);
            ivSnap = itemView.findViewById(R.id.ivsnap);
        }
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflating with a null parent means the root layout parameters from the XML are not
        // applied against the RecyclerView.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.cam_history_tile, null);
        return new CamHistoryTile.ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        Bitmap imgBitmap;
        // The stored value is used as a plain file system path, not parsed as a content URI.
        File img = new File(mData.get(position).getImgUri());
        holder.tvCamTime.setText(mData.get(position).getTimestamp());
        try {
            // When the file is missing, the image is cleared, so a recycled holder does not keep
            // the image of the row it showed before.
            if (img.exists()) {
                // decodeFile returns null for a file it cannot decode, which also leaves the image
                // cleared.
                imgBitmap = BitmapFactory.decodeFile(img.getAbsolutePath());
                holder.ivSnap.setImageBitmap(imgBitmap);
            } else {
                holder.ivSnap.setImageBitmap(null);
            }
        } catch (Exception ignored) {
        }
    }

    @Override
    public int getItemCount() {
        return mData.size();
    }

    public void bindData() {
    }
}
