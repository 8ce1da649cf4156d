package com.pritetia.konachananimewallpapers2;

import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.pritetia.konachananimewallpapers2.Models.post;

/**
 * Holds the five views and values given at construction and passes them, with the clicked view, to
 * ViewsHelper.handlePostFormatClick on every click. Being final, they always refer to the same
 * wallpaper.
 */
public final class PostFormatClickListener implements View.OnClickListener {
  private final ProgressBar progressBar;

  private final Button button;

  private final Context context;

  private final post wallpaper;

  private final ImageView imageView;

  public PostFormatClickListener(ProgressBar progressBar, Button button, Context context,
      post wallpaper, ImageView imageView) {
    this.progressBar = progressBar;
    this.button = button;
    this.context = context;
    this.wallpaper = wallpaper;
    this.imageView = imageView;
  }

  @Override
  public final void onClick(View view) {
    ViewsHelper.handlePostFormatClick(this.progressBar,this.button,this.context,this.wallpaper,this.imageView,view);
  }
}
