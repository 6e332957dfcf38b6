/*
 * Loads remote images into ImageViews, and a bundled drawable into a layout background, mostly
 * through one static Picasso whose OkHttp client forces TLS 1.2 on older Android. Each URL-taking
 * method first applies the same rewrite: on API 19 or lower, a URL whose last four characters are
 * not a known image extension has its https scheme turned into http. Loads are then fitted or
 * resized, center-cropped, and in one case rounded over a colored placeholder, with request
 * exceptions caught and logged. getNewHttpClient and enableTls12OnPreLollipop build the client
 * that the first Context constructor hands to picasso.
 */
package com.tallezo.smsstory_android.Picass_rounded_image;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.util.Log;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.jakewharton.picasso.OkHttp3Downloader;
import com.tallezo.smsstory_android.R;
import com.tallezo.smsstory_android.TLS_V12_Socket_Factory.Tls12SocketFactory;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import jp.wasabeef.picasso.transformations.RoundedCornersTransformation;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.regex.Pattern;

import javax.net.ssl.SSLContext;

import okhttp3.ConnectionSpec;
import okhttp3.OkHttpClient;
import okhttp3.TlsVersion;

/**
 * Loads remote images into views through Picasso. The Context constructor sets context and the
 * placeholder, and the first one builds the shared picasso with the downloader. The Activity
 * constructor sets only activity, so each method works only with the constructor that fills the
 * field it reads.
 */
public class GetImageFromServer {

    /**
     * Set only by the Context constructor; RLBackground reads it.
     */
    Context context;
    /**
     * Assigned only on the instance whose constructor found picasso null, so it stays null on
     * later instances.
     */
    OkHttp3Downloader okHttp3Downloader;
    /**
     * Static, so every instance loads through it and shares its memory cache; it stays null until
     * a Context instance is constructed.
     */
    static Picasso picasso;
    /**
     * Per-instance placeholder with rounded corners; imageInGame recolors it, and it is null under
     * the Activity constructor.
     */
    private GradientDrawable gradientDrawable;
    /**
     * Set only by the Activity constructor; read only by placeImageInImageViewRecycleAdapter.
     */
    Activity activity;

    public GetImageFromServer(Context contextAdapter){
        this.context = contextAdapter;
        // Built once: every instance loads through this one Picasso and its TLS 1.2 client, so
        // the images share one memory cache, as they did through Picasso.with.
        if (picasso == null) {
            // The downloader wraps the client from getNewHttpClient, so picasso fetches use its 5
            // second timeouts and TLS settings.
            okHttp3Downloader = new OkHttp3Downloader(getNewHttpClient());
            picasso = new Picasso.Builder(context).downloader(okHttp3Downloader).build();
        }
        gradientDrawable = new GradientDrawable();
        float cornerRadius = 30f;
        // The eight values are an x and y radius for each of the four corners, so every corner
        // gets a 30 pixel radius, matching the rounded image in imageInGame.
        gradientDrawable.setCornerRadii(new float[]{cornerRadius, cornerRadius, cornerRadius, cornerRadius,
                cornerRadius, cornerRadius, cornerRadius, cornerRadius});
    }

    /**
     * Leaves context and gradientDrawable null and does not build picasso, so methods that use
     * picasso work only if a Context instance was created earlier.
     */
    public GetImageFromServer(Activity activity){

        this.activity = activity;
    }

    /**
     * URLOfImage must be non-null and at least four characters long: the split and substring run
     * before the try, so their exceptions reach the caller.
     */
    public void placeImageInImageViewPagerAdapter(final ImageView imageView, final String URLOfImage){


        String[] splitSSLFromURL = URLOfImage.split(Pattern.quote("https"));
        // The third check is "jpeg" without a dot because ".jpeg" is five characters long and its
        // last four are "jpeg".
        String getLastFourStrings = URLOfImage.substring(URLOfImage.length() -4);

        // On API 19 and below, URLs without an image extension are loaded over plain http
        String urlChanger;
        if((Build.VERSION.SDK_INT <= Build.VERSION_CODES.KITKAT && !getLastFourStrings.equals(".jpg") && !getLastFourStrings.equals(".png") && !getLastFourStrings.equals("jpeg")) && splitSSLFromURL.length >1 ){
            urlChanger = "http" + splitSSLFromURL[1];
        }else{
            urlChanger = URLOfImage;
        }


        try {
            // fit waits for the ImageView to be measured and scales to its bounds; only exceptions
            // thrown while building the request, such as a null picasso, land in this catch, while
            // network failures are reported later by Picasso.
            picasso.load(urlChanger).fit().centerCrop().into(imageView);
        }catch (Exception e){
            e.printStackTrace();
        }

    }

