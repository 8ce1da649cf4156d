/*
 * Binds Favourite entities to wallpaper_item tiles: a preview image loaded with Picasso, the
 * author, a "width x height" label and the HD4K text. The adapter keeps its own list, which
 * SetWallpapers replaces wholesale before redrawing everything. Taps are reported to the listener
 * as the adapter position only, so the caller must map that index back to its own copy of the
 * data.
 */
package com.pritetia.konachananimewallpapers2.ui.main;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.pritetia.konachananimewallpapers2.R;
import com.pritetia.konachananimewallpapers2.models.entities.Favourite;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

public class FavouritesRecyclerAdapter extends RecyclerView.Adapter<FavouritesRecyclerAdapter.ViewHolder> {
    /**
     * Starts empty, so the grid shows nothing until SetWallpapers is first called.
     */
    private ArrayList<Favourite> wallpapers = new ArrayList<>();

    /**
     * Looks up the child views once per inflated tile, so binding does not search the view tree
     * again.
     */
    class ViewHolder extends RecyclerView.ViewHolder {
        ImageView imageView;
        TextView author;
        TextView WxH;
        TextView HD4K;

        public ViewHolder(View itemView) {
            super(itemView);
            this.imageView = itemView.findViewById(R.id.wallpaperImage);
            this.author = itemView.findViewById(R.id.author);
            this.WxH = itemView.findViewById(R.id.WxH);
            this.HD4K = itemView.findViewById(R.id.HD4K);
        }
    }

    private final IWallpaperClickListener wallpaperClickListener;

    public FavouritesRecyclerAdapter(IWallpaperClickListener wallpaperClickListener){
        this.wallpaperClickListener = wallpaperClickListener;
    }

    @NonNull
    @Override
    public FavouritesRecyclerAdapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        Context context = parent.getContext();
        LayoutInflater inflater = LayoutInflater.from(context);
        View wallpaperView = inflater.inflate(R.layout.wallpaper_item, parent, false);

        ViewHolder viewHolder = new ViewHolder(wallpaperView);

        // One listener per created view; the position is read at click time because a holder is
        // reused for different items as the list scrolls.
        wallpaperView.setOnClickListener(view -> {
            int position = viewHolder.getAdapterPosition();

            // A null listener simply makes tiles ignore taps.
            if(wallpaperClickListener != null){
                wallpaperClickListener.onItemClick(position);
            }
        });

        return viewHolder;
    }

    @Override
    public void onBindViewHolder(@NonNull FavouritesRecyclerAdapter.ViewHolder holder, int position) {
        Favourite wallpaper = wallpapers.get(position);

        Picasso.get()
                .load(wallpaper.getPreviewURL())
                .into(holder.imageView);

        holder.author.setText(wallpaper.getAUTHOR());
        // For a 1920 by 1080 wallpaper this shows "1920 x 1080".
        holder.WxH.setText(wallpaper.getWIDTH() + " x " + wallpaper.getHEIGHT());

        holder.HD4K.setText(wallpaper.getHD4K());
    }

    @Override
    public int getItemCount() {
        return wallpapers.size();
    }

    public void SetWallpapers(List<Favourite> wallpapers){
        // A null list keeps the previous contents, but the grid is still redrawn.
        if(wallpapers != null){
            // Replace the shown list so positions match the latest favourites
            this.wallpapers.clear();
            this.wallpapers.addAll(wallpapers);
        }

        // Redraws every item, since the whole list may have changed.
        notifyDataSetChanged();
    }

    public interface IWallpaperClickListener{
        void onItemClick(int position);
    }
}
