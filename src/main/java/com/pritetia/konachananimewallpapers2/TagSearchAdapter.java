/*
 * Binds posts to wpitem rows for tag search results. Each row shows author, size, a badge computed
 * here from width and height, a random colour behind the Picasso preview, and a heart from
 * CoreKernel.IsFav. For a post holding only an id, the full post is fetched through
 * NetworkOperations.GetWallpaperByID during binding, before ViewsHelper builds the click listener.
 * getItemViewType splits positions into two types, while onCreateViewHolder ignores the type and
 * inflates the same layout for both.
 */
package com.pritetia.konachananimewallpapers2;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.pritetia.konachananimewallpapers2.Models.post;
import com.pritetia.konachananimewallpapers2.Services.NetworkOperations;
import com.squareup.picasso.Picasso;

import java.util.Calendar;
import java.util.List;
import java.util.Objects;
import java.util.Random;
import java.util.TimeZone;

public class TagSearchAdapter extends RecyclerView.Adapter<TagSearchAdapter.WPViewHolder> {

    static class WPViewHolder extends RecyclerView.ViewHolder {

        TextView author,dimensions,hdk,heart;
        ImageView wpPhoto;

        WPViewHolder(View itemView) {
            super(itemView);
            author = itemView.findViewById(R.id.author);
            dimensions = itemView.findViewById(R.id.dimentions);
            wpPhoto =  itemView.findViewById(R.id.wpphoto);
            hdk = itemView.findViewById(R.id.hd4k);
            heart = itemView.findViewById(R.id.heart);
        }
    }

    private List<post> wps=null;
    private Context cc;
    private LayoutInflater mInflater;
    private final CoreKernel kernel;
    private long sys_millis = Calendar.getInstance(TimeZone.getTimeZone("UTC")).getTimeInMillis();

    /**
     * A null list throws inside the try and is reported as zero items.
     */
    @Override
    public int getItemCount() {
        try {
            return wps.size();
        } catch (Exception e) {
            return 0;
        }
    }

    @Override
    public int getItemViewType(int position) {
        // Positions 0, 3, 6 and so on get type 0 and all others type 1, which gives RecyclerView
        // two separate holder pools.
        return (position % 3 == 0) ? 0 : 1;
    }

    TagSearchAdapter(List<post> wps, Context c) {
        this.wps = wps;
        this.cc = c;
        mInflater = LayoutInflater.from(c);
        kernel = CoreKernel.GetInstance();
    }

    @Override
    public WPViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.wpitem, viewGroup, false);
        return new WPViewHolder(v);
    }
    @Override
    public void onBindViewHolder(WPViewHolder wpViewHolder, int i) {
        // A post without a sample_url is treated as holding only its id, which triggers the
        // network fetch below.
        post post = wps.get(i);
        boolean notAnID = post.sample_url == null;
        wpViewHolder.author.setText(post.author);
        wpViewHolder.dimensions.setText(String.format("%d x %d", post.width, post.height));
        // A new Random is made on each bind. Each channel is drawn from 0 to 238 and shows behind
        // the preview.
        Random r = new Random();
        wpViewHolder.wpPhoto.setBackgroundColor(Color.rgb(r.nextInt(239), r.nextInt(239), r.nextInt(239)));
        // A badge is set only when the post is at least 1920x1080, and cleared otherwise. Exactly
        // 3840x2160 is "4K" and larger is "4K+", both gold. Exactly 1920x1080 is "HD", otherwise
        // "HD+", both silver. For example, 2560x1440 gives HD+.
        if (post.height >= 1080 && post.width >= 1920) {
            if (post.height >= 2160 && post.width >= 3840) {
                wpViewHolder.hdk.setBackgroundColor(Color.rgb(255, 215, 0));
                if (post.height == 2160 && post.width == 3840)
                    wpViewHolder.hdk.setText("4K");
                else
                    wpViewHolder.hdk.setText("4K+");
            } else {
                if (post.height == 1080 && post.width == 1920)
                    wpViewHolder.hdk.setText("HD");
                else
                    wpViewHolder.hdk.setText("HD+");
                wpViewHolder.hdk.setBackgroundColor(Color.rgb(192, 192, 192));
            }
        } else {
            wpViewHolder.hdk.setText(null);
            wpViewHolder.hdk.setBackground(null);
        }
        // The heart text is posted through the context cast to Activity, so this adapter must be
        // built with an Activity context.
        if (kernel.IsFav(post.id))
            ((Activity)cc).runOnUiThread(() -> wpViewHolder.heart.setText("\uE00B"));
        else
            ((Activity)cc).runOnUiThread(() -> wpViewHolder.heart.setText(null));
        Picasso.get().load(post.preview_url).placeholder(R.drawable.placeholderpic).into(wpViewHolder.wpPhoto);
        // Holders are reused, so clearing first keeps a failed fetch from leaving the previous
        // post's listener on this row.
        wpViewHolder.itemView.setOnClickListener(null);
        try {
            // An id-only post is replaced by the one fetched through NetworkOperations before the
            // listener is built. A failed fetch, or any exception, leaves the row without a click
            // listener.
            if (notAnID)
                post = NetworkOperations.GetWallpaperByID(post.id);
            // requireNonNull turns a null fetch result into an exception that the catch below
            // swallows.
            View.OnClickListener wallpaperClickListener = ViewsHelper.WallpaperClickListener(cc, mInflater, Objects.requireNonNull(post));
            wpViewHolder.itemView.setOnClickListener(wallpaperClickListener);
        } catch (Exception ignored) {}
    }
}
