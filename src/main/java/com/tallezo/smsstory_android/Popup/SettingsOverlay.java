/*
 * Shows a full-screen settings dialog with the client id built from the stored key, the app
 * version, and text links that open external pages. onCreateView inflates the layout, and
 * InitViews looks up the views, attaches click listeners, and loads a background image scaled to
 * the screen. onCreateView then reads "clientKey" from the "MyPrefs" preferences to fill the id
 * label. Each link goes through goToUrl, which hands the address to whatever app handles viewing
 * it.
 */
package com.tallezo.smsstory_android.Popup;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tallezo.smsstory_android.GlobalConstants;
import com.tallezo.smsstory_android.R;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import java.util.Objects;

public class SettingsOverlay extends DialogFragment {
        private Context _callingContext;
        TextView textViewSubscription;
        TextView textViewCopyright;
        TextView textViewPrivacyPolicy;
        TextView textViewTermsOfService;
        TextView textViewTokenId;
        TextView textViewVersion;
        TextView textViewTopHolderTitle;
        private SharedPreferences.Editor editor;
        private SharedPreferences shref;
        private String key;
        private String versionName;
        ImageView imageButtonBack;
        RelativeLayout settingsBgr;
        /**
         * Kept in a field because Picasso holds targets only weakly; a local target could be
         * collected before the bitmap arrives.
         */
        private Target target;

        /**
         * Passing null stores null.
         */
        public void SetCallingActivity( Activity callingActivity) {
             _callingContext = callingActivity;
        }


        @Nullable
        @Override
        public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
            final View v = inflater.inflate(R.layout.settings_overlay, container, false);

            InitViews(v);

            // Instantiate SharedPreferences
            shref = Objects.requireNonNull(getActivity()).getSharedPreferences("MyPrefs", Context.MODE_PRIVATE);
            editor = shref.edit();

            //Check stored key
            if(shref.contains("clientKey")) {
                key = shref.getString("clientKey","");
            }else{
                key = "No key, register";
            }

            textViewTokenId.setText("id:" + GlobalConstants.nameOfApp + "-"  + key);

            return v;
        }

        private void InitViews(View v) {
            textViewSubscription = v.findViewById(R.id.textViewSubscription);
            textViewCopyright = v.findViewById(R.id.textViewCopyright);
            textViewPrivacyPolicy = v.findViewById(R.id.textViewPrivacyPolicy);
            textViewTermsOfService = v.findViewById(R.id.textViewTermsOfService);
            textViewTokenId = v.findViewById(R.id.textViewTokenId);
            textViewVersion = v.findViewById(R.id.textViewVersion);
            textViewTopHolderTitle = v.findViewById(R.id.textViewTopHolderTitle);
            imageButtonBack = v.findViewById(R.id.imageButtonBack);
            settingsBgr = v.findViewById(R.id.settingsBgr);

            if(GlobalConstants.nameOfApp.equals("abiblequotes")) {
                textViewCopyright.setVisibility(View.INVISIBLE);
                textViewTokenId.setTextColor(Color.parseColor("#ffffff"));
                textViewPrivacyPolicy.setTextColor(Color.parseColor("#ffffff"));
                textViewTermsOfService.setTextColor(Color.parseColor("#ffffff"));
                textViewVersion.setTextColor(Color.parseColor("#ffffff"));
            }

            imageButtonBack.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The back button only dismisses the dialog; nothing else is saved or reset.
                    getDialog().dismiss();
                }
            });

            textViewSubscription.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    goToUrl(GlobalConstants.urlForSubscription);
                }
            });

            textViewCopyright.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    goToUrl(GlobalConstants.urlForCopyright);
                }
            });

            textViewPrivacyPolicy.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    goToUrl(GlobalConstants.urlForPrivacyPolicy);
                }
            });

            textViewTermsOfService.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    goToUrl(GlobalConstants.urlForTermsOfService);
                }
            });


            // Screen size in pixels, used as the bounds for the background image.
            Display display = getActivity().getWindowManager().getDefaultDisplay();
            Point size = new Point();
            display.getSize(size);
            int width = size.x;
            int height = size.y;
            target = new Target() {
                @Override
                public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
                    // The view's own resources, as getContext() is null once the fragment is
                    // detached, and a bitmap can arrive after the dialog closes.
                    settingsBgr.setBackground(new BitmapDrawable(settingsBgr.getResources(), bitmap));
                }

                @Override
                public void onBitmapFailed(Drawable errorDrawable) {

                }

                @Override
                public void onPrepareLoad(Drawable placeHolderDrawable) {
                }
            };
            // resize followed by centerInside scales the image to fit inside the screen while
            // keeping its aspect ratio; for example, on a 1080x1920 screen the whole image fits
            // within those bounds without cropping. The placeholder only reaches onPrepareLoad,
            // which leaves the background unchanged.
            Picasso.with(getContext()).load(R.drawable.smsstorybgr).resize(width, height).centerInside().placeholder(R.drawable.smsstorybgr).into(target);

            // Reads versionName from this app's own package info; if the lookup fails, versionName
            // stays null and the label reads "vnull".
            try {
                versionName = getContext().getPackageManager()
                        .getPackageInfo(getContext().getPackageName(), 0).versionName;
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }

            textViewVersion.setText("v" +  versionName);
        }

        /**
         * Uses ACTION_VIEW so the system chooses the handling app; if no app can handle the
         * address, startActivity throws ActivityNotFoundException.
         */
        private void goToUrl (String url) {
            Uri uriUrl = Uri.parse(url);
            Intent launchBrowser = new Intent(Intent.ACTION_VIEW, uriUrl);
            startActivity(launchBrowser);
        }
        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // Same full-screen, title-less black theme as the loading dialog.
            setStyle(DialogFragment.STYLE_NORMAL, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        }

        @Override
        public void onStart() {
            super.onStart();
        }


    }
