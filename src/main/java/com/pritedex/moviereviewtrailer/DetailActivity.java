/*
 * Shows the detail screen for one video and lets the signed-in user review it. onCreate reads the
 * "photo", "vid", "name" and "from" extras, wires the like, dislike, submit and tab handlers, and
 * then calls getData. getData posts to the server's "detail" endpoint and fills the average
 * rating, like and dislike counts, credit lists, country, language and the review list. The rating
 * panel is shown only while none of the returned reviews carries the stored user_id. Submitting
 * calls sendRating, which posts to "addreview" and, on code "200", hides the panel and calls
 * getData again, so the screen reloads from the server.
 */
package com.pritedex.moviereviewtrailer;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.koushikdutta.urlimageviewhelper.UrlImageViewHelper;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.Locale;

import me.toptas.fancyshowcase.FancyShowCaseQueue;
import me.toptas.fancyshowcase.FancyShowCaseView;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public class DetailActivity extends AppCompatActivity {

    ActionBar actionBar;
    /**
     * imageview holds the video picture, ivLike and ivDisLike are the two toggle icons of the
     * review form, and imageViewUser shows the stored profile picture.
     */
    ImageView imageview,ivLike,ivDisLike,imageViewUser;
    TextView tvAvarage,tvTotalRateCount,tvSubmit,textViewLikeCount,textViewDisLikeCount,textViewCountry,textViewLanguage;
    EditText edtComments;
    /**
     * llRate is the review form, llInfo and llRating are the two tab panels, and llInfoText and
     * llRateText are the tab headers that switch between them.
     */
    LinearLayout llProducedBy,llDirectedBy,llStarring,llProdCompany,llDistruubutedBy,llMusicBy,llInfo,llRate,llRating,llInfoText,llRateText;
    /**
     * ratingBarMain is the user's own input, and ratingBar only displays the server average.
     */
    RatingBar ratingBarMain,ratingBar;
    InterstitialAd mInterstitialAd;
    private RecyclerView recyclerview;
    private RecyclerViewAdapter mAdapter;
    /**
     * Refilled from the "likers" array on each successful load.
     */
    ArrayList<LikesPOJO> likesPOJOs=new ArrayList<>();
    ArrayList<CommentPOJO> commentPOJOs=new ArrayList<>();
    /**
     * These mirror which icon is highlighted. Each click clears the other flag first, so at most
     * one of them is true at any time.
     */
    boolean like_flag=false,dislike_flag=false;
    ArrayList<String> arrayDirectedBy = new ArrayList<>();
    ArrayList<String> arrayProducedBy = new ArrayList<>();
    private LinearLayoutManager mLayoutManager;
    /**
     * like is null until the first icon click. It is then "1" for liked, "0" for disliked and "2"
     * when the active icon is clicked again to clear it, and submit refuses null and "2". A from
     * of "1" changes where back navigation goes.
     */
    String vid,name,from,user_id,profilepic,like;
    /**
     * viewInfo and viewRating are the indicators under the two tab headers; only the selected
     * tab's indicator is visible.
     */
    View viewAvgRate,viewInfo,viewRating;

    @Override
    public void onBackPressed() {
        // When opened with from = "1", going back opens MainActivity with category "0" and closes
        // this screen, instead of returning to the previous one. An absent "from" takes the default.
        if("1".equals(from))
        {
            Intent i=new Intent(DetailActivity.this,MainActivity.class);
            i.putExtra("category","0");
            startActivity(i);
            finish();
        }
        else
            super.onBackPressed();
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wrapping the base context here, before any layout is inflated, lets Calligraphy apply
        // its font settings to this activity's views.
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps the display awake for as long as this window is showing.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.activity_detail);

        // Falls back to "0" when no user_id has been stored. The value is sent with both requests
        // and compared with each review's user_id in getData.
        user_id=Pref.getValue(DetailActivity.this,"user_id","0");
        profilepic=Pref.getValue(DetailActivity.this,"profilepic","0");

        Toolbar toolbar_forgot = (Toolbar)findViewById(R.id.toolbar_forgot);
        setSupportActionBar(toolbar_forgot);
        actionBar = getSupportActionBar();
        actionBar.setHomeAsUpIndicator(R.mipmap.ic_action_navigation_arrow_back);
        actionBar.setDisplayHomeAsUpEnabled(true);

        // Wraps the current toolbar title in a white foreground span covering its whole length.
        Spannable text = new SpannableString(actionBar.getTitle());
        text.setSpan(new ForegroundColorSpan( getResources().getColor(R.color.white)), 0, text.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        actionBar.setTitle(text);

        /** Create an Interstitial Ad and set it to the ad unit id*/
        mInterstitialAd = new InterstitialAd(this);
        // The ad unit id comes from resources, and loadAd starts fetching the interstitial in the
        // background.
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.ads_id));
        AdRequest adRequest = new AdRequest.Builder().build();
        mInterstitialAd.loadAd(adRequest);

        imageview=(ImageView)findViewById(R.id.imageview);
        ratingBarMain=(RatingBar) findViewById(R.id.ratingBarMain);
        ratingBar=(RatingBar) findViewById(R.id.ratingBar);
        tvSubmit=(TextView) findViewById(R.id.tvSubmit);
        tvTotalRateCount=(TextView) findViewById(R.id.tvTotalRateCount);
        tvAvarage=(TextView) findViewById(R.id.tvAvarage);
        textViewLikeCount=(TextView) findViewById(R.id.textViewLikeCount);
        textViewDisLikeCount=(TextView) findViewById(R.id.textViewDisLikeCount);
        ivLike=(ImageView) findViewById(R.id.ivLike);
        ivDisLike=(ImageView) findViewById(R.id.ivDisLike);
        imageViewUser=(ImageView) findViewById(R.id.imageViewUser);
        llRate=(LinearLayout) findViewById(R.id.llRate);
        llRating=(LinearLayout) findViewById(R.id.llRating);
        llInfo=(LinearLayout) findViewById(R.id.llInfo);
        llInfoText=(LinearLayout) findViewById(R.id.llInfoText);
        llRateText=(LinearLayout) findViewById(R.id.llRateText);
        edtComments=(EditText) findViewById(R.id.edtComments);
        viewAvgRate=findViewById(R.id.viewAvgRate);
        viewInfo=findViewById(R.id.viewInfo);
        viewRating=findViewById(R.id.viewRating);
        llProducedBy=(LinearLayout) findViewById(R.id.llProducedBy);
        llDirectedBy=(LinearLayout) findViewById(R.id.llDirectedBy);
        llStarring=(LinearLayout) findViewById(R.id.llStarring);
        llProdCompany=(LinearLayout) findViewById(R.id.llProdCompany);
        llDistruubutedBy=(LinearLayout) findViewById(R.id.llDistruubutedBy);
        llMusicBy=(LinearLayout) findViewById(R.id.llMusicBy);
        textViewCountry=(TextView) findViewById(R.id.textViewCountry);
        textViewLanguage=(TextView) findViewById(R.id.textViewLanguage);
        recyclerview=(RecyclerView) findViewById(R.id.recyclerview);
        // Created here but attached to the list only when at least one review arrives in getData.
        mLayoutManager = new LinearLayoutManager(DetailActivity.this);
        // Turning off nested scrolling means the list does not scroll on its own inside its
        // parent; its parent scrolls it together with the rest of the page.
        recyclerview.setNestedScrollingEnabled(false);

        // The profile picture URL comes from preferences. The gray person icon is the placeholder
        // shown until the image loads.
        UrlImageViewHelper.setUrlDrawable(imageViewUser, profilepic, R.mipmap.ic_action_person_gray);

        ratingBarMain.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
            @Override
            public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {
                // Rounds the user's choice up to a whole star. For example, 2.5 gives Math.ceil
                // 3.0, which becomes the string "3.0" and parses back to 3.0. A value that is
                // already whole passes through unchanged.
                ratingBar.setRating(Float.parseFloat(""+Math.ceil(rating)));
            }
        });

        ivLike.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Liking always clears any dislike first. A click on an active like then clears it
                // as well. For example, like gives "1", like again gives "2", and dislike gives
                // "0".
                ivDisLike.setBackgroundResource(R.mipmap.ic_action_dislike_gray);
                dislike_flag=false;
                if(like_flag){
                    like_flag=false;
                    ivLike.setBackgroundResource(R.mipmap.ic_action_like_gray);
                    like="2";
                }else{
                    like_flag=true;
                    ivLike.setBackgroundResource(R.mipmap.ic_action_like);
                    like="1";
                }
            }
        });
        ivDisLike.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The mirror image of the like handler: it clears the like, then toggles the
                // dislike between "0" and "2".
                ivLike.setBackgroundResource(R.mipmap.ic_action_like_gray);
                like_flag=false;
                if(dislike_flag){
                    dislike_flag=false;
                    ivDisLike.setBackgroundResource(R.mipmap.ic_action_dislike_gray);
                    like="2";
                }else{
                    dislike_flag=true;
                    ivDisLike.setBackgroundResource(R.mipmap.ic_action_dislike);
                    like="0";
                }
            }
        });

        tvSubmit.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Checks the three inputs in order: rating, then comment, then a like or dislike
                // choice. The first one missing shows a toast and nothing is sent. Otherwise the
                // rating goes out as a float string, such as "4.0".
                if(ratingBarMain.getRating()==0){
                    Toast.makeText(getApplicationContext(),"Please give rate.",Toast.LENGTH_SHORT).show();
                }else if(edtComments.getText().toString().equals("")||edtComments.getText().toString().equals(null)){
                    Toast.makeText(getApplicationContext(),"Please enter comment.",Toast.LENGTH_SHORT).show();
                }else if(like==null||like.equals("2")){
                    Toast.makeText(getApplicationContext(),"Please hit like.",Toast.LENGTH_SHORT).show();
                }else{
                    sendRating(like,String.valueOf(ratingBarMain.getRating()),edtComments.getText().toString());
                }
            }
        });

        try {
            // If the activity was started without extras, getExtras returns null. The resulting
            // exception is only logged, the fields stay null, and getData below still runs with a
            // null vid.
            String photo=getIntent().getExtras().getString("photo");
            vid=getIntent().getExtras().getString("vid");
            name=getIntent().getExtras().getString("name");
            from=getIntent().getExtras().getString("from");
            actionBar.setTitle(name);
            Glide.with(DetailActivity.this).load(photo).into(imageview);
        }catch (Exception e){
            e.printStackTrace();
        }

        llInfoText.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Each tab header shows its own panel and indicator and hides the other pair, so
                // exactly one panel is visible after a click.
                llInfo.setVisibility(View.VISIBLE);
                llRating.setVisibility(View.GONE);
                viewInfo.setVisibility(View.VISIBLE);
                viewRating.setVisibility(View.GONE);
            }
        });

        llRateText.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                llInfo.setVisibility(View.GONE);
                llRating.setVisibility(View.VISIBLE);
                viewInfo.setVisibility(View.GONE);
                viewRating.setVisibility(View.VISIBLE);
            }
        });

        // Runs last so that vid, from and user_id are already set when the request is built.
        getData();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar arrow branches on from exactly as onBackPressed does.
        // supportFinishAfterTransition closes the screen after any shared-element return
        // transition has run.
        if (item != null && item.getItemId() == android.R.id.home) {
            if("1".equals(from))
            {
                Intent i=new Intent(DetailActivity.this,MainActivity.class);
                i.putExtra("category","0");
                startActivity(i);
                supportFinishAfterTransition();
            }
            else {
                supportFinishAfterTransition();
            }
            return true;
        } else {
            return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Loads the video details and reviews for vid and user_id and redraws the screen from them. It
     * is called once from onCreate, again from the retry button, and again after a review is
     * accepted. A blocking progress dialog covers the screen until the request ends either way.
     */
    private void getData() {
        final ProgressDialog progressDialog = new ProgressDialog(DetailActivity.this);
        // ProgressDialog builds its own layout when first shown, so the custom layout is set after
        // show(); setting it earlier would be replaced.
        progressDialog.show();
        progressDialog.setCancelable(false);
        progressDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        progressDialog.setContentView(R.layout.progressdialog);

        String url=getResources().getString(R.string.api_url)+"detail";

        AsyncHttpClient client = new AsyncHttpClient();
        // The timeout is stored as a string resource and parsed to an int. A non-numeric value
        // throws NumberFormatException before any request is made.
        client.setTimeout(Integer.parseInt(getResources().getString(R.string.timeout)));

        RequestParams params = new RequestParams();
        params.put("user_id", user_id);
        params.put("vid", vid);

        // Declares form encoding, which matches how RequestParams sends the user_id and vid pairs.
        client.addHeader("Content-Type", "application/x-www-form-urlencoded");
        client.post(url, params, new TextHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                AlertDialog.Builder builder1 = new AlertDialog.Builder(DetailActivity.this);
                builder1.setTitle(R.string.alert_alert);
                builder1.setMessage(R.string.alert_responce_fail);
                builder1.setCancelable(true);
                builder1.setNeutralButton(R.string.retry,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                               // Retry runs the whole load again, with a new progress dialog and a
                               // new request.
                               getData();
                            }
                        });

                builder1.setNegativeButton(R.string.cancel,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.cancel();
                            }
                        });

                AlertDialog alert11 = builder1.create();
                alert11.show();
                // The progress dialog is closed only after the alert has been shown, so the screen
                // is never left without one of the two.
                progressDialog.dismiss();
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                progressDialog.dismiss();
                boolean rate_flag=true;

                // An empty body skips parsing and shows the "unreadable" toast. The fields keep
                // whatever the last load put there.
                if (!responseString.equals("") && !responseString.equals(null)) {
                    try {
                        JSONObject jsonObject = new JSONObject(responseString);
                        // A missing "code" or "status" key throws JSONException. The catch below
                        // only logs it, so the screen keeps its earlier content.
                        String code=jsonObject.getString("code");
                        String status=jsonObject.getString("status");

                        // The code is compared as a string. Any value other than "200" shows the
                        // server's status text as a toast instead.
                        if (code.equals("200")) {

                            JSONObject videos=jsonObject.getJSONObject("videos");
                            String total_comments=videos.getString("total_comments");
                            double average=Double.parseDouble(videos.getString("average_review"));

                            // Rounds the server average to at most one decimal. For example, 3.46
                            // gives "3.5" and 4.0 gives "4". Parsing and reformatting gives the
                            // label "3.5" or "4.0", and the rating bar gets 3.5 or 4.0. The
                            // decimal point is fixed, so the text parses in every locale.
                            String average_review_temp=new DecimalFormat("#.#", DecimalFormatSymbols.getInstance(Locale.US)).format(average);
                            // Parsing and printing again gives a label that always has one decimal
                            // place, so "4" is shown as "4.0".
                            tvAvarage.setText(String.valueOf(Double.parseDouble(average_review_temp)));
                            ratingBar.setRating(Float.parseFloat(average_review_temp));

                            tvTotalRateCount.setText(total_comments);

                            String total_likes=videos.getString("total_likes");
                            textViewLikeCount.setText(total_likes);
                            String total_dislikes=videos.getString("total_dislikes");
                            textViewDisLikeCount.setText(total_dislikes);

                            // A reload (after a review is sent) fills the credit rows anew.
                            llDirectedBy.removeAllViews();
                            llProducedBy.removeAllViews();
                            llStarring.removeAllViews();
                            llMusicBy.removeAllViews();
                            llProdCompany.removeAllViews();
                            llDistruubutedBy.removeAllViews();
                            // Every credit entry is an object whose "value" string becomes one
                            // TextView, with 10 px padding, the primary colour and the regular
                            // typeface asset named in resources. The director names are also kept
                            // in arrayDirectedBy, which is cleared first so a reload does not
                            // append duplicates.
                            JSONArray directed_by=videos.getJSONArray("directed_by");
                            arrayDirectedBy.clear();
                            for(int i=0;i<directed_by.length();i++){
                                JSONObject jsonObject1=directed_by.getJSONObject(i);
                                arrayDirectedBy.add(jsonObject1.getString("value"));

                                TextView textView2 = new TextView(DetailActivity.this);
                                textView2.setPadding(10,10,10,10);
                                textView2.setTextColor(getResources().getColor(R.color.colorPrimary));
                                textView2.setText(jsonObject1.getString("value"));
                                Typeface custom_font = Typeface.createFromAsset(getAssets(),getResources().getString(R.string.typeface_regular));
                                textView2.setTypeface(custom_font);
                                llDirectedBy.addView(textView2);
                            }

                            // The producer, starring, music, production company and distributor
                            // arrays below are built the same way as directed_by, each into its
                            // own container. A missing array key throws JSONException, and the
                            // containers filled up to that point keep their new rows.
                            JSONArray produced_by=videos.getJSONArray("produced_by");

                            for(int i=0;i<produced_by.length();i++){
                                JSONObject jsonObject1=produced_by.getJSONObject(i);
                                TextView textView2 = new TextView(DetailActivity.this);
                                textView2.setPadding(10,10,10,10);
                                textView2.setTextColor(getResources().getColor(R.color.colorPrimary));
                                textView2.setText(jsonObject1.getString("value"));
                                Typeface custom_font = Typeface.createFromAsset(getAssets(), getResources().getString(R.string.typeface_regular));
                                textView2.setTypeface(custom_font);
                                llProducedBy.addView(textView2);
                            }

                            JSONArray starring=videos.getJSONArray("starring");
                            for(int i=0;i<starring.length();i++){
                                JSONObject jsonObject1=starring.getJSONObject(i);
                                TextView textView2 = new TextView(DetailActivity.this);
                                textView2.setPadding(10,10,10,10);
                                textView2.setTextColor(getResources().getColor(R.color.colorPrimary));
                                textView2.setText(jsonObject1.getString("value"));
                                Typeface custom_font = Typeface.createFromAsset(getAssets(), getResources().getString(R.string.typeface_regular));
                                textView2.setTypeface(custom_font);
                                llStarring.addView(textView2);
                            }

                            JSONArray music_by=videos.getJSONArray("music_by");
                            for(int i=0;i<music_by.length();i++){
                                JSONObject jsonObject1=music_by.getJSONObject(i);
                                TextView textView2 = new TextView(DetailActivity.this);
                                textView2.setPadding(10,10,10,10);
                                textView2.setTextColor(getResources().getColor(R.color.colorPrimary));
                                textView2.setText(jsonObject1.getString("value"));
                                Typeface custom_font = Typeface.createFromAsset(getAssets(), getResources().getString(R.string.typeface_regular));
                                textView2.setTypeface(custom_font);
                                llMusicBy.addView(textView2);
                            }

                            JSONArray production_company=videos.getJSONArray("production_company");
                            for(int i=0;i<production_company.length();i++){

                                JSONObject jsonObject1=production_company.getJSONObject(i);
                                TextView textView2 = new TextView(DetailActivity.this);
                                textView2.setPadding(10,10,10,10);
                                textView2.setTextColor(getResources().getColor(R.color.colorPrimary));
                                textView2.setText(jsonObject1.getString("value"));
                                Typeface custom_font = Typeface.createFromAsset(getAssets(), getResources().getString(R.string.typeface_regular));
                                textView2.setTypeface(custom_font);
                                llProdCompany.addView(textView2);
                            }

                            JSONArray distributed_by=videos.getJSONArray("distributed_by");

                            for(int i=0;i<distributed_by.length();i++){
                                JSONObject jsonObject1=distributed_by.getJSONObject(i);
                                TextView textView2 = new TextView(DetailActivity.this);
                                textView2.setPadding(10,10,10,10);
                                textView2.setTextColor(getResources().getColor(R.color.colorPrimary));
                                textView2.setText(jsonObject1.getString("value"));
                                Typeface custom_font = Typeface.createFromAsset(getAssets(), getResources().getString(R.string.typeface_regular));
                                textView2.setTypeface(custom_font);
                                llDistruubutedBy.addView(textView2);
                            }

                            // Set after all six credit lists, so a JSON error in any of them
                            // leaves these two fields with their earlier values.
                            textViewCountry.setText(videos.getString("country"));
                            textViewLanguage.setText(videos.getString("language"));

                            // Rebuilds the review list from the top-level "rating" array.
                            // rate_flag becomes false as soon as one review's user_id equals the
                            // stored user_id. For example, with stored user "12" and reviews from
                            // "7" and "12", the form ends up hidden.
                            commentPOJOs.clear();
                            JSONArray rating=jsonObject.getJSONArray("rating");
                            for(int i=0;i<rating.length();i++){
                                CommentPOJO commentPOJO=new CommentPOJO();
                                JSONObject jsonObject1=rating.getJSONObject(i);
                                commentPOJO.setUser_id(jsonObject1.getString("user_id"));
                                commentPOJO.setComment(jsonObject1.getString("comment"));
                                commentPOJO.setIs_like(jsonObject1.getString("is_like"));
                                commentPOJO.setName(jsonObject1.getString("name"));
                                commentPOJO.setRating(jsonObject1.getString("rating"));
                                commentPOJOs.add(commentPOJO);

                                if(user_id.equals(jsonObject1.getString("user_id"))){
                                    rate_flag=false;
                                }
                            }
                            // A new adapter is attached on each load that has at least one review,
                            // so the list redraws from the refreshed data. When there are no
                            // reviews, no adapter is set here.
                            if (commentPOJOs.size() > 0) { // Check if List is not empty.
                                recyclerview.setLayoutManager(mLayoutManager);
                                mAdapter = new RecyclerViewAdapter(DetailActivity.this, commentPOJOs, recyclerview);
                                recyclerview.setAdapter(mAdapter);
                            }

                            // The form shows only when none of the loaded reviews belongs to the
                            // stored user.
                            if(rate_flag){
                                llRate.setVisibility(View.VISIBLE);

                                // The preference is set before the tips are shown, so this
                                // two-step walkthrough appears only on the first load that shows
                                // the form for this stored preference set. The queue shows the
                                // review form tip and then the info tab tip, one after the other.
                                if(!Pref.getValueboolean(getApplicationContext(),"isReviewDetail",false)) {
                                    Pref.setValueboolean(getApplicationContext(), "isReviewDetail", true);
                                    FancyShowCaseView fancyShowCaseView1 = new FancyShowCaseView.Builder(DetailActivity.this)
                                            .title("You can add review from here!")
                                            .titleStyle(0, Gravity.TOP | Gravity.CENTER_HORIZONTAL)
                                            .focusOn(llRate)
                                            .build();
                                    FancyShowCaseView fancyShowCaseView2 = new FancyShowCaseView.Builder(DetailActivity.this)
                                            .title("You can watch movie info here!")
                                            .titleStyle(0, Gravity.TOP | Gravity.CENTER_HORIZONTAL)
                                            .focusOn(llInfoText)
                                            .build();
                                    new FancyShowCaseQueue()
                                            .add(fancyShowCaseView1)
                                            .add(fancyShowCaseView2).show();
                                }

                            }else {
                                // The user already has a review in the list, so the form stays
                                // hidden.
                                llRate.setVisibility(View.GONE);
                            }

                            // Cleared before parsing so a reload replaces the likers rather than
                            // appending to them.
                            likesPOJOs.clear();
                            JSONArray likers=jsonObject.getJSONArray("likers");
                            for(int i=0;i<likers.length();i++){
                                LikesPOJO likesPOJO=new LikesPOJO();
                                JSONObject jsonObject1=likers.getJSONObject(i);
                                likesPOJO.setUser_id(jsonObject1.getString("user_id"));
                                likesPOJO.setName(jsonObject1.getString("name"));
                                likesPOJOs.add(likesPOJO);
                            }

                        } else {
                            // The server answered but with a code other than "200", and its status
                            // message is shown as is.
                            Toast.makeText(getApplicationContext(), status, Toast.LENGTH_SHORT).show();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                    Toast.makeText(getApplicationContext(), R.string.alert_responce_unreadable, Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * Posts the user's review to "addreview": user_id, vid, is_like ("1" or "0", as submit
     * allows), rating such as "4.0", and the comment. The parameters are final so the retry button
     * can resend exactly the same values. On code "200" the screen is reloaded through getData,
     * which then finds the new review and keeps the form hidden.
     */
    private void sendRating(final String is_like, final String rating, final String comment) {
        final ProgressDialog progressDialog = new ProgressDialog(DetailActivity.this);
        progressDialog.show();
        // The progress dialog is set up with the same order and appearance as in getData.
        progressDialog.setCancelable(false);
        progressDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        progressDialog.setContentView(R.layout.progressdialog);

        String url=getResources().getString(R.string.api_url)+"addreview";

        AsyncHttpClient client = new AsyncHttpClient();
        client.setTimeout(Integer.parseInt(getResources().getString(R.string.timeout)));

        RequestParams params = new RequestParams();
        params.put("user_id", user_id);
        params.put("vid", vid);
        params.put("is_like", is_like);
        params.put("rating", rating);
        params.put("comment", comment);

        client.addHeader("Content-Type", "application/x-www-form-urlencoded");
        client.post(url, params, new TextHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                AlertDialog.Builder builder1 = new AlertDialog.Builder(DetailActivity.this);
                builder1.setTitle(R.string.alert_alert);
                builder1.setMessage(R.string.alert_responce_fail);
                builder1.setCancelable(true);
                builder1.setNeutralButton(R.string.retry,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                // Resends the same review, with a new progress dialog and request.
                                sendRating(is_like,rating,comment);
                            }
                        });

                builder1.setNegativeButton(R.string.cancel,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.cancel();
                            }
                        });

                AlertDialog alert11 = builder1.create();
                alert11.show();
                progressDialog.dismiss();
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                progressDialog.dismiss();
                if (!responseString.equals("") && !responseString.equals(null)) {
                    try {
                        JSONObject jsonObject = new JSONObject(responseString);
                        String code=jsonObject.getString("code");
                        String status=jsonObject.getString("status");

                        if (code.equals("200")) {
                            // The form is hidden at once, before the reload finishes, so the
                            // review cannot be submitted again in the meantime.
                            llRate.setVisibility(View.GONE);
                            getData();
                        } else {
                            // A code other than "200" leaves the form visible with its inputs
                            // intact, so the user can change them and submit again.
                            Toast.makeText(getApplicationContext(), status, Toast.LENGTH_SHORT).show();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }else {
                    // An empty body gets the same unreadable-response toast as in getData, and the
                    // form stays visible.
                    Toast.makeText(getApplicationContext(), R.string.alert_responce_unreadable, Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * Binds each CommentPOJO to a list_item_comment row showing the reviewer's name, first letter,
     * rating, like or dislike icon and comment text. It stores the activity's own list, not a
     * copy, so the clear() and add() calls in getData change what it shows.
     */
    public static class RecyclerViewAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        ArrayList<CommentPOJO> commentPOJOs;
        Context con;

        private int mBackground;
        private final TypedValue mTypedValue = new TypedValue();

        public RecyclerViewAdapter(Context context, ArrayList<CommentPOJO> commentPOJOs, RecyclerView recyclerView) {
            // Resolving with resolveRefs set to true leaves the final drawable resource id of the
            // theme's selectable background in mTypedValue.
            context.getTheme().resolveAttribute(R.attr.selectableItemBackground, mTypedValue, true);
            mBackground = mTypedValue.resourceId;
            this.commentPOJOs=commentPOJOs;
            this.con=context;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Inflating against the parent without attaching gives the row the parent's layout
            // params, and RecyclerView adds the row itself.
            View v = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.list_item_comment, parent, false);
            return new ViewHolder(v);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            ((ViewHolder) holder).textViewTitle.setText(commentPOJOs.get(position).getName());
            ((ViewHolder) holder).ratingBar.setRating(Float.valueOf(commentPOJOs.get(position).getRating()));
            // Only an is_like of "0" gets the dislike icon; any other value, including "1", shows
            // the like icon.
            if(commentPOJOs.get(position).getIs_like().equals("0")){
                ((ViewHolder) holder).ivLike.setBackgroundResource(R.mipmap.ic_action_dislike);
            }else {
                ((ViewHolder) holder).ivLike.setBackgroundResource(R.mipmap.ic_action_like);
            }
            ((ViewHolder) holder).textViewComment.setText(commentPOJOs.get(position).getComment());
            ((ViewHolder) holder).tvFirstChar.setText(commentPOJOs.get(position).getName().substring(0,1));
            ((ViewHolder) holder).ivImage.setBackgroundResource(R.drawable.shape_round);
        }

        @Override
        public int getItemCount() {
            // The count is read straight from the shared list, so any change to that list must be
            // followed by a refresh or a new adapter before the list is next laid out.
            return commentPOJOs.size();
        }

        /**
         * Looks up the row's child views once, when the row is inflated, so binding does not
         * search the view tree again.
         */
        public static class ViewHolder extends RecyclerView.ViewHolder {
            public final View mView;
            public final TextView textViewTitle;
            public final TextView textViewComment;
            public final ImageView ivImage;
            public final TextView tvFirstChar;
            public final ImageView ivLike;
            public final RatingBar ratingBar;

            public ViewHolder(View view) {
                super(view);
                mView = view;
                textViewTitle = (TextView) view.findViewById(R.id.textViewTitle);
                textViewComment = (TextView) view.findViewById(R.id.textViewComment);
                tvFirstChar = (TextView) view.findViewById(R.id.tvFirstChar);
                ivImage = (ImageView) view.findViewById(R.id.ivImage);
                ivLike = (ImageView) view.findViewById(R.id.ivLike);
                ratingBar = (RatingBar) view.findViewById(R.id.ratingBar);
            }

            @Override
            public String toString() {
                // Appends a quote and the current title text to the default description.
                return super.toString() + " '" + textViewTitle.getText();
            }
        }
    }
}
