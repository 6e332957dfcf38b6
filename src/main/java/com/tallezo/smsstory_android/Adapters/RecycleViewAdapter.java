/*
 * Binds a list of StoryModel items to horizontal cards in a RecyclerView, each card showing a
 * cover image, title, author and a reading-progress bar. On every bind the adapter reads the
 * screen size from the activity, sizes the image, gradient, title and bar as percentages of it,
 * and loads the cover through GetImageFromServer. Progress comes from a per-story
 * SharedPreferences entry holding a JSON list of FinalChatModel, divided by the story's line
 * count. Tapping a cover packs the story into a parcel and opens Story_chapter_description.
 */
package com.tallezo.smsstory_android.Adapters;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.tallezo.smsstory_android.GlobalConstants;
import com.tallezo.smsstory_android.MainActivity;
import com.tallezo.smsstory_android.Models.FinalChatModel;
import com.tallezo.smsstory_android.Models.StoryModel;
import com.tallezo.smsstory_android.Picass_rounded_image.GetImageFromServer;
import com.tallezo.smsstory_android.R;
import com.tallezo.smsstory_android.Story_chapter_description;

import java.lang.reflect.Type;
import java.util.ArrayList;

public class RecycleViewAdapter extends RecyclerView.Adapter<RecycleViewAdapter.ViewHolder> {
    private ArrayList<StoryModel> data = new ArrayList<>();
    private Context mContext;
    private GetImageFromServer getImageFromServer;
    /**
     * Overwritten by each setProgressBar call with the list parsed for the item being bound, so it
     * carries nothing from one item to the next.
     */
    private ArrayList<FinalChatModel> listOfCurrentProgress = new ArrayList<>();
    /**
     * Screen size in pixels, refreshed on every bind rather than once per adapter.
     */
    int height, width;
    private Activity activity;
    StoryModel storyModelToPass;
    String id, version, title, image, by, description, chapters;
    /**
     * Set during bind before setProgressBar reads it as the divisor, and set again in the click
     * handler, so it holds the value of whichever item was touched last.
     */
    int linesPerChapter;

    public RecycleViewAdapter(ArrayList<StoryModel> data, Context context, Activity activity) {
        this.data = data;
        this.mContext = context;
        this.activity = activity;
    }


