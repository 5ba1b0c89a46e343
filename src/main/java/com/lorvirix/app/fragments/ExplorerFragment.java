/*
 * Builds the explorer page. The category list first shows only the two special entries, then is
 * rebuilt when WebserviceList.getCategories answers, and the same loaded list goes to
 * NavigationActivity. A search calls WebserviceList.search and hands the finished result to a new
 * SelectionFragment. A category tap hands over only the Category, so that screen does its own
 * loading. Both push onto NavigationActivity's stack, so the host must be a NavigationActivity.
 */
package com.lorvirix.app.fragments;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorvirix.app.R;
import com.lorvirix.app.activities.NavigationActivity;
import com.lorvirix.app.modeldata.Category;
import com.lorvirix.app.webservices.MyJsonHTTPHandler;
import com.lorvirix.app.webservices.WebserviceList;

import cz.msebera.android.httpclient.Header;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The explorer page (pager item 1): a search box and the list of categories, led by the two
 * special lists SelectionFragment knows (101 friends, 102 exclusives). A tap or a search stacks a
 * SelectionFragment. The categories loaded here are also handed to NavigationActivity, which
 * the event cells use for their category labels.
 */
public class ExplorerFragment extends Fragment {

    /**
     * Ids given to the two special entries. SelectionFragment reads the category id to tell them
     * apart from server categories.
     */
    static final int FRIENDS = 101;
    static final int EXCLUSIVES = 102;

    private RecyclerView recyclerView;
    private EditText search;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_explorer, null);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        recyclerView = (RecyclerView) view.findViewById(R.id.recycler_explorer);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false));
        // This shows the two special entries at once, whether or not the server answers later.
        showCategories(new ArrayList<Category>());

        search = (EditText) view.findViewById(R.id.search_text);
        search.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Either the keyboard's search action or an Enter key-down runs the search. A
                // hardware Enter sends a down and then an up event, and only the down searches, so
                // one press gives one search.
                if (actionId == EditorInfo.IME_ACTION_SEARCH
                        || (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_DOWN)) {
                    search();
                    return true;
                }
                return false;
            }
        });

        ImageView searchButton = (ImageView) view.findViewById(R.id.search_button);
        searchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                search();
            }
        });

        // There is no failure override, so if this call fails only the special entries stay
        // listed.
        WebserviceList.getCategories(new MyJsonHTTPHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONArray response) {
                super.onSuccess(statusCode, headers, response);
                List<Category> loaded = Category.buildFromJSONArray(response);

                // The answer can come after the fragment is detached; the guard also protects
                // getString inside showCategories.
                if (getActivity() != null) {
                    ((NavigationActivity) getActivity()).setCategories(loaded);
                    showCategories(loaded);
                }
            }
        });
    }

    // The special lists first, then the server's categories in its order.
    private void showCategories(List<Category> loaded) {
        // A new list is built on each call, so the second call (after loading) does not add the
        // special entries twice.
        List<Category> categories = new ArrayList<>();
        categories.add(specialCategory(FRIENDS, getString(R.string.where_friends)));
        categories.add(specialCategory(EXCLUSIVES, getString(R.string.exclusives_offers)));
        categories.addAll(loaded);

        recyclerView.setAdapter(new CategoryAdapter(categories));
    }

    // Category has no public constructor: the special entries are built like the server's ones.
    private Category specialCategory(int id, String name) {
        // put only fails for a null key or a non-finite number, so with these values the catch is
        // not reached.
        JSONObject object = new JSONObject();
        try {
            object.put("id", id);
            object.put("name", name);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return Category.buildFromJSON(object);
    }

    private void openCategory(Category category) {
        SelectionFragment selectionFragment = new SelectionFragment();
        // 101 and 102 load their own list; the other ids load the long list of that category.
        selectionFragment.setCategory(category);
        ((NavigationActivity) getActivity()).addStackedFragment(selectionFragment, true);
    }

    private void search() {
        // Trimmed, so a box of only spaces gives "" and no request is made.
        final String query = search.getText().toString().trim();
        if (query.isEmpty())
            return;

        WebserviceList.search(query, new MyJsonHTTPHandler(getActivity()) {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONArray response) {
                super.onSuccess(statusCode, headers, response);
                // The search result may arrive after the user has left this page.
                if (getActivity() == null)
                    return;

                SelectionFragment selectionFragment = new SelectionFragment();
                // Both the query text and the raw result array are passed on; this fragment does
                // not parse the results.
                selectionFragment.setSearch(query);
                selectionFragment.setSearchArray(response);
                ((NavigationActivity) getActivity()).addStackedFragment(selectionFragment, true);
            }
        });
    }

    private class CategoryAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        private List<Category> datas;

        CategoryAdapter(List<Category> datas) {
            this.datas = datas;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.explorer_cell, parent, false);
            return new ViewHolder(v);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            // Final so the listener captures this position's category. The listener is set again
            // on every bind, so a recycled row opens its current category.
            final Category category = datas.get(position);
            ViewHolder viewHolder = (ViewHolder) holder;

            viewHolder.name.setText(category.getName());
            viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openCategory(category);
                }
            });
        }

        @Override
        public int getItemCount() {
            // A null list shows no rows.
            return (datas == null) ? 0 : datas.size();
        }
    }

    private static class ViewHolder extends RecyclerView.ViewHolder {

        private TextView name;

        ViewHolder(View itemView) {
            super(itemView);
            name = (TextView) itemView.findViewById(R.id.name);
        }
    }
}
