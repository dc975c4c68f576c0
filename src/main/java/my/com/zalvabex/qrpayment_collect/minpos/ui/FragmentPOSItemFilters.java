/*
 * Shows a list of item categories the user can tick to filter Mini POS products, taken from the
 * local category table or, when that is stale or empty, from a POST request to the server.
 * setupViews picks the source: it reads the time of the last successful fetch from preferences and
 * fetches only when more than a day has passed and a network is connected; otherwise
 * showCategories loads stored rows and falls back to a fetch when none are stored.
 * CategoryFetchTask queues the Volley request and parses the JSON reply. It hands each category
 * through publishProgress to onProgressUpdate, which writes it to the database and appends it to
 * the adapter. Categories whose ids are in the activity's selection come back ticked.
 */
package my.com.zalvabex.qrpayment_collect.minpos.ui;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.ProgressBar;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NoConnectionError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import my.com.zalvabex.qrpayment_collect.R;
import my.com.zalvabex.qrpayment_collect.db.CategoryDbHelper;
import my.com.zalvabex.qrpayment_collect.minpos.adapter.FilterOptionAdapter;
import my.com.zalvabex.qrpayment_collect.minpos.model.FilterOption;
import my.com.zalvabex.qrpayment_collect.ui.dialog.DialogUtils;
import my.com.zalvabex.qrpayment_collect.util.AppUtils;
import my.com.zalvabex.qrpayment_collect.util.NetworkUtils;
import my.com.zalvabex.qrpayment_collect.util.PreferenceHelper;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The host must be ActivityMiniPOS, because onViewCreated casts getActivity() to it and any other
 * host throws ClassCastException.
 */
public class FragmentPOSItemFilters  extends Fragment {

    /**
     * Starts over the empty categories list and gets rows either all at once through setOptions or
     * one at a time through add.
     */
    private FilterOptionAdapter categoryAdapter;
    private ArrayList<FilterOption> categories;
    /**
     * The list the activity returns from getSelectedItems, holding category ids as strings; it
     * goes to the fetch task, which uses it to decide which rows start ticked.
     */
    private ArrayList<String> selectedCategories;

    private CategoryDbHelper database;

    private ActivityMiniPOS miniPosActivity;
    private ListView categoryListView;
    private Unbinder unbinder;

    private static String TAG = "FragmentPOSItemFilters";

