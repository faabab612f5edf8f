package com.welvalia.tapper.ui.adapters;

import android.content.Context;
import android.location.Location;
import android.net.Uri;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.TextView;

import com.welvalia.tapper.R;
import com.welvalia.tapper.entities.Store;
import com.welvalia.tapper.entities.StoreAux;
import com.squareup.picasso.Picasso;

import io.realm.RealmResults;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class StoresListAdapter extends BaseAdapter implements Filterable {

    private static final String TAG = StoresListAdapter.class.getSimpleName();
    private List<StoreAux> filteredData;
    private List<StoreAux> stores;
    private Filter mFilter;
    private Context context;
    private final Location lastLocation;
    private boolean isBoxChecked;

    /**
     * Puts stores with a tapper before those without. Within each group, stores are ordered by
     * ascending distance when a location is known. Without a location, members of a group compare
     * equal, and the stable Collections.sort keeps their previous order. For A with a tapper 900 m
     * away and B without one 100 m away, compare(A, B) reaches the last branch and returns -1, so
     * A comes first even though it is farther.
     */
    private static class StoresComparator implements Comparator<StoreAux> {
        private final Location lastLocation;

        public StoresComparator(Location lastLocation) {
            this.lastLocation = lastLocation;
        }

        @Override public int compare(StoreAux lhs, StoreAux rhs) {
            int comp;
            if (lhs.hasTapper() && rhs.hasTapper()) {
                if (lastLocation != null) {
                    comp = Double.compare(lhs.getDistance(lastLocation), rhs.getDistance(lastLocation));
                } else {
                    comp = 0;
                }
            } else if (!lhs.hasTapper()) {
                if (rhs.hasTapper()) {
                    comp = 1;
                } else if (lastLocation != null) {
                    comp = Double.compare(lhs.getDistance(lastLocation), rhs.getDistance(lastLocation));
                } else {
                    comp = 0;
                }
            } else {
                comp = -1;
            }
            return comp;
        }
    }

    /**
     * Constructor for the adapter.
     *
     * @param context        The context from where the Adapter is being created
     * @param storesResult         Stores to be shown on the list
     * @param lastLocation   Last device location
     */
    public StoresListAdapter(Context context, RealmResults<Store> storesResult,
                             Location lastLocation) {
        this.context = context;
        this.lastLocation = lastLocation;

        storesResult.sort("distance");
        stores = new ArrayList<>();
        for (Store store : storesResult) {
            StoreAux st = new StoreAux(store);
            stores.add(st);
        }

        // setFilteredData sorts in place, so stores itself ends up in comparator order.
        setFilteredData(stores);
        mFilter = new ItemFilter();
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        StoreAux store = filteredData.get(i);

        LayoutInflater inflater =
                (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        view = inflater.inflate(R.layout.list_item, viewGroup, false);

        TextView title = (TextView) view.findViewById(R.id.list_title);
        title.setText(store.getName());

        TextView type = (TextView) view.findViewById(R.id.list_type);
        type.setText(store.getMainCategory());

        ImageView hasTapper = (ImageView) view.findViewById(R.id.list_hasTapper);
        if (store.hasTapper()) {
            hasTapper.setImageResource(R.drawable.ic_tupper_green);
        } else {
            hasTapper.setImageResource(R.drawable.ic_tupper_red);
        }

        TextView distance = (TextView) view.findViewById(R.id.list_distance);
        if (lastLocation != null) {
            distance.setText(getDistanceString(store.getDistance(lastLocation)));
        } else {
            distance.setText(R.string.distance_not_available);
        }

        ImageView storeIcon = (ImageView) view.findViewById(R.id.store_icon);
        // The icon comes from the store's thumbnail URL.
        Uri uri = Uri.parse(store.getThumbnailUrl());
        Log.d(TAG, "store: " + store.getName() + ", thumbnail: " + uri);
        Picasso.with(context).load(uri).into(storeIcon);

        return view;
    }

    /**
     * Truncates rather than rounds: 350.7 gives "350 m" and 2500 gives "2 km". Zero or negative
     * distances show "0 m".
     */
    private String getDistanceString(double distance) {
        String distanceStr;
        if (distance > 0 && distance < 1000) {
            distanceStr = Integer.toString((int) distance) + " m";
        } else if (distance > 1000) {
            distanceStr = Integer.toString((int) (distance / 1000)) + " km";
        } else {
            distanceStr = "0 m";
        }
        return distanceStr;
    }

    @Override
    public int getCount() {
        return filteredData.size();
    }

    @Override
    public Object getItem(int i) {
        return filteredData.get(i);
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }

    @Override
    public boolean isEmpty() {
        return filteredData.isEmpty();
    }

    @Override
    public Filter getFilter() {
        if (mFilter == null) {
            mFilter = new ItemFilter();
        }
        return mFilter;
    }

    /**
     * This only stores the flag. The list does not change until the filter runs again, and
     * performFiltering reads the flag at that point.
     */
    public void setIsBoxChecked(boolean isBoxChecked) {
        this.isBoxChecked = isBoxChecked;
    }

    /**
     * Keeps the given list itself, not a copy, and sorts it in place using the adapter's location.
     */
    private void setFilteredData(List<StoreAux> input) {
        filteredData = input;
        Collections.sort(filteredData, new StoresComparator(lastLocation));
    }

    private class ItemFilter extends Filter {

        @Override
        protected FilterResults performFiltering(CharSequence constraint) {

            // The constraint must not be null, or toString throws.
            String filterString = constraint.toString().toLowerCase();
            Boolean filterableBoolean;

            Log.d(TAG, "filterString - " + filterString + " " + Boolean.toString(isBoxChecked));

            FilterResults results = new FilterResults();

            // Filtering always starts from the full stores list, so choosing one category and then
            // another does not narrow cumulatively.
            final List<StoreAux> list = stores;
            int count = list.size();
            final ArrayList<StoreAux> nList = new ArrayList<>(count);
            String filterableString;

            if (filterString == null || filterString.length() == 0 || (filterString.equalsIgnoreCase("Todo") && !isBoxChecked)) {
                results.values = stores;
                results.count = stores.size();
                Log.d(TAG, "no filter implemented");
            } else {
                if (filterString.length() > 0 && !isBoxChecked) {

                    for (int i = 0; i < count; i++) {
                        // getMainCategory must not return null for any store, or the lower-casing
                        // throws.
                        filterableString = list.get(i).getMainCategory().toLowerCase();
                        Log.d(TAG, "filterableString: " + filterableString);
                        if (filterableString.equalsIgnoreCase(filterString)) {
                            Log.d(TAG, list.get(i).getMainCategory() + "-" + Boolean.toString(list.get(i).hasTapper()));
                            nList.add(list.get(i));

                        }

                    }
                    results.values = nList;
                    results.count = nList.size();
                    Log.d(TAG, "filter implemented: string and not checked " + filterString + " " + isBoxChecked);

                } else if (filterString.equalsIgnoreCase("Todo") && isBoxChecked) {

                    Log.d(TAG, "TamanoLista: " + count);
                    for (int i = 0; i < count; i++) {
                        filterableBoolean = list.get(i).hasTapper();
                        if (filterableBoolean) {
                            Log.d(TAG, list.get(i).getMainCategory() + "-" + Boolean.toString(list.get(i).hasTapper()));

                            nList.add(list.get(i));
                        }
                    }
                    results.values = nList;
                    results.count = nList.size();
                    Log.d(TAG, "filter implemented: no string and checked " + filterString + " " + isBoxChecked);

                } else {

                    for (int i = 0; i < count; i++) {
                        filterableString = list.get(i).getMainCategory().toLowerCase();
                        filterableBoolean = list.get(i).hasTapper();
                        if (filterableString.equalsIgnoreCase(filterString) && filterableBoolean) {
                            Log.d(TAG, list.get(i).getMainCategory() + "-" + Boolean.toString(list.get(i).hasTapper()));
                            nList.add(list.get(i));

                        }

                    }


                    results.values = nList;
                    results.count = nList.size();
                    Log.d(TAG, "filter implemented: string and checked " + filterString + " " + isBoxChecked);
                }
            }
            Log.d(TAG, "filter performed");


            return results;
        }

        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            // Android's Filter runs performFiltering on a worker thread and this method on the UI
            // thread, so isBoxChecked is read on the worker while the list is updated here.
            @SuppressWarnings("unchecked")
            List<StoreAux> stAux = (List<StoreAux>) results.values;
            setFilteredData(stAux);
            Log.d(TAG, "publishResults: " + filteredData.size());
            notifyDataSetChanged();
        }
    }
}
