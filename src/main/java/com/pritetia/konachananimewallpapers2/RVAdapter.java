/*
 * Binds a list of posts to grid rows inflated from the wpitem layout. Each row shows the size, a
 * resolution badge from OfflineHelper, a random colour behind the Picasso preview and a heart,
 * plus a vote score on the favourites screen. The favAct flag given at construction decides
 * whether the heart is always set or comes from CoreKernel.IsFav. A click on a row goes to a
 * listener from ViewsHelper.WallpaperClickListener. AddToAdapter appends to the same list object
 * the adapter reads and GetWallpapers returns, and does not signal any change itself.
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
import com.pritetia.konachananimewallpapers2.Services.OfflineHelper;
import com.squareup.picasso.Picasso;

import java.util.List;
import java.util.Random;

import rx.subjects.PublishSubject;

public class RVAdapter extends RecyclerView.Adapter<RVAdapter.WPViewHolder> {

    /**
     * Looks up the five row views once per inflated row, so binding a recycled row reuses them
     * without searching the view tree again.
     */
    static class WPViewHolder extends RecyclerView.ViewHolder {

        TextView dimensions,hdk,heart,score;
        ImageView wpPhoto;

        WPViewHolder(View itemView) {
            super(itemView);
            dimensions = itemView.findViewById(R.id.dimentions);
            wpPhoto =  itemView.findViewById(R.id.wpphoto);
            hdk = itemView.findViewById(R.id.hd4k);
            heart = itemView.findViewById(R.id.heart);
            score = itemView.findViewById(R.id.voteScore);
        }
    }

    /**
     * The constructor stores the caller's list reference, so anything added through AddToAdapter
     * or by the caller shows up in getItemCount and onBindViewHolder.
     */
    private final List<post> wps;
    /**
     * Cast to Activity in onBindViewHolder to post heart and score text, so this adapter must be
     * built with an Activity context.
     */
    private Context cc;
    private LayoutInflater mInflater;
    private final CoreKernel kernel;
    private boolean favAct = false;
    private Random random = new Random();

    private final PublishSubject<post> onClickSubject = PublishSubject.create();

    @Override
    public int getItemCount() {
        // A null list throws inside the try and is reported as zero items.
        try {
            return wps.size();
        } catch (Exception e) {
            return 0;
        }
    }

    RVAdapter(List<post> wps, Context c, boolean favAct) {
        this.wps = wps;
        this.cc = c;
        this.favAct=favAct;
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
        post post = wps.get(i);
        // A post without a sample_url is treated as holding only its id, so the click listener is
        // built from the id instead of the post object.
        boolean notAnID = post.sample_url == null;
        // The badge text also picks the colour below. Text starting with "4" gets gold, text
        // starting with "H" gets silver, and anything else gets the layout's plain background.
        String hd4k = OfflineHelper.GetHD4KStr(post.width, post.height);
        wpViewHolder.hdk.setText(hd4k);
        wpViewHolder.dimensions.setText(String.format("%d x %d", post.width, post.height));
        // Each channel is drawn from 0 to 238, so a row gets a new colour on every bind, visible
        // behind the preview.
        wpViewHolder.wpPhoto.setBackgroundColor(Color.rgb(random.nextInt(239), random.nextInt(239), random.nextInt(239)));
        if(hd4k.startsWith("4")) {
            wpViewHolder.hdk.setBackgroundColor(Color.rgb(255, 215, 0));
        } else
        if(hd4k.startsWith("H")) {
            wpViewHolder.hdk.setBackgroundColor(Color.rgb(192, 192, 192));
        } else
            wpViewHolder.hdk.setBackground(null);
        // On the favourites screen every item shows the filled heart. A positive vote score is
        // also shown: silver for 1 or 2, gold for 3 and above. Zero or less shows none, also in a
        // recycled row.
        if(favAct) {
            ((Activity)cc).runOnUiThread(() -> wpViewHolder.heart.setText("\uE00B"));
            if (post.votescore > 0) {
                if(post.votescore == 1 || post.votescore == 2) {
                    wpViewHolder.score.setBackgroundColor(Color.rgb(192, 192, 192));
                } else {
                    wpViewHolder.score.setBackgroundColor(Color.rgb(255, 215, 0));
                }
                ((Activity)cc).runOnUiThread(() -> wpViewHolder.score.setText(Integer.toString(post.votescore)));
            } else {
                // Both background and text are cleared because a recycled holder may still show
                // the score of an earlier post.
                wpViewHolder.score.setBackground(null);
                wpViewHolder.score.setText(null);
            }
        } else {
            // Outside favourites, the heart is filled only when the kernel reports the id as a
            // favourite, and cleared otherwise.
            if (kernel.IsFav(post.id))
                ((Activity)cc).runOnUiThread(() -> wpViewHolder.heart.setText("\uE00B"));
            else
                ((Activity)cc).runOnUiThread(() -> wpViewHolder.heart.setText(null));
        }
        // Picasso shows the placeholder drawable until the preview_url image arrives.
        Picasso.get().load(post.preview_url).placeholder(R.drawable.placeholderpic).into(wpViewHolder.wpPhoto);
        // An exception from either WallpaperClickListener overload is swallowed, so binding still
        // finishes without setting a listener.
        try {
            View.OnClickListener wallpaperClickListener;
            if (notAnID)
                wallpaperClickListener = ViewsHelper.WallpaperClickListener(cc, mInflater, post.id);
            else
                wallpaperClickListener = ViewsHelper.WallpaperClickListener(cc, mInflater, post);
            wpViewHolder.itemView.setOnClickListener(wallpaperClickListener);
        } catch (Exception ignored) {}
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView r) {
        super.onAttachedToRecyclerView(r);
    }

    /**
     * A null list is ignored; any other list is appended after the current items.
     */
    public void AddToAdapter(List<post> w) {
        if(w!=null) wps.addAll(w);
    }

    public List<post> GetWallpapers() {
        return wps;
    }

}