    /**
     * Hidden in onCreateView; the fetch task shows it while the request runs and hides it when an
     * answer or an error arrives.
     */
    @BindView(R.id.pb_loading_filter_progressbar)
    ProgressBar mFilterPregressBar;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_pos_filter_options, container, false);
        // Binding has to happen before the progress bar is touched on the next line, and the
        // returned Unbinder is released in onDestroyView.
        unbinder = ButterKnife.bind(this, view);
        mFilterPregressBar.setVisibility(View.GONE);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // setupViews relies on this cast for the toolbar calls and the current selection.
        miniPosActivity = (ActivityMiniPOS) getActivity();
        setupViews(view);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Sets the bound progress bar field back to null now that the view is gone.
        unbinder.unbind();
    }

    private void setupViews(View view) {
        // The same helper serves both routes: fetchCategories clears it and showCategories reads
        // from it.
        database = CategoryDbHelper.getInstance(miniPosActivity);
        categories = new ArrayList();
        categoryListView = view.findViewById(R.id.lv_minipos_filter_options);

        categoryAdapter = new FilterOptionAdapter(miniPosActivity,
                categories, miniPosActivity);
        categoryListView.setAdapter(categoryAdapter);
        miniPosActivity.setToolbarTitle("Filter Item By");
        miniPosActivity.hideToolbarButtons();

        selectedCategories = miniPosActivity.getSelectedItems();

        // The value is 0 when no fetch has succeeded yet. The difference from the current time is
        // then the whole epoch time, far above the 86,400,000 ms limit, so a first launch always
        // fetches when online.
        long lastUpdateTime = PreferenceHelper.getLong(miniPosActivity, "ltime_upt_cat", 0L);

        // refresh categories from the server at most once a day
        boolean updateCategories = System.currentTimeMillis() - lastUpdateTime > 60 * 60 * 24 * 1000;
        // Offline with stale data still goes to showCategories, which shows whatever rows are
        // stored.
        if (updateCategories && NetworkUtils.isAnyNetworkConnected(miniPosActivity))
            fetchCategories();
        else showCategories(selectedCategories);
    }

    private void fetchCategories() {
        // Local rows are cleared before the request is queued. Fetched categories reach the
        // local rows and the adapter through onProgressUpdate.
        database.clearAll();
        // The adapter gets rows one by one without being cleared, and it is still empty here
        // because setupViews has just built it over a new list.
        new CategoryFetchTask(getActivity(), categoryAdapter, selectedCategories,
                mFilterPregressBar).execute();

    }

    /**
     * Reads stored rows with the selected ids passed along. An empty table with a network starts a
     * fetch instead, and an empty table offline leaves the list empty.
     */
    private void showCategories(ArrayList<String> selectedFilters) {
        List<FilterOption> storedCategories = database.getCategories(selectedFilters);
        if(storedCategories.size()==0 && NetworkUtils.isAnyNetworkConnected(miniPosActivity)){
           fetchCategories();
        } else {
            categoryAdapter.setOptions(storedCategories);
            categoryAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Static, so it holds no reference to the fragment and works only through the activity,
     * adapter, progress bar and selection handed to its constructor. Its type arguments mean it
     * takes no input, publishes FilterOption values one at a time and returns no result.
     */
    private static class CategoryFetchTask extends AsyncTask<Void, FilterOption, Void> {
        Activity activity;
        SharedPreferences prefs;
        FilterOptionAdapter categoryAdapter;
        private ProgressBar progressBar;
        /**
         * Static, so each new task replaces the selection that every task sees, including one
         * whose reply has not arrived yet.
         */
        static ArrayList<String> selectedIds;
        RequestQueue requestQueue;

        CategoryFetchTask(Activity activity, FilterOptionAdapter categoryAdapter,
                          ArrayList<String> selectedIds, ProgressBar progressBar){
            this.activity = activity;
            // These preferences supply the user name and authentication values sent with the
            // request.
            prefs = AppUtils.getPrefs(this.activity.getApplicationContext());
            this.categoryAdapter = categoryAdapter;
            CategoryFetchTask.selectedIds = selectedIds;
            this.progressBar = progressBar;
        }

        /**
         * Runs on the main thread before doInBackground, so the progress bar can be changed here.
         */
        protected void onPreExecute() {
            super.onPreExecute();
            progressBar.setVisibility(View.VISIBLE);
            progressBar.setIndeterminate(true);
        }

        /**
         * Does nothing, because the reply arrives later through the Volley callbacks, after
         * doInBackground has already returned.
         */
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);

        }

        /**
         * Only builds and queues the request, then returns at once. Volley delivers the response
         * or the error to the lambdas later on the main thread, so parseCategories and showError
         * run outside this background step.
         */
        protected Void doInBackground(Void... voids) {
            StringRequest mApiCall = new StringRequest(Request.Method.POST,
                    "https://qrsvr.payments.example/MobilePayApi/MiniPos/MiniPos_GetListCategory",
                    response -> {
                        parseCategories(response);
                    },
                    error -> {
                        showError(error);
                    }) {
                @Override
                protected Map<String, String> getParams() throws AuthFailureError {
                    Map<String, String> params = new HashMap<String, String>();
                    params.put("UserName", prefs.getString("curr_accname", ""));
                    params.put("Authentication", prefs.getString("authentication", ""));
                    return params;
                }
            };

            // A 20000 ms timeout with zero retries means one attempt, after which the error
            // callback runs.
            mApiCall.setRetryPolicy(new DefaultRetryPolicy(
                    20000,
                    0,
                    DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

            // Each task run creates a new request queue.
            requestQueue = Volley.newRequestQueue(activity.getApplicationContext());
            requestQueue.add(mApiCall);

            return null;
        }

        private void parseCategories(String response){
            // The progress bar is hidden first so that it goes away on every return path,
            // including an empty reply or a JSON error.
            progressBar.setIndeterminate(false);
            progressBar.setVisibility(View.GONE);

            // An empty reply returns before the timestamp is saved, so the next open tries to
            // fetch again.
            if(response == null || response.length()<=0) {
                return;
            }

            try {
                JSONObject json = new JSONObject(response);

                // A reply without a Data key is ignored and also leaves the timestamp unchanged.
                if (json.has("Data")) {
                    JSONArray jsonArr = json.getJSONArray("Data");
                    FilterOption category;
                    for (int i = 0; i < jsonArr.length(); i++) {
                        JSONObject jsonObj = jsonArr.getJSONObject(i);
                        category = new FilterOption();
                        // A missing field leaves the FilterOption default in place. An entry
                        // without CategoryId is never ticked by this code and is still published.
                        if(jsonObj.has("CategoryName"))
                            category.setLabel(jsonObj.getString("CategoryName"));

                        if(jsonObj.has("CategoryId")) {
                            category.setOptionId(jsonObj.getInt("CategoryId"));
                            // Ids are compared as strings: CategoryId 7 becomes "7" and is ticked
                            // only when the selection holds exactly "7".
                            if(selectedIds.contains(String.valueOf(category.getOptionId())))
                                category.setChecked(true);
                            else category.setChecked(false);

                        }
                        publishProgress(category);
                    }
                    // Saved only after every entry has been parsed. If a JSONException stops the
                    // loop partway, the rows already published stay, and a fetch is tried again on
                    // the next open.
                    PreferenceHelper.putLong(activity, "ltime_upt_cat", System.currentTimeMillis());
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        private void showError(VolleyError volleyError){
            progressBar.setIndeterminate(false);
            progressBar.setVisibility(View.GONE);
            // NoConnectionError gets its own message, and every other Volley failure, such as the
            // 20 s timeout, gets the general one.
            if (volleyError instanceof NoConnectionError) {
                DialogUtils.showMessage(activity, "Couldn't connect to server to get categories list", true);
            } else {
                DialogUtils.showMessage(activity, "Couldn't get categories list", true);
            }
        }

        protected void onProgressUpdate(FilterOption... progress) {
            super.onProgressUpdate(progress);
            // Each published category is written to the local table and appended to the list, so
            // both end up in the order the server returned.
            CategoryDbHelper.getInstance(activity).addCategory(progress[0]);
            categoryAdapter.add(progress[0]);
            categoryAdapter.notifyDataSetChanged();
        }
    }
}
