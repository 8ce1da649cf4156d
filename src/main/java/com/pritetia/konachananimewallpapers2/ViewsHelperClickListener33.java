package com.pritetia.konachananimewallpapers2;

import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.pritetia.konachananimewallpapers2.Models.post;

/**
 * Holds the five views and values given at construction and passes them, with the clicked view, to
 * ViewsHelper.handleClick33 on every click. Being final, they always refer to the same wallpaper.
 */
public final class ViewsHelperClickListener33 implements View.OnClickListener {
  private final ProgressBar progressBar;

  private final Button button;

  private final Context context;

  private final post wallpaper;

  private final ImageView imageView;

  public ViewsHelperClickListener33(ProgressBar progressBar, Button button, Context context,
      post wallpaper, ImageView imageView) {
    this.progressBar = progressBar;
    this.button = button;
    this.context = context;
    this.wallpaper = wallpaper;
    this.imageView = imageView;
  }

  @Override
  public final void onClick(View view) {
    ViewsHelper.handleClick33(this.progressBar,this.button,this.context,this.wallpaper,this.imageView,view);
  }
}