    @Override
    @NonNull
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // attachToRoot is false because the RecyclerView adds the returned view to the parent
        // itself.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.horizontal_normal_item, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onViewAttachedToWindow(@NonNull ViewHolder holder) {
        super.onViewAttachedToWindow(holder);
    }

    @Override
    public void onBindViewHolder(@NonNull final ViewHolder holder, final int position) {
        // Metrics are fetched on each bind, so each card is sized against the current display: on
        // a 1080 x 1920 screen the image gets at least 1080 * 30 / 100 = 324 by 1920 * 30 / 100 =
        // 576 pixels.
        DisplayMetrics metrics = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
        height = metrics.heightPixels;
        width = metrics.widthPixels;
        holder.imageViewNormalPicture.setMinimumWidth(width * 30 / 100);
        holder.imageViewNormalPicture.setMinimumHeight(height * 30 / 100);

        // Progress Bar
        holder.progressBar1.getLayoutParams().width = width * 30 / 100;
        // Story Title
        holder.textViewNormalText.getLayoutParams().width = 25 * width / 100;
        // Get Image From Server
        getImageFromServer = new GetImageFromServer(activity);
        // Imageview
        getImageFromServer.placeImageInImageViewRecycleAdapter(holder.imageViewNormalPicture, data.get(position).image);

        // Gradient
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(width * 30 / 100, 30 * height / 100);
        // The gradient gets the same 30% by 30% box as the cover image, so the two match in size.
        holder.gradient.setLayoutParams(layoutParams);

        // Text View
        holder.textViewNormalText.setText(data.get(position).title);
        // Must be assigned before setProgressBar runs, because that method reads this field as its
        // divisor instead of taking the line count as a parameter.
        linesPerChapter = data.get(position).lines;
        holder.progressBar1.setProgress(setProgressBar(position));

        holder.textViewNormalBy.setText(data.get(position).by);
        holder.imageViewNormalPicture.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The item is read again at tap time from the position captured when the card was
                // bound.
                id = data.get(position).id;
                version = data.get(position).version;
                title = data.get(position).title;
                image = data.get(position).image;
                by = data.get(position).by;
                description = data.get(position).description;
                chapters = data.get(position).chapters;
                linesPerChapter = data.get(position).lines;
                storyModelToPass = new StoryModel(id, version, title, image, by, description, chapters, linesPerChapter);
                MainActivity.lastState = "notFirst";
                Intent intent = new Intent(mContext, Story_chapter_description.class);
                Bundle bundle = new Bundle();
                bundle.putParcelable("StoryToPass", storyModelToPass);
                // The parcel is nested: the StoryModel sits in a Bundle under "StoryToPass", and
                // that Bundle sits in the intent under "StoryPass", so the receiving screen must
                // unwrap both keys.
                intent.putExtra("StoryPass",bundle);
                mContext.startActivity(intent);
            }
        });
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    /**
     * Returns a percentage for the bar: the story title names both the preferences file and the
     * key, whose JSON value is parsed as a list of FinalChatModel, and the list's size counts the
     * lines reached. For example, 12 saved entries in a 40-line story give 100 * 12 / 40 = 30, and
     * 7 of 40 gives 17 because integer division truncates.
     */
    private int setProgressBar(int position) {
        int currentProgressBar;

        final String title = data.get(position).title;
        SharedPreferences sharedPreferences = activity.getSharedPreferences(title, Context.MODE_PRIVATE);
        Gson gson = new Gson();
        String listOfMainJson = sharedPreferences.getString(title, "");
        // The anonymous TypeToken subclass keeps the generic element type, so Gson builds
        // FinalChatModel objects instead of generic maps.
        Type type = new TypeToken<ArrayList<FinalChatModel>>() {
        }.getType();
        listOfCurrentProgress = gson.fromJson(listOfMainJson, type);
        // A null result from parsing yields 0 before the size is read.
        if (listOfCurrentProgress == null) {
            return 0;
        } else {
            currentProgressBar = listOfCurrentProgress.size();
        }

        // A zero line count returns 0 instead of dividing by zero; multiplying by 100 before
        // dividing keeps partial progress from truncating to 0.
        if (listOfCurrentProgress != null && linesPerChapter != 0) {
            return 100 * currentProgressBar / linesPerChapter;
        } else {
            return 0;
        }
    }


    /**
     * Looks up the card's views once per holder and applies the colors that don't depend on the
     * item: the cover color from GlobalConstants on both text views and a fixed tint on the bar's
     * drawables.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        Resources res;
        ImageView imageViewNormalPicture, gradient;
        TextView textViewNormalText, textViewNormalBy;
        ProgressBar progressBar1;
        RelativeLayout gradientLayout;

        public ViewHolder(View itemView) {
            super(itemView);
            imageViewNormalPicture = itemView.findViewById(R.id.imageViewNormalPicture);

            // Text View Color for Cover Color in integer
            textViewNormalText = itemView.findViewById(R.id.textViewNormalText);
            // Color.parseColor throws IllegalArgumentException if the constant is not a parseable
            // color string, which would fail holder creation.
            textViewNormalText.setTextColor(Color.parseColor(GlobalConstants.colorForCover));
            textViewNormalBy = itemView.findViewById(R.id.textViewNormalBy);
            textViewNormalBy.setTextColor(Color.parseColor(GlobalConstants.colorForCover));

            progressBar1 = itemView.findViewById(R.id.progressBar1);
            gradient = itemView.findViewById(R.id.gradient);
            gradientLayout = itemView.findViewById(R.id.gradientLayout);
            // SRC_IN keeps the drawable's shape and alpha but replaces its color, and both the
            // progress and indeterminate drawables get the same tint.
            progressBar1.getProgressDrawable().setColorFilter(
                    Color.parseColor("#007AFF"), PorterDuff.Mode.SRC_IN);
            progressBar1.getIndeterminateDrawable().setColorFilter(
                    Color.parseColor("#007AFF"), PorterDuff.Mode.SRC_IN);
        }


    }
}