    public void RLBackground(final RelativeLayout relativeLayout){

        // Goes through Picasso's default singleton rather than picasso, and needs the Context
        // constructor; the failure and prepare callbacks do nothing, so on failure the layout
        // keeps its current background.
        Picasso.with(context).load(R.drawable.smsstorybgr).into(new Target() {
            @Override
            public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
                // Wrapping the bitmap with the context's Resources lets the drawable use the
                // screen density.
                BitmapDrawable background = new BitmapDrawable(context.getResources(), bitmap);
                relativeLayout.setBackground(background);
            }

            @Override
            public void onBitmapFailed(Drawable errorDrawable) {

            }

            @Override
            public void onPrepareLoad(Drawable placeHolderDrawable) {

            }
        });
    }

    /**
     * Uses context, so it needs the Context constructor. Width and height are target pixels for
     * resize before center-crop.
     */
    public void BiggImage(final ImageView imageView, final String URLOfImage,int width, int height){

        // Same URL rewrite as placeImageInImageViewPagerAdapter; the method itself reads only the
        // static picasso, not context.
        String[] splitSSLFromURL = URLOfImage.split(Pattern.quote("https"));
        String getLastFourStrings = URLOfImage.substring(URLOfImage.length() -4);

        String urlChanger;
        if((Build.VERSION.SDK_INT <= Build.VERSION_CODES.KITKAT && !getLastFourStrings.equals(".jpg") && !getLastFourStrings.equals(".png") && !getLastFourStrings.equals("jpeg")) && splitSSLFromURL.length >1 ){
            urlChanger = "http" + splitSSLFromURL[1];
        }else{
            urlChanger = URLOfImage;
        }

        try {
            // resize scales to exactly width by height pixels before the crop, so the result does
            // not depend on the ImageView's measured size, unlike fit.
            picasso.load(urlChanger).resize(width,height).centerCrop().into(imageView);
        }catch (Exception e){
            e.printStackTrace();
        }

    }

    /**
     * Loads through Picasso's default singleton built from activity, not through picasso, so this
     * path does not get the TLS 1.2 client; it needs the Activity constructor.
     */
    public void placeImageInImageViewRecycleAdapter(final ImageView imageView, final String URLOfImage){

        String[] splitSSLFromURL = URLOfImage.split(Pattern.quote("https"));
        String getLastFourStrings = URLOfImage.substring(URLOfImage.length() -4);

        String urlChanger;
        if((Build.VERSION.SDK_INT <= Build.VERSION_CODES.KITKAT && !getLastFourStrings.equals(".jpg") && !getLastFourStrings.equals(".png") && !getLastFourStrings.equals("jpeg")) && splitSSLFromURL.length >1 ){
            urlChanger = "http" + splitSSLFromURL[1];
        }else{
            urlChanger = URLOfImage;
        }

        try {
            Picasso.with(activity).load(urlChanger).fit().centerCrop().into(imageView);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Same steps as placeImageInImageViewPagerAdapter, except that a caught exception is logged
     * with Log.d instead of having its stack trace printed.
     */
    public void placeImageInImageViewStory(final ImageView imageView, final String URLOfImage){

        String[] splitSSLFromURL = URLOfImage.split(Pattern.quote("https"));
        String getLastFourStrings = URLOfImage.substring(URLOfImage.length() -4);

        String urlChanger;
        if((Build.VERSION.SDK_INT <= Build.VERSION_CODES.KITKAT && !getLastFourStrings.equals(".jpg") && !getLastFourStrings.equals(".png") && !getLastFourStrings.equals("jpeg")) && splitSSLFromURL.length >1 ){
            urlChanger = "http" + splitSSLFromURL[1];
        }else{
            urlChanger = URLOfImage;
        }

        try {
            picasso.load(urlChanger).fit().centerCrop().into(imageView);
        }catch (Exception e){
            Log.d("error",e.toString());
        }


    }



    public void imageInGame(final ImageView imageInGame, final String urlImage, String color){

        String[] splitSSLFromURL = urlImage.split(Pattern.quote("https"));
        String getLastFourStrings = urlImage.substring(urlImage.length() -4);


        // Color.parseColor accepts forms such as "#FF0000" and throws IllegalArgumentException on
        // others, before the try; the color stays on this instance's placeholder, so later calls
        // with a null or empty color reuse the last one set.
        if(color != null && color.length() >0)
            gradientDrawable.setColor(Color.parseColor(color));

        String urlChanger;
        if((Build.VERSION.SDK_INT <= Build.VERSION_CODES.KITKAT && !getLastFourStrings.equals(".jpg") && !getLastFourStrings.equals(".png") && !getLastFourStrings.equals("jpeg")) && splitSSLFromURL.length >1 ){
            urlChanger = "http" + splitSSLFromURL[1];
        }else{
            urlChanger = urlImage;
        }

        try {
            // The placeholder shows while loading. The transformation uses a 30 pixel radius,
            // matching the placeholder's corners, and a 5 pixel margin on all corners. Picasso
            // applies fit and centerCrop before custom transformations whatever the builder order,
            // so the corners are rounded on the cropped bitmap.
            picasso.load(urlChanger).placeholder(gradientDrawable).fit().transform(new RoundedCornersTransformation(30,5,RoundedCornersTransformation.CornerType.ALL)).centerCrop().into(imageInGame);
        }catch (Exception e){
            Log.d("error",e.toString());
        }



    }


    public static OkHttpClient.Builder enableTls12OnPreLollipop(OkHttpClient.Builder client) {
        // Applies on API 16 through 21 only, since LOLLIPOP_MR1 is API 22.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN && Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP_MR1) {
            try {
                SSLContext sc = SSLContext.getInstance("TLSv1.2");
                // Null arguments select the default key managers, trust managers and random
                // source.
                sc.init(null, null, null);
                client.sslSocketFactory(new Tls12SocketFactory(sc.getSocketFactory()));

                // OkHttp tries these specs in list order: modern ciphers limited to TLS 1.2, then
                // the compatible set, then CLEARTEXT. CLEARTEXT is needed because replacing the
                // list would otherwise reject the plain http URLs produced by the rewrite.
                ConnectionSpec cs = new ConnectionSpec.Builder(ConnectionSpec.MODERN_TLS)
                        .tlsVersions(TlsVersion.TLS_1_2)
                        .build();

                List<ConnectionSpec> specs = new ArrayList<>();
                specs.add(cs);
                specs.add(ConnectionSpec.COMPATIBLE_TLS);
                specs.add(ConnectionSpec.CLEARTEXT);

                client.connectionSpecs(specs);
            } catch (Exception exc) {
                // Any failure is logged and the builder is returned with whatever was applied
                // before the exception.
                Log.e("OkHttpTLSCompat", "Error while setting TLS 1.2", exc);
            }
        }

        return client;
    }

    public OkHttpClient getNewHttpClient(){
        // cache(null) disables OkHttp's disk cache, so only Picasso's memory cache holds images.
        // followSslRedirects allows redirects between https and http, and each phase of a request
        // times out after 5 seconds.
        OkHttpClient.Builder client = new OkHttpClient.Builder()
                .followRedirects(true)
                .followSslRedirects(true)
                .retryOnConnectionFailure(true)
                .cache(null)
                .connectTimeout(5, TimeUnit.SECONDS)
                .writeTimeout(5, TimeUnit.SECONDS)
                .readTimeout(5, TimeUnit.SECONDS);

        client = enableTls12OnPreLollipop(client);

        return client.build();

    }
}
