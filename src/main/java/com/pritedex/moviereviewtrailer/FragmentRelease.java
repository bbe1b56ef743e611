/*
 * Shows a list of videos fetched with category "5", each with its rating, like count and comment
 * count, and opens a detail screen with a shared poster transition when a row is tapped.
 * onCreateView builds the views and starts the first load, and a swipe-to-refresh repeats it.
 * getData posts a form request. On success it empties and refills the fragment's dataPOJOs list
 * from the "videos" array and builds a new adapter over that same list; on failure it offers a
 * retry. refreshFlag is set by a swipe and reset by both callbacks, and while it is set the
 * progress dialog is not shown.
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
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.CardView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;

import java.util.ArrayList;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FragmentRelease extends BaseFragment {

    RecyclerView rv;
    /**
     * Passed by reference to every adapter; getData empties and refills it in place after each
     * reply that parses.
     */
    ArrayList<DataPOJO> dataPOJOs = new ArrayList<>();
    private RecyclerViewAdapter mAdapter;
    private LinearLayoutManager mLayoutManager;
    private SwipeRefreshLayout swipeContainer;
    private LinearLayout llNoData;
    /**
     * Set only by a swipe and reset by either callback; getData reads it to skip the blocking
     * dialog while the swipe spinner is already turning.
     */
    private boolean refreshFlag = false;

    public FragmentRelease() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Keeps the display on while the activity's window is visible.
        getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        View view = inflater.inflate(R.layout.activity_list, container, false);
        rv = (RecyclerView) view.findViewById(R.id.recyclerview);
        llNoData = (LinearLayout) view.findViewById(R.id.llNoData);
        rv.setHasFixedSize(true);
        // One manager that every setupRecyclerView call hands to RecyclerView before it builds the
        // adapter.
        mLayoutManager = new LinearLayoutManager(getActivity());
        // The callbacks of this request use swipeContainer, which is found just after this call.
        getData();
        swipeContainer = (SwipeRefreshLayout) view.findViewById(R.id.swipeContainer);

        swipeContainer.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {

            @Override
            public void onRefresh() {
                // Marks this load as a swipe, so getData leaves the progress dialog hidden and the
                // swipe spinner shows progress instead.
                refreshFlag = true;
                getData();
            }
        });

        swipeContainer.setColorSchemeResources(R.color.colorPrimary,
                R.color.colorPrimary,
                R.color.colorPrimary,
                R.color.colorPrimary);

        return view;
    }

    /**
     * Each call makes its own dialog and HTTP client and posts category "5" to the videolist
     * endpoint. Nothing stops a second call while one is running; each callback dismisses only its
     * own dialog.
     */
    private void getData() {
        final ProgressDialog pd = new ProgressDialog(getContext());
        // Shown on the first load and on a retry from the failure alert, because refreshFlag is
        // false in both cases.
        if(!refreshFlag) {
            pd.show();
        }
        // Back cannot close it; only the callbacks below dismiss it.
        pd.setCancelable(false);
        pd.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // The custom layout replaces the standard spinner and message, over a transparent window
        // background.
        pd.setContentView(R.layout.progressdialog);
        // The request URL is the api_url resource followed directly by "videolist".
        String url = getResources().getString(R.string.api_url)+"videolist";
        AsyncHttpClient client = new AsyncHttpClient();
        // The timeout resource is parsed as an int; text that is not a whole number throws here,
        // before any request is made.
        client.setTimeout(Integer.parseInt(getResources().getString(R.string.timeout)));
        RequestParams params = new RequestParams();
        // Category "5" picks this list; the detail screen opened from a row gets no category
        // extra.
        params.put("category", "5");
        client.addHeader("Content-Type", "application/x-www-form-urlencoded");

        client.post(url, params,
                new TextHttpResponseHandler() {

                    @Override
                    public void onFailure(int statusCode, Header[] headers,
                                          String responseString, Throwable throwable) {
                        // The screen was left and its activity is gone: nothing is left to update.
                        if (getActivity() == null) {
                            return;
                        }
                        // Clears the swipe spinner on failure too, so a failed refresh does not
                        // leave it turning.
                        swipeContainer.setRefreshing(false);
                        refreshFlag = false;
                        AlertDialog.Builder builder1 = new AlertDialog.Builder(getActivity());
                        builder1.setTitle(R.string.alert_alert);
                        builder1.setMessage(R.string.alert_responce_fail);
                        builder1.setCancelable(true);
                        builder1.setNeutralButton(
                                R.string.retry,
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                        // refreshFlag was reset above, so the retried load shows
                                        // the dialog.
                                        getData();
                                    }
                                });

                        builder1.setNegativeButton(
                                R.string.cancel,
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                        // Closing the alert keeps the previous list on screen and
                                        // makes no new request.
                                        dialog.cancel();
                                    }
                                });

                        AlertDialog alert11 = builder1.create();
                        alert11.show();

                        // Dismissing a dialog that refreshFlag kept hidden has no visible effect.
                        pd.dismiss();

                    }

                    @Override
                    public void onSuccess(int statusCode, Header[] headers,
                                          String responseString) {
                        if (getActivity() == null) {
                            return;
                        }
                        swipeContainer.setRefreshing(false);
                        refreshFlag = false;
                        // The dialog goes before parsing, so none of the branches below has to
                        // dismiss it.
                        pd.dismiss();
                        // A null or empty body changes nothing on screen except for the toast.
                        if(responseString == null || responseString.equals("")) {
                            Toast.makeText(getActivity(), R.string.alert_responce_unreadable, Toast.LENGTH_SHORT).show();
                        } else {
                            try {
                                JSONObject jsonObject = new JSONObject(responseString);
                                // Read before clear(): a missing code or status key jumps to the
                                // catch with the earlier rows still in the list.
                                String code = jsonObject.getString("code");
                                String status = jsonObject.getString("status");
                                // Past this point, a non-200 code or a bad item leaves the list
                                // emptied or only partly filled.
                                dataPOJOs.clear();

                                // Success means exactly the text "200"; any other code shows the
                                // server's status message instead.
                                if (code.equals("200")) {
                                    JSONArray response_data=jsonObject.getJSONArray("videos");
                                    for (int i = 0; i<response_data.length();i++){
                                        DataPOJO dataPOJO = new DataPOJO();
                                        JSONObject object = response_data.getJSONObject(i);
                                        // All ten keys are required for each item. One missing key
                                        // aborts the loop with the list cleared and partly
                                        // refilled; the catch shows those rows and tells the user.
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

                                    // An empty array swaps the list for the no-data layout and
                                    // keeps the old adapter, whose list is the same, now empty,
                                    // object.
                                    if (dataPOJOs.size() > 0) {
                                        rv.setVisibility(View.VISIBLE);
                                        llNoData.setVisibility(View.GONE);
                                        setupRecyclerView(rv);

                                    } else {

                                        rv.setVisibility(View.GONE);
                                        llNoData.setVisibility(View.VISIBLE);

                                    }
                                } else {
                                    // Rebuilds over the emptied list and leaves the visibility of
                                    // the list and the no-data layout as the previous load set it.
                                    setupRecyclerView(rv);
                                    Toast.makeText(getActivity(), status, Toast.LENGTH_SHORT).show();
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                                // For example, a reply whose second item lacks "total_likes" shows
                                // one row, while a reply lacking "status" shows the old rows
                                // again.
                                setupRecyclerView(rv);
                                Toast.makeText(getActivity(), R.string.alert_responce_unreadable, Toast.LENGTH_SHORT).show();
                            }
                        }
                    }
                });
    }
    /**
     * Always builds a new adapter. The layout manager is set first because the adapter's
     * constructor checks the type of rv's manager.
     */
    private void setupRecyclerView(RecyclerView recyclerView) {
        recyclerView.setLayoutManager(mLayoutManager);
        mAdapter = new RecyclerViewAdapter(getActivity(), dataPOJOs, rv);

        recyclerView.setAdapter(mAdapter);

    }


    /**
     * Binds the shared list to list_item_review rows with title, date, poster, rating, likes and
     * comments. Both the whole row and its rating area open the detail screen.
     */
    public class RecyclerViewAdapter
            extends RecyclerView.Adapter<RecyclerView.ViewHolder> {


        private final TypedValue mTypedValue = new TypedValue();
        private int mBackground;
        ArrayList<DataPOJO> dataPOJOs;
        /**
         * Codes returned by getItemViewType; onCreateViewHolder does not read them.
         */
        private final int VIEW_ITEM = 1;
        private final int VIEW_PROG = 0;

        /**
         * homelist is kept as the same object, so the changes the fragment makes to its list reach
         * this adapter.
         */
        public RecyclerViewAdapter(Context context, ArrayList<DataPOJO> homelist, RecyclerView rv) {
            context.getTheme().resolveAttribute(R.attr.selectableItemBackground, mTypedValue, true);
            mBackground = mTypedValue.resourceId;

            this.dataPOJOs = homelist;
            // setupRecyclerView sets the LinearLayoutManager before building this adapter, so this
            // branch runs on every load.
            if (rv.getLayoutManager() instanceof LinearLayoutManager) {

                final LinearLayoutManager linearLayoutManager = (LinearLayoutManager) rv.getLayoutManager();

                // Replaces the listener of the adapter built by the previous load.
                rv.clearOnScrollListeners();
                rv.addOnScrollListener(new RecyclerView.OnScrollListener() {
                    @Override
                    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                        super.onScrolled(recyclerView, dx, dy);

                    }
                });
            }
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Both view types inflate this one layout, since viewType is not read.
            View v = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.list_item_review, parent, false);
            return new ViewHolder(v);
        }

        @Override
        public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
            ((ViewHolder)holder).mTextView.setText(dataPOJOs.get(position).getName());
            ((ViewHolder) holder).mtextViewDate.setText("Realse date :"+dataPOJOs.get(position).getRelease_date());
            // Glide fills the poster from the image string. The next lines make the rating area
            // visible on every bind and set the counts as raw text plus a suffix, so "12" becomes
            // "12 Likes". average_review is parsed as a float, so "3.5" gives the bar a rating of
            // 3.5, and text that is not a number throws NumberFormatException while binding.
            Glide.with(getActivity()).load(dataPOJOs.get(position).getImage()).into(((ViewHolder) holder).ivImage);
            ((ViewHolder) holder).llRating.setVisibility(View.VISIBLE);
            ((ViewHolder) holder).viewRate.setVisibility(View.VISIBLE);
            ((ViewHolder) holder).mtvLikesCount.setText(dataPOJOs.get(position).getTotal_likes()+" Likes");
            ((ViewHolder) holder).mtvCommentsCount.setText(dataPOJOs.get(position).getTotal_comments()+" Rating and Comments");
            ((ViewHolder) holder).ratingBar.setRating(Float.parseFloat(dataPOJOs.get(position).getAverage_review()));

            ((ViewHolder) holder).mView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Opens DetailActivity with the vid, image and name of the entry at the
                    // position captured when this row was bound, and with "from" set to "0".
                    final Context context = v.getContext();
                    Intent intent = new Intent(context, DetailActivity.class);
                    // The poster view of this row is the shared element, under the name "anim".
                    ActivityOptionsCompat options = ActivityOptionsCompat.makeSceneTransitionAnimation(getActivity(),
                            ((ViewHolder) holder).ivImage, "anim");
                    intent.putExtra("vid", dataPOJOs.get(position).getVid());
                    intent.putExtra("photo", dataPOJOs.get(position).getImage());
                    intent.putExtra("name", dataPOJOs.get(position).getName());
                    intent.putExtra("from", "0");
                    // The fragment's startActivity carries the transition options bundle along
                    // with the intent.
                    startActivity(intent, options.toBundle());
                }
            });

            ((ViewHolder) holder).llRating.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Same launch as the row click, so tapping the rating area opens the same
                    // detail screen with the same transition.
                    final Context context = v.getContext();
                    Intent intent = new Intent(context, DetailActivity.class);
                    ActivityOptionsCompat options = ActivityOptionsCompat.makeSceneTransitionAnimation(getActivity(),
                            ((ViewHolder) holder).ivImage, "anim");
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
            // Follows the shared list, so the count drops to zero as soon as getData clears it.
            return dataPOJOs.size();
        }

        @Override
        public int getItemViewType(int position) {
            // getData adds only newly built objects, so its rows report VIEW_ITEM; a null entry
            // would report VIEW_PROG.
            return dataPOJOs.get(position) != null ? VIEW_ITEM : VIEW_PROG;
        }

        /**
         * Holds the row's child views, found once when the row is inflated, including the rating
         * area, which binding shows.
         */
        public class ViewHolder extends RecyclerView.ViewHolder {
            public final View mView;
            public final TextView mTextView;
            public final CardView mCard_view;
            public final ImageView ivImage;
            public final TextView mtextViewDate;
            public final LinearLayout llRating;
            public final RatingBar ratingBar;
            public final TextView mtvLikesCount;
            public final TextView mtvCommentsCount;
            public final View viewRate;

            public ViewHolder(View view) {
                super(view);
                mView = view;
                mCard_view = (CardView) view.findViewById(R.id.card_view);
                mTextView = (TextView) view.findViewById(R.id.textViewTitle);
                ivImage = (ImageView)view.findViewById(R.id.ivImage);
                mtextViewDate = (TextView) view.findViewById(R.id.textViewDate);
                mtvLikesCount = (TextView) view.findViewById(R.id.tvLikesCount);
                mtvCommentsCount = (TextView) view.findViewById(R.id.tvCommentsCount);
                llRating = (LinearLayout) view.findViewById(R.id.llRating);
                ratingBar = (RatingBar) view.findViewById(R.id.ratingBar);
                viewRate = view.findViewById(R.id.viewRate);
            }

            @Override
            public String toString() {
                // Appends the title text shown at the time of the call.
                return super.toString() + " '" + mTextView.getText();
            }
        }

    }

}
