/*
 * Shows the details of one upcoming movie from the launching Intent's extras: a poster loaded with
 * Glide, the movie name as the toolbar title, country and language text, and one row per entry for
 * each credit list, which arrives as a JSON array string. Tapping the trailer row opens
 * YoutubeActivity with the video id and category. The "from" extra decides where Back and the
 * toolbar Up button lead: "1" reopens MainActivity with category "0", and any other value leaves
 * normally. Both exits show the interstitial requested in onCreate if it has loaded by then.
 */
package com.pritedex.moviereviewtrailer;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

import me.toptas.fancyshowcase.FancyShowCaseQueue;
import me.toptas.fancyshowcase.FancyShowCaseView;

import org.json.JSONArray;
import org.json.JSONObject;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public class UpcommingMoviewActivity extends AppCompatActivity {
    /**
     * Copied from the extras in onCreate; the credit fields here and below hold JSON array strings
     * whose elements are objects with a "value" key.
     */
    String name,directed_by,produced_by,category;
    TextView textViewCountry,textViewLanguage;
    ImageView imageview;
    ActionBar ab;
    /**
     * YouTube video id from the VIDEO_ID extra, forwarded to YoutubeActivity; stays null if
     * reading the extras fails before it.
     */
    String vid;
    /**
     * Each container receives one generated TextView per credit entry; llTrailer is the tap target
     * for the trailer and the focus of the first-run showcase.
     */
    LinearLayout llDirectedBy,llProducedBy,llStarring,llMusicBy,llProdCompany,llDistruubutedBy,llTrailer;
    /**
     * Navigation origin; only the exact string "1" routes Back and Up to MainActivity.
     */
    String from;
    String starring;
    String music_by;
    String production_company;
    String distributed_by;
    String country;
    String language;
    String like;

    /**
     * Requested once in onCreate and shown on leaving only if loaded by then.
     */
    InterstitialAd mInterstitialAd;

    @Override
    public void onBackPressed() {
        // When the "from" extra is "1", Back opens MainActivity with category "0" and finishes,
        // instead of the default back behaviour. An absent "from" extra takes the default.
        if ("1".equals(from)) {
            Intent i = new Intent(this, MainActivity.class);
            i.putExtra("category","0");
            startActivity(i);
            finish();
        } else {
            super.onBackPressed();
        }
        // Runs after the navigation step in both branches; if the ad's load has not completed,
        // nothing is shown.
        if(mInterstitialAd.isLoaded()){
            mInterstitialAd.show();}
    }

    /**
     * Wraps the base context with Calligraphy so its font handling applies to views inflated by
     * this activity.
     */
    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    String user_id, profilepic;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.activity_upcomming_movie);

        user_id = Pref.getValue(this, "user_id", "0");
        profilepic = Pref.getValue(this, "profilepic", "0");
        Toolbar toolbar_forgot = (Toolbar) findViewById(R.id.toolbar_forgot);
        setSupportActionBar(toolbar_forgot);
        ab = getSupportActionBar();
        ab.setHomeAsUpIndicator(R.mipmap.ic_action_navigation_arrow_back);
        ab.setDisplayHomeAsUpEnabled(true);
        // Colors the title the action bar starts with white, using a span over its whole length;
        // the movie name replaces this title further down.
        Spannable text = new SpannableString(ab.getTitle());
        text.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.white)), 0, text.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        ab.setTitle(text);

        //ad init
        mInterstitialAd = new InterstitialAd(UpcommingMoviewActivity.this);
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.ads_id));
        AdRequest adRequest = new AdRequest.Builder().build();
        // The load completes asynchronously; the isLoaded() checks on exit decide whether the ad
        // appears.
        mInterstitialAd.loadAd(adRequest);




        imageview = (ImageView) findViewById(R.id.imageview);
        llProducedBy = findViewById(R.id.llProducedBy);
        llDirectedBy = findViewById(R.id.llDirectedBy);
        llStarring = findViewById(R.id.llStarring);
        llProdCompany = findViewById(R.id.llProdCompany);
        llDistruubutedBy = findViewById(R.id.llDistruubutedBy);
        llMusicBy = findViewById(R.id.llMusicBy);
        llTrailer  = findViewById(R.id.llTrailer);
        textViewCountry = findViewById(R.id.textViewCountry);
        textViewLanguage = findViewById(R.id.textViewLanguage);



        // The flag is written before the showcase is shown, so it appears only once;
        // UserActivity's logout clears isReviewTrailerview, so it appears again after that.
        if(!Pref.getValueboolean(getApplicationContext(),"isReviewTrailerview",false)) {
            Pref.setValueboolean(getApplicationContext(),"isReviewTrailerview",true);
            FancyShowCaseView fancyShowCaseView1 = new FancyShowCaseView.Builder(UpcommingMoviewActivity.this)
                    .title("You can watch movie trailer here!")
                    .titleStyle(0,Gravity.TOP | Gravity.CENTER_HORIZONTAL)
                    .focusOn(llTrailer).build();
            new FancyShowCaseQueue().add(fancyShowCaseView1).show();
        }

        // One try block covers everything up to the poster load. getExtras() is null when the
        // Intent has no extras, and a credit string that is not a JSON array, or an element
        // without "value", throws. The first failure skips every later step. For example, if
        // starring is malformed, the directed-by and produced-by rows appear, but music, company,
        // distributor, country, language, title and poster stay unset.
        try {
            String photo = getIntent().getExtras().getString("photo");
            vid = getIntent().getExtras().getString("VIDEO_ID");
            name= getIntent().getExtras().getString("name");

                category = getIntent().getExtras().getString("category");

            from = getIntent().getExtras().getString("from");
            directed_by = getIntent().getExtras().getString("directed_by");
            produced_by= getIntent().getExtras().getString("produced_by");
            starring= getIntent().getExtras().getString("starring");
            music_by= getIntent().getExtras().getString("music_by");
            production_company= getIntent().getExtras().getString("production_company");
            distributed_by= getIntent().getExtras().getString("distributed_by");
            country= getIntent().getExtras().getString("country");
            language= getIntent().getExtras().getString("language");


            {
                // Each of the six blocks follows the same pattern for one credit list. It parses
                // the string, then adds one padded TextView per element in array order, showing
                // that element's "value" in the primary color. An empty array adds no rows.
                JSONArray directed_byArray = new JSONArray(directed_by);
                for(int i=0;i<directed_byArray.length();i++){
                    JSONObject object = directed_byArray.getJSONObject(i);
                    TextView textView = new TextView(UpcommingMoviewActivity.this);
                    textView.setPadding(10,10,10,10);
                    textView.setTextColor(getResources().getColor(R.color.colorPrimary));
                    textView.setText(object.getString("value"));
                    // The font path comes from the typeface_regular string resource and is loaded
                    // again for every row.
                    Typeface custom_font = Typeface.createFromAsset(getAssets(), getResources().getString(R.string.typeface_regular));
                    textView.setTypeface(custom_font);
                    llDirectedBy.addView(textView);
                }
            }
            {
                JSONArray produced_byArray = new JSONArray(produced_by);
                for(int i=0;i<produced_byArray.length();i++){
                    JSONObject object = produced_byArray.getJSONObject(i);
                    TextView textView = new TextView(UpcommingMoviewActivity.this);
                    textView.setPadding(10,10,10,10);
                    textView.setTextColor(getResources().getColor(R.color.colorPrimary));
                    textView.setText(object.getString("value"));
                    Typeface custom_font = Typeface.createFromAsset(getAssets(), getResources().getString(R.string.typeface_regular));
                    textView.setTypeface(custom_font);
                    llProducedBy.addView(textView);
                }
            }
            {
                JSONArray starringArray = new JSONArray(starring);
                for(int i=0;i<starringArray.length();i++){
                    JSONObject object = starringArray.getJSONObject(i);
                    TextView textView = new TextView(UpcommingMoviewActivity.this);
                    textView.setPadding(10,10,10,10);
                    textView.setTextColor(getResources().getColor(R.color.colorPrimary));
                    textView.setText(object.getString("value"));
                    Typeface custom_font = Typeface.createFromAsset(getAssets(), getResources().getString(R.string.typeface_regular));
                    textView.setTypeface(custom_font);
                    llStarring.addView(textView);
                }
            }
            {
                JSONArray music_byArray = new JSONArray(music_by);
                for(int i=0;i<music_byArray.length();i++){
                    JSONObject object = music_byArray.getJSONObject(i);
                    TextView textView = new TextView(UpcommingMoviewActivity.this);
                    textView.setPadding(10,10,10,10);
                    textView.setTextColor(getResources().getColor(R.color.colorPrimary));
                    textView.setText(object.getString("value"));
                    Typeface custom_font = Typeface.createFromAsset(getAssets(), getResources().getString(R.string.typeface_regular));
                    textView.setTypeface(custom_font);
                    llMusicBy.addView(textView);
                }
            }
            {
                JSONArray production_companyArray = new JSONArray(production_company);
                for(int i=0;i<production_companyArray.length();i++){
                    JSONObject object = production_companyArray.getJSONObject(i);
                    TextView textView = new TextView(UpcommingMoviewActivity.this);
                    textView.setPadding(10,10,10,10);
                    textView.setTextColor(getResources().getColor(R.color.colorPrimary));
                    textView.setText(object.getString("value"));
                    Typeface custom_font = Typeface.createFromAsset(getAssets(), getResources().getString(R.string.typeface_regular));
                    textView.setTypeface(custom_font);
                    llProdCompany.addView(textView);
                }
            }
            {
                JSONArray distributed_byArray = new JSONArray(distributed_by);
                for(int i=0;i<distributed_byArray.length();i++){
                    JSONObject object = distributed_byArray.getJSONObject(i);
                    TextView textView = new TextView(UpcommingMoviewActivity.this);
                    textView.setPadding(10,10,10,10);
                    textView.setTextColor(getResources().getColor(R.color.colorPrimary));
                    textView.setText(object.getString("value"));
                    Typeface custom_font = Typeface.createFromAsset(getAssets(), getResources().getString(R.string.typeface_regular));
                    textView.setTypeface(custom_font);
                    llDistruubutedBy.addView(textView);
                }
            }
          textViewCountry.setText(country);
            textViewLanguage.setText(language);

            // Replaces the initial title with the movie name; this line is reached only when every
            // credit list has parsed.
            ab.setTitle(name);
            // Glide loads the photo extra asynchronously into the poster view.
            Glide.with(UpcommingMoviewActivity.this).load(photo).into(imageview);
        }catch (Exception e){
            e.printStackTrace();
        }


        // The listener is attached outside the try block, so the trailer row stays tappable even
        // if the extras failed; vid and category then keep whatever was read before the failure,
        // possibly null.
        llTrailer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                Intent intent = new Intent(UpcommingMoviewActivity.this, YoutubeActivity.class)
                        .putExtra("VIDEO_ID", vid)
                        .putExtra("category",category)
                        .putExtra("from","0")
                        ;
                startActivity(intent);
            }
        });


    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handles only the toolbar Up button and mirrors onBackPressed. With from "1" it also
        // starts MainActivity with category "0". Both branches end with
        // supportFinishAfterTransition so any exit transition can run, and true marks the event
        // consumed.
        if (item != null && item.getItemId() == android.R.id.home) {
            if ("1".equals(from)) {
                Intent i = new Intent(UpcommingMoviewActivity.this, MainActivity.class);
                i.putExtra("category","0");
                startActivity(i);
                supportFinishAfterTransition();
            } else {
                supportFinishAfterTransition();
            }
            if(mInterstitialAd.isLoaded()){
                mInterstitialAd.show();}
            return true;
        } else {
            return super.onOptionsItemSelected(item);
        }
    }
}
