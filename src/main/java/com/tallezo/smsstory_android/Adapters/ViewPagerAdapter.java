/*
 * Supplies the pages of a ViewPager of featured stories, each inflated page showing a cover,
 * title, author and reading-progress bar. instantiateItem builds a page, adds it to the container
 * and returns the view itself as the page key, which isViewFromObject compares by identity and
 * destroyItem removes. setProgressBar computes progress from a JSON list of FinalChatModel stored
 * in SharedPreferences under the story title and writes it to a bar held in a shared field.
 * Tapping a cover packs the story into a parcel and opens Story_chapter_description.
 */
package com.tallezo.smsstory_android.Adapters;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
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

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Type;
import java.net.URL;
import java.util.ArrayList;

public class ViewPagerAdapter extends PagerAdapter {
    private ArrayList<StoryModel> data = new ArrayList<>();
    private ArrayList<FinalChatModel> listOfCurrentProgress = new ArrayList<>();
    private LayoutInflater inflater;
    private Activity activity;
    private Context context;
    /**
     * Points at the bar of the page built most recently; setProgressBar writes to this field, so
     * it has to run right after instantiateItem assigns it.
     */
    private ProgressBar progressBar;
    SharedPreferences.Editor editor;
    /**
     * Count of saved entries from the last setProgressBar call, set to 0 when no list is parsed.
     */
    private int currentProgressBar = 0;
    private String id, version, title, image2, by, description, chapters;
    private GetImageFromServer getImageFromServer;
    private StoryModel storyModelToPass;
    private int linesPerChapter;

    public ViewPagerAdapter(Activity activity, ArrayList<StoryModel> data, Context context) {
        this.activity = activity;
        this.data = data;
        this.context = context;
    }

    @Override
    public int getCount() {
        return data.size();
    }


    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, final int position) {
        inflater = (LayoutInflater) activity.getApplicationContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // attachToRoot is false because the view is added to the container explicitly before it is
        // returned.
        View view = inflater.inflate(R.layout.view_pager_featured_item, container, false);

        String image = data.get(position).image;

        ImageView imageView = view.findViewById(R.id.imageViewFeaturedPicture);
        TextView textViewTitle = view.findViewById(R.id.textViewTitle);
        TextView textViewBy = view.findViewById(R.id.textViewBy);
        progressBar = view.findViewById(R.id.progressBar);
        progressBar.getProgressDrawable().setColorFilter(
                Color.parseColor("#007AFF"), PorterDuff.Mode.SRC_IN);

        // Assigned before setProgressBar, which divides by this field rather than by a parameter.
        linesPerChapter = data.get(position).lines;
        setProgressBar(position);

        getImageFromServer = new GetImageFromServer(context);
        getImageFromServer.placeImageInImageViewPagerAdapter(imageView, image);

        textViewTitle.setTextColor(Color.parseColor(GlobalConstants.colorForCover));
        textViewBy.setTextColor(Color.parseColor(GlobalConstants.colorForCover));
        textViewTitle.setText(data.get(position).title);
        textViewBy.setText(data.get(position).by);

        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The item's fields are read at tap time from the position captured when the page
                // was built.
                Intent intent = new Intent(context, Story_chapter_description.class);
                id = data.get(position).id;
                version = data.get(position).version;
                title = data.get(position).title;
                image2 = data.get(position).image;
                by = data.get(position).by;
                description = data.get(position).description;
                chapters = data.get(position).chapters;
                linesPerChapter = data.get(position).lines;
                storyModelToPass = new StoryModel(id, version, title, image2, by, description, chapters, linesPerChapter);
                MainActivity.lastState = "notFirst";

                Bundle bundle = new Bundle();
                bundle.putParcelable("StoryToPass", storyModelToPass);
                // As in the list adapter, the StoryModel goes into a Bundle under "StoryToPass",
                // and that Bundle goes into the intent under "StoryPass".
                intent.putExtra("StoryPass", bundle);
                context.startActivity(intent);
            }
        });
        // The page must already be in the container when it is returned; destroyItem later removes
        // it through this same reference.
        container.addView(view);

        return view;
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        container.removeView((View) object);
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
        return view == object;
    }

    /**
     * Computes the same percentage as the list adapter: 12 saved entries of a 40-line story set
     * 100 * 12 / 40 = 30 on the bar, and a zero line count sets 0 instead of dividing by zero. It
     * updates only the bar held in the progressBar field.
     */
    public void setProgressBar(int position) {
        final String title = data.get(position).title;
        SharedPreferences sharedPreferences = context.getSharedPreferences(title, Context.MODE_PRIVATE);
        Gson gson = new Gson();
        String listOfMainJson = sharedPreferences.getString(title, "");
        Type type = new TypeToken<ArrayList<FinalChatModel>>() {
        }.getType();
        listOfCurrentProgress = gson.fromJson(listOfMainJson, type);
        if (listOfCurrentProgress == null) {
            currentProgressBar = 0;
        } else {
            currentProgressBar = listOfCurrentProgress.size();
        }

        if (linesPerChapter != 0) {
            progressBar.setProgress(100 * currentProgressBar / linesPerChapter);
        } else {
            progressBar.setProgress(0);
        }
    }

    /**
     * The stream is decoded on a separate thread, which closes it and then posts the bitmap to the
     * view. The array lets that thread write a result back through a final local variable.
     */
    private void loadImageFromUrl(String url, final ImageView imageView) throws IOException {
        // A malformed string throws MalformedURLException here, on the calling thread, before any
        // worker thread starts.
        final URL url1 = new URL(url);
        final Bitmap[] bitmap = {null};

        Thread thread = new Thread() {
            @Override
            public void run() {
                try {
                    // Network access happens on this worker thread, because Android throws
                    // NetworkOnMainThreadException for it on the main thread.
                    InputStream stream = url1.openConnection().getInputStream();
                    bitmap[0] = BitmapFactory
                            .decodeStream(stream);
                    stream.close();
                } catch (IOException e) {
                    // After an IOException the bitmap stays null, and the post below still runs,
                    // so the view is given a null bitmap.
                    e.printStackTrace();
                }
                // post queues the Runnable on the UI thread, the only thread allowed to change the
                // view.
                imageView.post(new Runnable() {
                    @Override
                    public void run() {
                        imageView.setImageBitmap(bitmap[0]);
                    }
                });
            }
        };
        thread.start();
    }
}
