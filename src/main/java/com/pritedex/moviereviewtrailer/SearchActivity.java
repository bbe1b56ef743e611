/*
 * Searches a remote catalogue of videos as the user types and lists the matches. A text watcher
 * calls getSearchData once the field holds more than two characters. That method posts the query
 * and a category taken from the launching intent, then fills the shared dataPOJOs list from the
 * JSON reply. setupRecyclerView then puts a new RecyclerViewAdapter over that same list, and
 * tapping a row opens UpcommingMoviewActivity with the row's fields as extras. An interstitial ad
 * is created and loaded in onCreate.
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

public class SearchActivity extends AppCompatActivity {

    /**
     * Created once in onCreate and attached to the list by setupRecyclerView, so every adapter
     * built after that sees a LinearLayoutManager.
     */
    private LinearLayoutManager mLayoutManager;
    private RecyclerViewAdapter mAdapter;
     RecyclerView rv;
    /**
     * Shared by reference with every adapter built here: onSuccess and the text watcher clear and
     * refill this one list, and each adapter reads it directly.
     */
    ArrayList<DataPOJO> dataPOJOs = new ArrayList<>();
    private EditText edtSeach;

    InterstitialAd mInterstitialAd;
    /**
     * The int extra "Position" as a decimal string, for example 3 becomes "3". It is sent as the
     * "category" form field and passed on to the detail screen.
     */
    private String category;
    private LinearLayout llNoData;

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps the display on for as long as this window is in front.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.activity_search_review);

        Toolbar toolbar_forgot = (Toolbar) findViewById(R.id.toolbar);

        setSupportActionBar(toolbar_forgot);
        ActionBar ab = getSupportActionBar();

        ab.setHomeAsUpIndicator(R.mipmap.ic_action_navigation_arrow_back);
        ab.setDisplayHomeAsUpEnabled(true);

        // The launching intent must carry extras, or getExtras() returns null and this line
        // throws. A missing "Position" key gives 0, so the category becomes "0".
        category = String.valueOf(getIntent().getExtras().getInt("Position"));


        // Colours the whole existing title white by spanning from 0 to its length.
        Spannable text = new SpannableString(ab.getTitle());
        text.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.white)), 0, text.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        ab.setTitle(text);

        edtSeach = (EditText) findViewById(R.id.edtSeach);

        ImageSpan imageHint = new ImageSpan(this, R.mipmap.ic_action_search);

        // The first of the two leading spaces is replaced by the search icon through the span on
        // [0,1). The second space separates the icon from the word.
        SpannableString spannableString = new SpannableString("  Search"); // Image Space before writing
        spannableString.setSpan(imageHint, 0, 1, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        edtSeach.setHint(spannableString);

        rv = (RecyclerView) findViewById(R.id.recyclerview);
        llNoData = (LinearLayout)findViewById(R.id.llNoData);
        // Tells the RecyclerView that adapter changes do not alter its own size, so it can skip
        // re-measuring itself.
        rv.setHasFixedSize(true);
        mLayoutManager = new LinearLayoutManager(this);

        edtSeach.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Lengths 1 and 2 fall through both branches and leave the current results on
                // screen. For example "ab" changes nothing, while "abc" and every later keystroke
                // each send a new request.
                if (s.length() > 2) {
                    getSearchData(s.toString());
                } else if (s.length() < 1) {


                    // An empty field clears the shared list and installs a fresh, empty adapter.
                    // llNoData keeps whatever visibility the last response gave it.
                    dataPOJOs.clear();
                    mAdapter = new RecyclerViewAdapter(SearchActivity.this, dataPOJOs, rv);
                    rv.setAdapter(mAdapter);
                    mAdapter.notifyDataSetChanged();
                }

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });


        // The ad unit id comes from a string resource, and the load starts as soon as the screen
        // is created.
        mInterstitialAd = new InterstitialAd(this);
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.ads_id));

        AdRequest adRequest = new AdRequest.Builder().build();
        mInterstitialAd.loadAd(adRequest);

    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's up arrow closes this screen instead of navigating to a parent.
        if (item != null && item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private void getSearchData(final String text) {

        // The dialog is shown before setContentView, so the custom progress layout replaces the
        // default content. It cannot be cancelled by the user, and both response callbacks dismiss
        // it.
        final ProgressDialog pd = new ProgressDialog(this);
        pd.show();
        pd.setCancelable(false);
        pd.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        pd.setContentView(R.layout.progressdialog);
        // The endpoint is the api_url resource followed by "search".
        String url = getResources().getString(R.string.api_url) + "search";
        AsyncHttpClient client = new AsyncHttpClient();

        // The timeout resource must hold a plain integer; any other text makes parseInt throw
        // here.
        client.setTimeout(Integer.parseInt(getResources().getString(R.string.timeout)));

        RequestParams params = new RequestParams();
        params.put("search", text);
        params.put("category", category);

        // The query and category are sent as a form-encoded body.
        client.addHeader("Content-Type", "application/x-www-form-urlencoded");
        client.post(url, params, new TextHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                // On a failed request an alert offers Retry, which calls getSearchData again with
                // the same text and shows a new progress dialog, or Cancel, which only closes the
                // alert.
                final AlertDialog.Builder builder1 = new AlertDialog.Builder(SearchActivity.this);
                builder1.setTitle(R.string.alert_alert);
                builder1.setMessage(R.string.alert_responce_fail);
                builder1.setCancelable(true);
                builder1.setNeutralButton(R.string.retry,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                getSearchData(text);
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

                // The progress dialog is closed after the alert is shown, so the screen is not
                // left blocked.
                pd.dismiss();
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                // Dismissed first, so the dialog closes even when the reply is discarded just
                // below.
                pd.dismiss();
                // An answer to text that the field no longer holds would show the wrong results.
                if (!text.equals(edtSeach.getText().toString())) {
                    return;
                }
                // A null or empty body is reported as unreadable, and the list is left as it was.
                if (responseString == null || responseString.equals("")) {
                    Toast.makeText(SearchActivity.this, R.string.alert_responce_unreadable, Toast.LENGTH_SHORT).show();
                } else {
                    try {

                        JSONObject jsonObject = new JSONObject(responseString);
                        String code = jsonObject.getString("code");
                        // The value is shown for a code other than 200. getString throws
                        // JSONException when "status" is absent.
                        String status = jsonObject.getString("status");
                        // The list is cleared only after "code" and "status" have been read. If
                        // either is missing, the catch block rebuilds the adapter over the
                        // previous results.
                        dataPOJOs.clear();
                        // The code is compared as text, so the reply's "code" must read exactly
                        // "200" for results to be shown.
                        if (code.equals("200")) {
                            JSONArray response_data = jsonObject.getJSONArray("videos");
                            // Every entry must have all thirteen keys read below. A missing key
                            // throws partway through, and the catch then shows only the entries
                            // parsed before it.
                            for (int i = 0; i < response_data.length(); i++) {
                                DataPOJO dataPOJO = new DataPOJO();
                                JSONObject object = response_data.getJSONObject(i);
                                dataPOJO.setName(object.getString("name"));
                                dataPOJO.setVideo_id(object.getString("video_id"));
                                dataPOJO.setCategory(object.getString("category"));
                                dataPOJO.setRelease_date(object.getString("release_date"));
                                dataPOJO.setImage(object.getString("image"));
                                dataPOJO.setDirected_by(object.getString("directed_by"));
                                dataPOJO.setProduced_by(object.getString("produced_by"));
                                dataPOJO.setStarring(object.getString("starring"));
                                dataPOJO.setMusic_by(object.getString("music_by"));
                                dataPOJO.setProduction_company(object.getString("production_company"));
                                dataPOJO.setDistributed_by(object.getString("distributed_by"));
                                dataPOJO.setCountry(object.getString("country"));
                                dataPOJO.setLanguage(object.getString("language"));
                                dataPOJOs.add(dataPOJO);

                            }
                            // A successful reply with an empty "videos" array hides the list and
                            // shows the no-data view instead.
                            if(dataPOJOs.size() > 0)
                            {
                                rv.setVisibility(View.VISIBLE);
                                llNoData.setVisibility(View.GONE);
                                setupRecyclerView(rv);
                            }
                            else
                            {
                                rv.setVisibility(View.GONE);
                                llNoData.setVisibility(View.VISIBLE);
                            }

                        } else {
                            // Here the list is already empty, so the rebuilt adapter shows no
                            // rows, and the server's status text appears as a toast. The list's
                            // visibility is not changed.
                            setupRecyclerView(rv);
                            Toast.makeText(SearchActivity.this, status, Toast.LENGTH_SHORT).show();
                        }


                    } catch (JSONException e) {
                        e.printStackTrace();
                        // Shows whatever the shared list holds at the point parsing stopped.
                        setupRecyclerView(rv);
                        Toast.makeText(SearchActivity.this, R.string.alert_responce_unreadable, Toast.LENGTH_SHORT).show();
                    }
                }
            }

        });
    }


    /**
     * Each call builds a new adapter over the shared list instead of notifying the old one. The
     * adapter's constructor then clears and re-adds the scroll listener.
     */
    private void setupRecyclerView(RecyclerView recyclerView) {
        recyclerView.setLayoutManager(mLayoutManager);
        mAdapter = new RecyclerViewAdapter(this, dataPOJOs, rv);
        recyclerView.setAdapter(mAdapter);
    }

    /**
     * Binds each DataPOJO to a card with its title, release date and image, and opens the detail
     * screen when a card is tapped.
     */
    public class RecyclerViewAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        ArrayList<DataPOJO> dataPOJOs;
        /**
         * Holds the resource id of the theme's selectableItemBackground, which the constructor
         * resolves.
         */
        private int mBackground;


        /**
         * getItemViewType returns these values, but onCreateViewHolder inflates the same list_item
         * layout for both.
         */
        private final int VIEW_ITEM = 1;
        private final int VIEW_PROG = 0;

        private final TypedValue mTypedValue = new TypedValue();

        public RecyclerViewAdapter(Context context, ArrayList<DataPOJO> homelist, RecyclerView recyclerView) {
            context.getTheme().resolveAttribute(R.attr.selectableItemBackground, mTypedValue, true);
            mBackground = mTypedValue.resourceId;
            this.dataPOJOs = homelist;
            // The block is skipped while the RecyclerView has no layout manager yet. That happens
            // when the field is emptied before any reply has called setupRecyclerView.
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

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

            // Inflates with the parent for layout parameters, but does not attach the view,
            // because RecyclerView attaches it itself.
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item, parent, false);
            return new ViewHolder(v);
        }


        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, final int position) {

            ((ViewHolder) viewHolder).mTextView.setText(dataPOJOs.get(position).getName());
            ((ViewHolder) viewHolder).mtextViewDate.setText("Realse date :" + dataPOJOs.get(position).getRelease_date());

            // Glide loads the image field, used as a URL or path, into the card's ImageView for
            // this row.
            Glide.with(SearchActivity.this)
                    .load(dataPOJOs.get(position).getImage())
                    .into(((ViewHolder) viewHolder).ivImage);

            ((ViewHolder) viewHolder).mView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Context context = v.getContext();
                    Intent intent = new Intent(context, UpcommingMoviewActivity.class);
                    intent.putExtra("VIDEO_ID", dataPOJOs.get(position).getVideo_id());
                    intent.putExtra("category", category);
                    // The detail screen receives "0" as its "from" value, together with the
                    // category and every text field of the row.
                    intent.putExtra("from", "0");
                    intent.putExtra("name", dataPOJOs.get(position).getName());
                    intent.putExtra("photo", dataPOJOs.get(position).getImage());

                    intent.putExtra("directed_by", dataPOJOs.get(position).getDirected_by());
                    intent.putExtra("produced_by", dataPOJOs.get(position).getProduced_by());
                    intent.putExtra("starring", dataPOJOs.get(position).getStarring());
                    intent.putExtra("music_by", dataPOJOs.get(position).getMusic_by());
                    intent.putExtra("production_company", dataPOJOs.get(position).getProduction_company());
                    intent.putExtra("distributed_by", dataPOJOs.get(position).getDistributed_by());
                    intent.putExtra("country", dataPOJOs.get(position).getCountry());
                    intent.putExtra("language", dataPOJOs.get(position).getLanguage());
                    context.startActivity(intent);
                }
            });

        }

        @Override
        public int getItemCount() {
            // The count always follows the current size of the shared list, which the activity
            // mutates directly.
            return dataPOJOs.size();
        }

        @Override
        public int getItemViewType(int position) {
            // A null entry would report VIEW_PROG. Entries added by onSuccess are never null.
            return dataPOJOs.get(position) != null ? VIEW_ITEM : VIEW_PROG;
        }

        /**
         * Looks up the card's views once, so binding only sets their contents.
         */
        public class ViewHolder extends RecyclerView.ViewHolder {
            public final View mView;
            public final CardView mCard_view;
            public final TextView mTextView, mtextViewDate;
            public final ImageView ivImage;

            public ViewHolder(View view) {
                super(view);
                mView = view;
                mCard_view = (CardView) view.findViewById(R.id.card_view);
                mTextView = (TextView) view.findViewById(R.id.textViewTitle);
                ivImage = (ImageView) view.findViewById(R.id.ivImage);
                mtextViewDate = (TextView) view.findViewById(R.id.textViewDate);

            }

            @Override
            public String toString() {
                // Appends the title text to the default description, for example when logging.
                return super.toString() + " '" + mTextView.getText();
            }
        }

    }

}
