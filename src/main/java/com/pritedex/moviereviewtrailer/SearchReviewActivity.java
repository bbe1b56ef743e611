/*
 * Runs a live title search. Once the search field holds more than two characters, each edit posts
 * the text to the "search" endpoint and parses the "videos" array of the JSON reply into the
 * shared dataPOJOs list, then shows that list through a fresh RecyclerViewAdapter, or the no-data
 * layout when the array is empty. Emptying the field clears the list instead. The activity and
 * each adapter it builds hold the same dataPOJOs object, so clearing or refilling it in
 * getSearchData changes what the adapter reads. Tapping a row or its rating area opens
 * DetailActivity for that entry.
 */
package com.pritedex.moviereviewtrailer;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.ActivityOptionsCompat;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.CardView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.text.style.ImageSpan;
import android.util.TypedValue;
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
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;

import java.util.ArrayList;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public class SearchReviewActivity extends AppCompatActivity {


    private RecyclerViewAdapter mAdapter;
    private EditText edtSeach;
    RecyclerView rv;
    private LinearLayoutManager mLayoutManager;
    private LinearLayout llNoData;
    InterstitialAd mInterstitialAd;
    /**
     * Filled only by getSearchData and cleared by the text watcher. Each new RecyclerViewAdapter
     * keeps this same object as its own list rather than a copy of it.
     */
    ArrayList<DataPOJO> dataPOJOs = new ArrayList<>();


    @Override
    protected void attachBaseContext(Context newBase) {
        // Wraps the base context with CalligraphyContextWrapper so views inflated by this activity
        // get the fonts configured for that library.
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        setContentView(R.layout.activity_search_review);

        Toolbar toolbar_forgot = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar_forgot);

        ActionBar ab = getSupportActionBar();
        ab.setHomeAsUpIndicator(R.mipmap.ic_action_navigation_arrow_back);
        ab.setDisplayHomeAsUpEnabled(true);
        Spannable text = new SpannableString(ab.getTitle());
        // The span runs from 0 to the full length of the title, so the whole toolbar title is
        // drawn white.
        text.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.white)), 0, text.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        ab.setTitle(text);

        edtSeach = (EditText) findViewById(R.id.edtSeach);
        ImageSpan imageHint = new ImageSpan(this, R.mipmap.ic_action_search);
        SpannableString spannableString = new SpannableString("  Search");
        // The hint starts with two spaces. The span over index 0 to 1 turns the first space into
        // the search icon, leaving one space before the word.
        spannableString.setSpan(imageHint, 0, 1, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        edtSeach.setHint(spannableString);


        edtSeach.addTextChangedListener(new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
                // Search once more than two characters are typed; clear the list when the field is emptied.
                if (s.length() > 2) {
                    // Typing "a" or "ab" sends nothing. "abc" sends one request and "abcd"
                    // another, each with its own progress dialog. Deleting back to "ab" or "a"
                    // keeps the last results, since only a length above 2 or exactly 0 leads to
                    // any action.
                    getSearchData(s.toString());
                } else if (s.length() < 1) {
                    dataPOJOs.clear();
                    // A new adapter over the now empty list is attached so the rows vanish at
                    // once. rv has a layout manager here only if an earlier reply already ran
                    // setupRecyclerView.
                    mAdapter = new RecyclerViewAdapter(SearchReviewActivity.this, dataPOJOs, rv);
                    rv.setAdapter(mAdapter);
                    mAdapter.notifyDataSetChanged();
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        // rv is assigned after the watcher is added. The watcher only runs on later edits, after
        // onCreate has returned, so it always sees rv set.
        rv = (RecyclerView) findViewById(R.id.recyclerview);
        llNoData = (LinearLayout) findViewById(R.id.llNoData);


        rv.setHasFixedSize(true);

        // Created here but set on rv only in setupRecyclerView, once a reply arrives.
        mLayoutManager = new LinearLayoutManager(this);
        mInterstitialAd = new InterstitialAd(this);
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.ads_id));
        AdRequest adRequest = new AdRequest.Builder().build();
        mInterstitialAd.loadAd(adRequest);

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar up arrow arrives as android.R.id.home, and finishing returns to the previous
        // screen just as back does.
        if (item != null && item.getItemId() == android.R.id.home) {
            finish();
            return true;
        } else {
            return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Shows a progress dialog that cannot be cancelled, then posts form fields "search" set to
     * text and "category" set to "5". On failure it offers a retry that calls this method again
     * with the same text. On success it drops stale replies, then parses and displays the result.
     * text is final, so both callbacks and the retry use the value held at call time.
     */
    private void getSearchData(final String text) {
        final ProgressDialog pd = new ProgressDialog(this);
        pd.show();
        pd.setCancelable(false);

        // This is done after show(), once the dialog has built its own content, so the
        // progressdialog layout replaces it on a transparent window.
        pd.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        pd.setContentView(R.layout.progressdialog);
        final String url = getResources().getString(R.string.api_url) + "search";
        AsyncHttpClient client = new AsyncHttpClient();
        // The timeout resource must be an integer string. AsyncHttpClient reads it as
        // milliseconds, and parseInt throws NumberFormatException for any other text.
        client.setTimeout(Integer.parseInt(getResources().getString(R.string.timeout)));
        RequestParams params = new RequestParams();

        params.put("search", text);
        params.put("category", "5");

        client.addHeader("Content-Type", "application/x-www-form-urlencoded");
        client.post(url, params, new TextHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                AlertDialog.Builder builder1 = new AlertDialog.Builder(SearchReviewActivity.this);
                builder1.setTitle(R.string.alert_alert);
                builder1.setMessage(R.string.alert_responce_fail);
                builder1.setCancelable(true);
                builder1.setNeutralButton(R.string.retry, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // A retried request shows a new progress dialog, and its reply still
                        // passes the stale-text check in onSuccess.
                        getSearchData(text);
                    }
                });

                builder1.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                });
                AlertDialog alert11 = builder1.create();
                alert11.show();
                // The progress dialog is dismissed only after the alert is up, so one of the two
                // dialogs is on screen throughout.
                pd.dismiss();
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                pd.dismiss();
                // An answer to text that the field no longer holds would show the wrong results.
                if (!text.equals(edtSeach.getText().toString())) {
                    return;
                }

                // A null or empty body leaves the list and both views as they were and only shows
                // a toast.
                if (responseString == null || responseString.equals("")) {
                    Toast.makeText(SearchReviewActivity.this, R.string.alert_responce_unreadable, Toast.LENGTH_SHORT).show();
                } else {
                    try {
                        JSONObject jsonObject = new JSONObject(responseString);
                        // The code is compared as a string. getString turns a JSON number 200 into
                        // "200", so a numeric or a quoted code both match.
                        String code = jsonObject.getString("code");
                        // The value is shown for a code other than 200. getString throws
                        // JSONException when "status" is absent.
                        String status = jsonObject.getString("status");
                        // Cleared before either branch, so every parsed reply replaces the earlier
                        // results instead of adding to them.
                        dataPOJOs.clear();
                        if (code.equals("200")) {

                            JSONArray response_data = jsonObject.getJSONArray("videos");
                            // Each entry must carry all ten keys read below. A missing key throws
                            // JSONException and ends the loop early.
                            for (int i = 0; i < response_data.length(); i++) {
                                DataPOJO dataPOJO = new DataPOJO();
                                JSONObject object = response_data.getJSONObject(i);

                                dataPOJO.setVid(object.getString("vid"));
                                dataPOJO.setName(object.getString("name"));
                                dataPOJO.setVideo_id(object.getString("video_id"));
                                dataPOJO.setCategory(object.getString("category"));
                                dataPOJO.setRelease_date(object.getString("release_date"));
                                dataPOJO.setImage(object.getString("image"));
                                dataPOJO.setAverage_review(object.getString("average_review"));
                                dataPOJO.setTotal_comments(object.getString("total_comments"));
                                dataPOJO.setTotal_likes(object.getString("total_likes"));
                                dataPOJO.setTotal_reviews(object.getString("total_reviews"));
                                dataPOJOs.add(dataPOJO);

                            }

                            // For example, a reply with three videos fills three rows and hides
                            // llNoData, while an empty "videos" array hides rv and shows llNoData
                            // without building a new adapter.
                            if (dataPOJOs.size() > 0) {
                                rv.setVisibility(View.VISIBLE);
                                llNoData.setVisibility(View.GONE);
                                setupRecyclerView(rv);
                            } else {
                                rv.setVisibility(View.GONE);
                                llNoData.setVisibility(View.VISIBLE);
                            }
                        } else {
                            // The list was just cleared, so the new adapter shows no rows while
                            // the server's status text is toasted. The visibility of rv and
                            // llNoData is left as it was.
                            setupRecyclerView(rv);
                            Toast.makeText(SearchReviewActivity.this, status, Toast.LENGTH_SHORT).show();
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                        // Shows the list as it stood at the throw. It still holds the earlier
                        // results if "code" or "status" failed, and otherwise holds the entries
                        // parsed before the failing one.
                        setupRecyclerView(rv);
                        Toast.makeText(SearchReviewActivity.this, R.string.alert_responce_unreadable, Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });
    }

    /**
     * Builds a new adapter on each call but reuses the one mLayoutManager. Every call in this
     * class passes rv itself, so the parameter and the field name the same view.
     */
    private void setupRecyclerView(RecyclerView recyclerView) {

        recyclerView.setLayoutManager(mLayoutManager);
        mAdapter = new RecyclerViewAdapter(SearchReviewActivity.this, dataPOJOs, rv);
        recyclerView.setAdapter(mAdapter);
    }

    /**
     * Binds each DataPOJO to a list_item_review card. getItemCount follows the current size of the
     * list given at construction, which the activity also clears and refills.
     */
    public class RecyclerViewAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        private final TypedValue mTypedValue = new TypedValue();
        private int mBackground;

        ArrayList<DataPOJO> dataPOJOs;

        final private int VIEW_ITEM = 1;
        /**
         * getItemViewType returns VIEW_PROG only for a null entry. onCreateViewHolder ignores
         * viewType and inflates the same layout for both.
         */
        private final int VIEW_PROG = 0;

        public RecyclerViewAdapter(Context context, ArrayList<DataPOJO> homelist, RecyclerView recyclerView) {
            context.getTheme().resolveAttribute(R.attr.selectableItemBackground, mTypedValue, true);
            mBackground = mTypedValue.resourceId;
            dataPOJOs = homelist;
            // The scroll listener is attached only when a LinearLayoutManager is already set. That
            // is always true when setupRecyclerView builds the adapter, and true in the clearing
            // path only after an earlier reply.
            if (recyclerView.getLayoutManager() instanceof LinearLayoutManager) {
                final LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
                // Replaces the listener of the adapter built before this one.
                recyclerView.clearOnScrollListeners();
                recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {

                    @Override
                    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                        super.onScrolled(recyclerView, dx, dy);
                    }
                });
            }
        }

        public class ViewHolder extends RecyclerView.ViewHolder {
            public final View mView;
            public final CardView mCard_view;
            public final TextView mTextView, mtextViewDate;
            public final ImageView ivImage;
            public final TextView mtvLikesCount, mtvCommentsCount;
            public final LinearLayout llRating;
            public final RatingBar ratingBar;
            public final View viewRate;

            public ViewHolder(View view) {
                super(view);
                mView = view;
                mCard_view = (CardView) view.findViewById(R.id.card_view);
                mTextView = (TextView) view.findViewById(R.id.textViewTitle);
                ivImage = (ImageView) view.findViewById(R.id.ivImage);
                mtextViewDate = (TextView) view.findViewById(R.id.textViewDate);
                mtvLikesCount = (TextView) view.findViewById(R.id.tvLikesCount);

                mtvCommentsCount = (TextView) view.findViewById(R.id.tvCommentsCount);
                llRating = (LinearLayout) view.findViewById(R.id.llRating);
                ratingBar = (RatingBar) view.findViewById(R.id.ratingBar);
                viewRate = view.findViewById(R.id.viewRate);
            }

            @Override
            public String toString() {
                return super.toString() + " '" + mTextView.getText();
            }
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, final int viewType) {

            View v = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.list_item_review, parent, false);
            return new ViewHolder(v);

        }

        @Override
        public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {

            ((ViewHolder) holder).mTextView.setText(dataPOJOs.get(position).getName());
            ((ViewHolder) holder).mtextViewDate.setText("Realse date :" + dataPOJOs.get(position).getRelease_date());
            Glide.with(SearchReviewActivity.this)
                    .load(dataPOJOs.get(position).getImage())
                    .into(((ViewHolder) holder).ivImage);
            ((ViewHolder) holder).llRating.setVisibility(View.VISIBLE);
            ((ViewHolder) holder).viewRate.setVisibility(View.VISIBLE);
            ((ViewHolder) holder).mtvLikesCount.setText(dataPOJOs.get(position).getTotal_likes() + " Likes");
            ((ViewHolder) holder).mtvCommentsCount.setText(dataPOJOs.get(position).getTotal_comments() + " Rating and Comments");
            ((ViewHolder) holder).ratingBar.setRating(Float.parseFloat(dataPOJOs.get(position).getAverage_review()));

            ((ViewHolder) holder).mView.setOnClickListener(new View.OnClickListener() {
                // Opens DetailActivity with the vid, photo and name of the entry and "from" set to
                // "0". ivImage is animated as a shared element under the transition name "anim".
                // position is the one captured at bind time, and a rebind on reuse sets new
                // listeners.
                @Override
                public void onClick(View v) {
                    Context context = v.getContext();
                    Intent intent = new Intent(context, DetailActivity.class);
                    ActivityOptionsCompat options = ActivityOptionsCompat.
                            makeSceneTransitionAnimation(SearchReviewActivity.this,
                                    ((ViewHolder) holder).ivImage,
                                    "anim");
                    intent.putExtra("vid", dataPOJOs.get(position).getVid());
                    intent.putExtra("photo", dataPOJOs.get(position).getImage());
                    intent.putExtra("name", dataPOJOs.get(position).getName());
                    intent.putExtra("from", "0");
                    startActivity(intent, options.toBundle());
                }
            });
            ((ViewHolder) holder).llRating.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Context context = view.getContext();
                    Intent intent = new Intent(context, DetailActivity.class);
                    ActivityOptionsCompat options = ActivityOptionsCompat.
                            makeSceneTransitionAnimation(SearchReviewActivity.this,
                                    ((ViewHolder) holder).ivImage,
                                    "anim");
                    intent.putExtra("vid", dataPOJOs.get(position).getVid());
                    intent.putExtra("photo", dataPOJOs.get(position).getImage());
                    intent.putExtra("name", dataPOJOs.get(position).getName());
                    intent.putExtra("from", "0");
                    startActivity(intent, options.toBundle());
                }
            });
        }

        @Override
        public int getItemCount() {
            return dataPOJOs.size();
        }

        @Override
        public int getItemViewType(int position) {
            return dataPOJOs.get(position) != null ? VIEW_ITEM : VIEW_PROG;
        }

    }
}
