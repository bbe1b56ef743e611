/*
 * Shows a list of videos fetched from the server's videolist endpoint with category "4", and opens
 * a detail screen for the row that is tapped. onCreateView builds the views and starts the first
 * load, and a swipe-to-refresh repeats it. getData posts a form request. On success it refills the
 * fragment's dataPOJOs list from the JSON "videos" array and builds a new adapter through
 * setupRecyclerView; on failure it offers a retry dialog. The inner adapter holds that same list
 * object, so clearing or refilling it changes what the next bind shows. refreshFlag is set by a
 * swipe and decides whether the blocking progress dialog appears.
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
import android.support.v4.app.Fragment;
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

public class FragmentOthers extends Fragment {

    RecyclerView rv;
    /**
     * Owned by the fragment and handed by reference to every adapter that setupRecyclerView
     * builds; getData clears and refills it in place after each reply that parses.
     */
    ArrayList<DataPOJO> dataPOJOs = new ArrayList<>();
    private RecyclerViewAdapter mAdapter;
    private LinearLayoutManager mLayoutManager;
    private SwipeRefreshLayout swipeContainer;
    private LinearLayout llNoData;
    /**
     * True from a swipe until the next reply; while it is true, getData builds the progress dialog
     * but does not show it, because the swipe spinner already shows progress.
     */
    private boolean refreshFlag = false;
    private boolean apiCall = false;

    public FragmentOthers() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Keeps the display awake while the host activity's window is showing.
        getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        View view = inflater.inflate(R.layout.activity_list, container, false);
        rv = (RecyclerView) view.findViewById(R.id.recyclerview);
        llNoData = (LinearLayout) view.findViewById(R.id.llNoData);
        rv.setHasFixedSize(true);
        // Built once here and reused by every setupRecyclerView call, so each new adapter works
        // with this one manager.
        mLayoutManager = new LinearLayoutManager(getActivity());
        // The callbacks of this request read swipeContainer, which is assigned on the next line.
        getData();
        swipeContainer = (SwipeRefreshLayout) view.findViewById(R.id.swipeContainer);
        swipeContainer.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Both callbacks reset this flag, so a retry or a later load shows the progress
                // dialog again.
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
     * Each call makes its own progress dialog and its own HTTP client and posts category "4", so a
     * swipe during a running load starts a second, independent request. Each callback dismisses
     * only the dialog of its own call. The outcome reaches the user as a toast, the failure alert
     * or the list.
     */
    private void getData() {
        final ProgressDialog pd = new ProgressDialog(getActivity());
        // On the first load and on a retry from the failure alert the flag is false, so the dialog
        // blocks the screen.
        if(!refreshFlag) {
            pd.show();
        }
        // Back cannot close it; it goes only when a callback dismisses it.
        pd.setCancelable(false);
        pd.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // The app's own layout replaces the standard spinner and message, over the transparent
        // window set above.
        pd.setContentView(R.layout.progressdialog);
        // The URL is the api_url string resource with "videolist" appended directly, so the
        // resource must end where that path can follow.
        String url = getResources().getString(R.string.api_url)+"videolist";
        AsyncHttpClient client = new AsyncHttpClient();
        // The timeout resource must hold a whole number; other text makes parseInt throw
        // NumberFormatException before any request is sent.
        client.setTimeout(Integer.parseInt(getResources().getString(R.string.timeout)));
        RequestParams params = new RequestParams();
        // Selects which list the server returns; the same "4" is passed on to the detail screen
        // when a row is tapped.
        params.put("category", "4");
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
                        // Stops the swipe spinner whether or not this load came from a swipe.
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
                                        // Starts a fresh request with its own dialog and client.
                                        getData();
                                    }
                                });

                        builder1.setNegativeButton(
                                R.string.cancel,
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                        // Cancel only closes the alert; no new request is made and
                                        // the list keeps what it showed before.
                                        dialog.cancel();
                                    }
                                });

                        AlertDialog alert11 = builder1.create();
                        alert11.show();

                        // Dismissed after the alert is up; dismissing a dialog that refreshFlag
                        // kept hidden has no visible effect.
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
                        // Dismissed before parsing, so none of the outcomes below leaves a
                        // progress dialog on screen.
                        pd.dismiss();
                        // A null or empty body only shows a toast; the list and the visibility of
                        // its views stay as they were.
                        if(responseString == null || responseString.equals("")) {
                            Toast.makeText(getActivity(), R.string.alert_responce_unreadable, Toast.LENGTH_SHORT).show();
                        } else {
                            try {
                                JSONObject jsonObject = new JSONObject(responseString);
                                // Both keys are read before the list is cleared, so a reply
                                // missing either one jumps to the catch with the earlier rows
                                // still in the list.
                                String code = jsonObject.getString("code");
                                String status = jsonObject.getString("status");
                                // From here on the old rows are gone, whatever code the server
                                // sent.
                                dataPOJOs.clear();

                                // The code is compared as text, so only exactly "200" counts as
                                // success.
                                if (code.equals("200")) {
                                    JSONArray response_data=jsonObject.getJSONArray("videos");
                                    for (int i = 0; i<response_data.length();i++){
                                        DataPOJO dataPOJO = new DataPOJO();
                                        JSONObject object = response_data.getJSONObject(i);
                                        // Every key read below is required. A missing one throws
                                        // JSONException, which ends the loop; the catch shows the
                                        // rows read so far and tells the user.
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

                                    // An empty "videos" array hides the list and shows the no-data
                                    // layout instead of building a new adapter.
                                    if (dataPOJOs.size() > 0) {
                                        rv.setVisibility(View.VISIBLE);
                                        llNoData.setVisibility(View.GONE);
                                        setupRecyclerView(rv);

                                    } else {

                                        rv.setVisibility(View.GONE);
                                        llNoData.setVisibility(View.VISIBLE);

                                    }
                                } else {
                                    // Any other code shows the now empty list and the server's
                                    // status text as a toast; the visibility of the list and the
                                    // no-data layout stays as the last load left it.
                                    setupRecyclerView(rv);
                                    Toast.makeText(getActivity(), status, Toast.LENGTH_SHORT).show();
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                                // For example, if the third item lacks "country", two rows are
                                // shown; if "code" or "status" was missing, the previous rows are
                                // shown again.
                                setupRecyclerView(rv);
                                Toast.makeText(getActivity(), R.string.alert_responce_unreadable, Toast.LENGTH_SHORT).show();
                            }
                        }
                    }
                });
    }
    /**
     * Builds a new adapter on every call instead of notifying the old one. The layout manager is
     * set first so that the adapter's constructor finds a LinearLayoutManager on rv.
     */
    private void setupRecyclerView(RecyclerView recyclerView) {
        recyclerView.setLayoutManager(mLayoutManager);
        mAdapter = new RecyclerViewAdapter(getActivity(), dataPOJOs, rv);

        recyclerView.setAdapter(mAdapter);

    }


    /**
     * Binds each DataPOJO of the shared list to a list_item row showing title, date and poster,
     * and opens the upcoming-movie screen when a row is tapped.
     */
    public class RecyclerViewAdapter
            extends RecyclerView.Adapter<RecyclerView.ViewHolder> {


        private final TypedValue mTypedValue = new TypedValue();
        private int mBackground;
        ArrayList<DataPOJO> dataPOJOs;
        /**
         * Row type codes returned by getItemViewType; onCreateViewHolder does not read them.
         */
        private final int VIEW_ITEM = 1;
        private final int VIEW_PROG = 0;

        /**
         * homelist is stored as the same object, not a copy, so later clear and add calls on the
         * fragment's list are seen here.
         */
        public RecyclerViewAdapter(Context context, ArrayList<DataPOJO> homelist, RecyclerView rv) {
            context.getTheme().resolveAttribute(R.attr.selectableItemBackground, mTypedValue, true);
            mBackground = mTypedValue.resourceId;

            this.dataPOJOs = homelist;
            // setupRecyclerView sets the LinearLayoutManager before it builds this adapter, so
            // this branch runs on every load.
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
            // viewType is ignored, so both row types inflate the same list_item layout.
            View v = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.list_item, parent, false);
            return new ViewHolder(v);
        }

        @Override
        public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
            ((ViewHolder)holder).mTextView.setText(dataPOJOs.get(position).getName());
            ((ViewHolder) holder).mtextViewDate.setText("Realse date :"+dataPOJOs.get(position).getRelease_date());
            // Glide loads the image string as given into the poster view of this row, replacing
            // whatever the recycled row showed before.
            Glide.with(getActivity()).load(dataPOJOs.get(position).getImage()).into(((ViewHolder) holder).ivImage);

            ((ViewHolder) holder).mView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The click reads the list entry at the position that was captured when this
                    // row was bound.
                    final Context context = v.getContext();
                    Intent intent = new Intent(context, UpcommingMoviewActivity.class);
                    intent.putExtra("VIDEO_ID", dataPOJOs.get(position).getVideo_id());
                    // Passes the same category "4" that the request used, along with "from" set to
                    // "0" and every credit field of the entry.
                    intent.putExtra("category", "4");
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
            // Follows the size of the shared list, which getData changes in place.
            return dataPOJOs.size();
        }

        @Override
        public int getItemViewType(int position) {
            // getData adds only newly built objects, so its rows get VIEW_ITEM; a null entry would
            // get VIEW_PROG.
            return dataPOJOs.get(position) != null ? VIEW_ITEM : VIEW_PROG;
        }

        /**
         * Finds the row's child views once per inflated row, so binding does not repeat
         * findViewById.
         */
        public class ViewHolder extends RecyclerView.ViewHolder {
            public final View mView;
            public final TextView mTextView;
            public final CardView mCard_view;
            public final ImageView ivImage;
            public final TextView mtextViewDate;


            public ViewHolder(View view) {
                super(view);
                mView = view;
                mCard_view = (CardView) view.findViewById(R.id.card_view);
                mTextView = (TextView) view.findViewById(R.id.textViewTitle);
                ivImage = (ImageView)view.findViewById(R.id.ivImage);
                mtextViewDate = (TextView) view.findViewById(R.id.textViewDate);

            }

            @Override
            public String toString() {
                // Appends the title currently shown, so a printed holder names its row.
                return super.toString() + " '" + mTextView.getText();
            }
        }

    }
}
