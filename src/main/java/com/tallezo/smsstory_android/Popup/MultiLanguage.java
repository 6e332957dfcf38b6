/*
 * Full-screen dialog that lists eight languages through CountryListViewAdapter and saves the one
 * the user picks. onCreate builds the fixed model list, and onCreateView inflates the layout,
 * wires the back button and row clicks, and opens the "Tutorials" preferences. A row click
 * highlights that row, stores its countryJson under "choosen_language", sets "MultiLanguage" to 10
 * and closes the dialog. Both the back button and a row click call
 * showInterstitialAfterFirsLanguageChose(true) only while "MultiLanguage" is still 0. GetCommand
 * must be called before either click, because languageCommand is used without a null check.
 */
package com.tallezo.smsstory_android.Popup;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.tallezo.smsstory_android.Adapters.CountryListViewAdapter;
import com.tallezo.smsstory_android.Interfaces.LanguageCommand;
import com.tallezo.smsstory_android.Models.CountryModel;
import com.tallezo.smsstory_android.R;
import com.squareup.picasso.Target;

import java.util.ArrayList;

public class MultiLanguage extends DialogFragment {

    ImageView imageButtonBack;
    RelativeLayout multiLanguageBgr;
    ListView listView;
    private LanguageCommand languageCommand;
    private CountryListViewAdapter countryAdapter;
    /**
     * Replaced by a new list in populateCountries, which onCreate calls before onCreateView hands
     * this list to the adapter.
     */
    private ArrayList<CountryModel> countryModels = new ArrayList<>();
    private SharedPreferences shref;
    private SharedPreferences.Editor editor;
    private Target target;

    private void InitViews(View v) {
        imageButtonBack = v.findViewById(R.id.imageButtonBack);
        multiLanguageBgr = v.findViewById(R.id.multiLanguageBgr);
        listView = v.findViewById(R.id.listView);

        // The handler reads shref and editor, which are assigned only after InitViews returns;
        // that works because it runs on a click, after onCreateView has finished.
        imageButtonBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // 0 means no choice has been made yet; writing 10 below makes the interstitial
                // fire at most once for as long as the stored preference stays.
                if(shref.getInt("MultiLanguage", 0) == 0) {
                    languageCommand.showInterstitialAfterFirsLanguageChose(true); //shows when somebody goes from the back button
                }

                editor.putInt("MultiLanguage", 10);
                editor.apply();
                editor.commit();
                if(getDialog() != null) getDialog().dismiss();
            }
        });


    }

    private void populateCountries() {
        // List order sets the row positions; the click index i reads countryJson from this same
        // list, and the adapter matches the stored value against it to find the highlighted row.
        countryModels = new ArrayList<>();
        CountryModel model = new CountryModel("English", R.drawable.eng, "");
        countryModels.add(model);
        model = new CountryModel("Portugal", R.drawable.port, "_pt");
        countryModels.add(model);
        model = new CountryModel("Spanish", R.drawable.span, "_es");
        countryModels.add(model);
        model = new CountryModel("French", R.drawable.fra, "_fr");
        countryModels.add(model);
        model = new CountryModel("German", R.drawable.ger, "_de");
        countryModels.add(model);
        model = new CountryModel("Italian", R.drawable.ita, "_it");
        countryModels.add(model);
        model = new CountryModel("Chinese", R.drawable.chi, "_zh");
        countryModels.add(model);

        model = new CountryModel("Russian", R.drawable.rus, "_ru");
        countryModels.add(model);


    }


    private void setBackground() {
    }

    /**
     * Stores the callback the click handlers use; it must be set before the dialog can be clicked.
     */
    public void GetCommand(LanguageCommand languageCommand) {
        this.languageCommand = languageCommand;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Runs after the dialog exists, so the window animation style applies when it is shown and
        // dismissed.
        if (getDialog().getWindow() != null)
            getDialog().getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Fullscreen black theme with no title bar; the models are built here so they exist before
        // onCreateView creates the adapter.
        setStyle(DialogFragment.STYLE_NORMAL, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        populateCountries();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.multi_language, container, false);
        InitViews(v);
        // The adapter gets the same ArrayList instance, so adapter positions match indexes into
        // countryModels.
        countryAdapter = new CountryListViewAdapter(getContext(), countryModels);
        listView.setAdapter(countryAdapter);
        shref = getContext().getSharedPreferences("Tutorials", Context.MODE_PRIVATE);
        editor = shref.edit();

//Sets the language clicks
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // Moves the highlight and repaints the list so the chosen row turns yellow before
                // the dialog closes.
                countryAdapter.SetActivePosition(i);
                countryAdapter.notifyDataSetChanged();

                // Same first-choice check as the back button; whichever closes the dialog first
                // triggers the interstitial.
                if (shref.getInt("MultiLanguage", 0) == 0) {
                    languageCommand.showInterstitialAfterFirsLanguageChose(true);//shows interstitial on first language choose
                }

                editor.putInt("MultiLanguage", 10);
                // This is the value CountryListViewAdapter reads on its next construction to
                // decide which row to highlight.
                editor.putString("choosen_language", countryModels.get(i).countryJson);
                editor.apply();
                editor.commit();
                if (getDialog() != null) {
                    getDialog().dismiss();
                }
                dismiss();

            }
        });




        setBackground();
        return v;
    }

    @Override
    public void onStart() {
        super.onStart();
    }
}
