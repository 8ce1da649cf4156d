package com.pritetia.konachananimewallpapers2.ui.main;

import android.content.SharedPreferences;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.preference.PreferenceManager;
import androidx.recyclerview.widget.RecyclerView;

import com.pritetia.konachananimewallpapers2.R;
import com.pritetia.konachananimewallpapers2.models.Post;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

//This class helps to manage and show the RecyclerView.
public class WallpaperRecyclerAdapter extends RecyclerView.Adapter<WallpaperRecyclerAdapter.ViewHolder> {

    /**
     * Replaced wholesale by SetWallpapers, which keeps the caller's list instead of copying it.
     */
    private ArrayList<Post> mWallpapers = new ArrayList<>();
    private final IWallpaperClickListener wallpaperClickListener;
    /**
     * Only ever set to true, from preferences read when a holder is created. Bind then loads
     * sample_url instead of the preview url.
     */
    boolean isHQ = false;

    public WallpaperRecyclerAdapter(IWallpaperClickListener wallpaperClickListener) {
        this.wallpaperClickListener = wallpaperClickListener;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        //Inflating the item view.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.wallpaper_item, parent, false);

        //Intializing viewHolder.
        ViewHolder viewHolder = new ViewHolder(view);

        //Getting shared preferences.
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(parent.getContext().getApplicationContext());

        //Checking whether HQ previews are enabled.
        if (sharedPreferences.getBoolean("HQPreview", false)) {
            isHQ = true;
        }

        //Setting onClick listener.
        viewHolder.itemView.setOnClickListener(v -> {
            //Getting current position.
            int currentPos = viewHolder.getAdapterPosition();

            //Passing the position to interface.
            if (wallpaperClickListener != null) {
                wallpaperClickListener.onItemClick(currentPos);
            }

        });

        return viewHolder;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        Post wallpaper = mWallpapers.get(position);

        //Loading wallpaper in ImageView. (Downloading Wallpaper.)
        if (isHQ) {
            Picasso.get().load(wallpaper.sample_url).placeholder(R.drawable.wallpaper).into(holder.imageView);
        } else {
            Picasso.get().load(wallpaper.getPreview_url()).placeholder(R.drawable.wallpaper).into(holder.imageView);
        }

        //Setting author.
        holder.author.setText(wallpaper.author);

        //Setting Width X Height.
        holder.WxH.setText(wallpaper.width + " x " + wallpaper.height);

        //Playing with HD 4k symbol. A post without one shows none, also in a recycled cell.
        String temp = wallpaper.getHD4K();
        holder.HD4K.setText(temp);

    }

    @Override
    public int getItemCount() {
        return mWallpapers.size();
    }

    /**
     * Appends a page of posts after the current ones. A null page is ignored.
     */
    public void AddToWallpapers(ArrayList<Post> morePosts) {
        if (morePosts != null) {
            int startPos = mWallpapers.size();
            mWallpapers.addAll(morePosts);
            notifyItemRangeInserted(startPos, morePosts.size());
        }
    }

    /**
     * A null list keeps the current data, but a full refresh is still signalled.
     */
    public void SetWallpapers(ArrayList<Post> posts) {
        if (posts != null) {
            mWallpapers = posts;
        }
        notifyDataSetChanged();
    }

    //Checks if the current pos is within the last 30% of the list.
    public boolean NearEndOfList(int pos) {
        if (mWallpapers.size() < pos) {
            return false;
        } else if (mWallpapers.size() > pos) {
            if ((mWallpapers.size() - pos) < (mWallpapers.size() * 0.30)) {
                return true;
            } else {
                return false;
            }
        } else {
            return false;
        }
    }

    //ViewHolder class. This stores our ViewHolder info.
    class ViewHolder extends RecyclerView.ViewHolder {
        ImageView imageView;
        TextView author;
        TextView WxH;
        TextView HD4K;

        public ViewHolder(View itemView) {
            super(itemView);
            imageView = itemView.findViewById(R.id.wallpaperImage);
            author = itemView.findViewById(R.id.author);
            WxH = itemView.findViewById(R.id.WxH);
            HD4K = itemView.findViewById(R.id.HD4K);
        }
    }


    /**
     * Reports the clicked adapter position, not the Post itself.
     */
    public interface IWallpaperClickListener {
        void onItemClick(int post);
    }
}
