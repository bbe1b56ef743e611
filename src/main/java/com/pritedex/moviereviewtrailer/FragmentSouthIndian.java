/*
 * Shows a list of videos fetched from the server and lets the user open one. onCreateView builds
 * the list views and calls getData, which posts category "3" to the videolist endpoint. A swipe
 * down calls getData again with refreshFlag set, so the progress dialog stays hidden. The success
 * handler refills the shared dataPOJOs list from the JSON reply, and setupRecyclerView attaches a
 * new RecyclerViewAdapter over that same list. Tapping a row starts UpcommingMoviewActivity with
 * that video's fields as extras.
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

public class FragmentSouthIndian extends android.support.v4.app.Fragment {
    public FragmentSouthIndian() {

    }

    RecyclerView rv;
    /**
     * Filled by the success handler and handed by reference to each adapter, so clearing or adding
     * here changes what the adapter shows.
     */
    ArrayList<DataPOJO> dataPOJOs = new ArrayList<>();
    private SwipeRefreshLayout swipeContainer;
    /**
     * True only while a swipe refresh is loading. getData reads it to skip the progress dialog,
     * and both response handlers set it back to false.
     */
    private boolean refreshFlag = false;
    private LinearLayout llNoData;
    private boolean apiCall = false;

    private RecyclerViewAdapter mAdapter;
    private LinearLayoutManager mLayoutManager;

    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The flag goes on the host activity's window, so it applies to the whole activity and not
        // just this fragment.
        getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        View view = inflater.inflate(R.layout.activity_list, container, false);
        rv = (RecyclerView) view.findViewById(R.id.recyclerview);
        llNoData = (LinearLayout) view.findViewById(R.id.llNoData);
        rv.setHasFixedSize(true);
        mLayoutManager = new LinearLayoutManager(getActivity());
        // getData runs before swipeContainer is looked up below. This works because the handlers
        // that use swipeContainer run only when the reply arrives, after onCreateView has
        // returned.
        getData();
        swipeContainer = (SwipeRefreshLayout) view.findViewById(R.id.swipeContainer);
        swipeContainer.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Set before getData so no progress dialog is shown; the swipe layout's own
                // spinner marks the load instead.
                refreshFlag = true;
                getData();

            }
        });
        swipeContainer.setColorSchemeResources(R.color.colorPrimary, R.color.colorPrimary, R.color.colorPrimary, R.color.colorPrimary);
        return view;
    }

    private void getData() {
        // A new dialog is made on each call, and whichever handler runs dismisses it, so each
        // request owns exactly one dialog.
        final ProgressDialog pd = new ProgressDialog(getActivity());
        if (!refreshFlag) {
            pd.show();
        }
        pd.setCancelable(false);
        pd.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        pd.setContentView(R.layout.progressdialog);
        String url = getResources().getString(R.string.api_url) + "videolist";
        final AsyncHttpClient client = new AsyncHttpClient();
        // The timeout resource must hold a plain integer string, in milliseconds. Otherwise
        // parseInt throws NumberFormatException here, before any request is sent.
        client.setTimeout(Integer.parseInt(getResources().getString(R.string.timeout)));
        RequestParams params = new RequestParams();
        // The same category value "3" is passed as an extra when a row is tapped.
        params.put("category", "3");
        client.addHeader("Content-Type", "application/x-www-form-urlencoded");
        client.post(url, params, new TextHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                // The screen was left and its activity is gone: nothing is left to update.
                if (getActivity() == null) {
                    return;
                }
                swipeContainer.setRefreshing(false);
                refreshFlag = false;
                AlertDialog.Builder builder1 = new AlertDialog.Builder(getActivity());
                builder1.setTitle(R.string.alert_alert);
                builder1.setMessage(R.string.alert_responce_fail);
                builder1.setCancelable(true);
                builder1.setNeutralButton(R.string.retry, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        // Retry runs the whole request again, with the dialog, as refreshFlag was
                        // reset above.
                        getData();
                    }
                });
                builder1.setNegativeButton(
                        R.string.cancel,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.cancel();
                            }
                        });
                AlertDialog alert11 = builder1.create();
                alert11.show();
                pd.dismiss();
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                if (getActivity() == null) {
                    return;
                }
                swipeContainer.setRefreshing(false);
                // Reset on both outcomes, so the next non-swipe load shows the dialog again.
                refreshFlag = false;
                pd.dismiss();
                // A null or empty body leaves the current list and adapter untouched and only
                // shows the unreadable-response toast.
                if (responseString != null && !responseString.equals("")) {
                    try {
                        DataPOJO dataPOJO ;
                        JSONObject jsonObject = new JSONObject(responseString);
                        // code and status are read before the list is cleared. A reply missing
                        // either key throws to the catch with the previous videos still in place.
                        // For example, a reply of {"code":"200"} keeps whatever list was shown
                        // before.
                        String code = jsonObject.getString("code");
                        String status = jsonObject.getString("status");

                        // The list is cleared before the code check, so a non-200 reply ends with
                        // an empty list. The else branch rebuilds the adapter over it and shows
                        // the server's status text as a toast.
                        dataPOJOs.clear();
                        if (code.equals("200")) {
                            JSONArray response_data = jsonObject.getJSONArray("videos");
                            // Every video needs all thirteen keys. A missing key throws mid-loop
                            // and leaves only the videos parsed so far in the list, which the
                            // catch shows.
                            for (int i = 0; i < response_data.length(); i++) {
                                dataPOJO = new DataPOJO();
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
                            // A 200 reply with zero videos switches to the llNoData view instead
                            // of building an adapter. A non-200 reply leaves both visibilities as
                            // they were.
                            if (dataPOJOs.size() > 0) {
                                rv.setVisibility(View.VISIBLE);
                                llNoData.setVisibility(View.GONE);
                                setupRecyclerView(rv);
                            } else {
                                rv.setVisibility(View.GONE);
                                llNoData.setVisibility(View.VISIBLE);
                            }
                        }else {
                            setupRecyclerView(rv);
                            Toast.makeText(getActivity(), status, Toast.LENGTH_SHORT).show();
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                        setupRecyclerView(rv);
                        Toast.makeText(getActivity(), R.string.alert_responce_unreadable, Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(getActivity(), R.string.alert_responce_unreadable, Toast.LENGTH_SHORT).show();
                }
            }

        });
    }

    /**
     * Called after each reply that reaches it. It replaces the adapter rather than notifying the
     * old one. The layout manager must be set before the adapter is built, because the adapter's
     * constructor checks getLayoutManager() before adding its scroll listener. recyclerView and rv
     * are the same view in every call here.
     */
    private void setupRecyclerView(final RecyclerView recyclerView) {
        recyclerView.setLayoutManager(mLayoutManager);
        mAdapter = new RecyclerViewAdapter(getActivity(), dataPOJOs, rv);
        recyclerView.setAdapter(mAdapter);
    }

    /**
     * Binds each DataPOJO in the given list to a list_item card and opens the detail screen on a
     * tap. It holds the list by reference, so each bind reads whatever the fragment's dataPOJOs
     * holds at that moment.
     */
    public class RecyclerViewAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        private final TypedValue mTypedValue = new TypedValue();
        private final int VIEW_ITEM = 1;
        private final int VIEW_PROG = 0;
        private int mBackground;
        ArrayList<DataPOJO> dataPOJOs;

        public RecyclerViewAdapter(Context context, ArrayList<DataPOJO> homelist, RecyclerView recyclerView) {
            // Resolves the theme's selectableItemBackground attribute to a resource id. The true
            // argument follows references until a final resource is reached.
            context.getTheme().resolveAttribute(R.attr.selectableItemBackground, mTypedValue, true);
            mBackground = mTypedValue.resourceId;
            dataPOJOs = homelist;
            // Each adapter built for this RecyclerView replaces the previous one's scroll listener.
            if (recyclerView.getLayoutManager() instanceof LinearLayoutManager) {
                LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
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
            // viewType is not consulted here: every row uses list_item and the same ViewHolder.
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item, parent, false);
            return new ViewHolder(v);
        }

        @Override
        public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
            ((ViewHolder) holder).mTextView.setText(dataPOJOs.get(position).getName());
            ((ViewHolder) holder).mtextViewDate.setText("Realse date :"+dataPOJOs.get(position).getRelease_date());
            // Glide loads the image URL asynchronously into the card's ImageView, bound to the
            // lifecycle of the fragment's activity.
            Glide.with(getActivity()).load(dataPOJOs.get(position).getImage()).into(((ViewHolder) holder).ivImage);
            ((ViewHolder) holder).mView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Context context = v.getContext();
                    Intent intent = new Intent(context, UpcommingMoviewActivity.class);
                    // The extras copy the tapped video's fields under fixed keys, with category
                    // "3" and from "0" as constants.
                    intent.putExtra("VIDEO_ID", dataPOJOs.get(position).getVideo_id());
                    intent.putExtra("category", "3");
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
            return dataPOJOs.size();
        }

        @Override
        public int getItemViewType(int position) {
            // A null entry would report VIEW_PROG. The success handler only adds newly built
            // DataPOJOs, so every row gets VIEW_ITEM.
            return dataPOJOs.get(position) != null ? VIEW_ITEM : VIEW_PROG;
        }

        public class ViewHolder extends RecyclerView.ViewHolder {
            public final View mView;
            public final TextView mTextView, mtextViewDate;
            public final ImageView ivImage;
            public final CardView mCard_view;

            /**
             * Looks up the card's child views once, so onBindViewHolder can set them without
             * calling findViewById again.
             */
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
                // Adds the row's title text to the default holder description, which helps in
                // logs.
                return super.toString() + " '" + mTextView.getText();
            }
        }
    }
}
