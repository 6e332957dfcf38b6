/*
 * Backs a ListView of languages: each row shows a name and an image, and the row at activePosition
 * gets yellow text while the rest get white. The constructor reads "choosen_language" from the
 * "Tutorials" preferences and highlights the first model whose countryJson equals it.
 * SetActivePosition lets the caller move the highlight, but the list repaints only after
 * notifyDataSetChanged, which MultiLanguage calls right after it.
 */
package com.tallezo.smsstory_android.Adapters;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tallezo.smsstory_android.Models.CountryModel;
import com.tallezo.smsstory_android.R;

import java.util.ArrayList;
import java.util.Objects;

public class CountryListViewAdapter extends BaseAdapter {

    private Context context;
    private ArrayList<CountryModel> countryModels = null;
    private SharedPreferences shref;
    /**
     * -1 means no row is highlighted; getView only checks this index for equality, so any value
     * outside the list leaves every row white.
     */
    private int activePosition = -1;
    private String choosenLanguage = "";

    public CountryListViewAdapter(Context context, ArrayList<CountryModel> countryModels) {
        this.context = context;
        this.countryModels = countryModels;
        shref = Objects.requireNonNull(context).getSharedPreferences("Tutorials", Context.MODE_PRIVATE);

//Sets the highlighted language position depending on which was chosen by the player
        if (shref.contains("choosen_language") && !shref.getString("choosen_language", "").equals("")) {
            choosenLanguage = shref.getString("choosen_language", "");
        } else {
            choosenLanguage = "";
        }

        // The scan stops at the first match, so with duplicate countryJson values only the
        // earliest row is highlighted; with no match activePosition stays -1.
        for (int i = 0; i < countryModels.size(); i++) {
            if (countryModels.get(i).countryJson.equals(choosenLanguage)) {
                activePosition = i;
                break;
            }
        }

    }

    /**
     * Only stores the index, with no bounds check; visible rows keep their old colours until the
     * adapter is told its data changed.
     */
    public void SetActivePosition(int pos) {
        activePosition = pos;
    }

    @Override
    public int getCount() {
        return countryModels.size();
    }

    @Override
    public Object getItem(int position) {
        return countryModels.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is just the position, so ids follow list order rather than the model itself.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup viewGroup) {
        ViewHolder viewHolder;
        // A recycled row already carries its ViewHolder in its tag, so findViewById runs once per
        // inflated row, not on every scroll.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.language_view, viewGroup, false);
            viewHolder = new ViewHolder(convertView);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        viewHolder.countryName.setText(countryModels.get(position).countryName);
        viewHolder.countryImage.setBackgroundResource(countryModels.get(position).countryImage);
        // Both branches set a colour because recycled rows keep the previous colour; without the
        // else, a reused highlighted row would stay yellow.
        if(position == activePosition) {
            viewHolder.countryName.setTextColor(Color.YELLOW);
        } else {
            viewHolder.countryName.setTextColor(Color.WHITE);
        }
        return convertView;
    }

    /**
     * Caches the row's child views, looked up once from the inflated language_view layout.
     */
    private class ViewHolder {
        TextView countryName;
        ImageView countryImage;
        LinearLayout holder;

        public ViewHolder(View itemView) {
            countryName = itemView.findViewById(R.id.countryName);
            countryImage = itemView.findViewById(R.id.countryImage);
            holder = itemView.findViewById(R.id.holder);
            countryName.setTextColor(Color.WHITE);

        }
    }

}
