/*
 * Shows a fixed list of stores, one row per store with its name, main category, a green or red
 * icon chosen by hasTapper, the distance from a given location and a logo loaded by Picasso. The
 * constructor copies each Store of the given RealmList into a StoreAux once, so rows are bound
 * from that copy and not from the Realm list. The distance text uses the location passed at
 * construction, and when that is null every row shows the distance_not_available string.
 */
package com.welvalia.tapper.ui.adapters;

import android.content.Context;
import android.location.Location;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.welvalia.tapper.R;
import com.welvalia.tapper.entities.Store;
import com.welvalia.tapper.entities.StoreAux;
import com.squareup.picasso.Picasso;

import io.realm.RealmList;

import java.util.ArrayList;
import java.util.List;

public class FavsListAdapter extends BaseAdapter
{
    private List<StoreAux> stores;
    private Context context;
    private final Location lastLocation;

    public FavsListAdapter(Context context, RealmList<Store> storesResult, Location lastLocation)
    {
        this.context = context;
        this.lastLocation = lastLocation;

        stores = new ArrayList<>();
        for (Store store : storesResult)
        {
            StoreAux st = new StoreAux(store);
            stores.add(st);
        }
    }


    @Override
    public View getView(int i, View view, ViewGroup viewGroup)
    {
        StoreAux store = stores.get(i);

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // A new row is inflated on every call and the view passed in for reuse is replaced, so
        // nothing from a previously shown row carries over.
        view = inflater.inflate(R.layout.list_item, viewGroup, false);

        TextView title = (TextView) view.findViewById(R.id.list_title);
        title.setText(store.getName());

        TextView type = (TextView) view.findViewById(R.id.list_type);
        type.setText(store.getMainCategory());

        ImageView hasTapper = (ImageView) view.findViewById(R.id.list_hasTapper);
        if (store.hasTapper())
        {
            hasTapper.setImageResource(R.drawable.ic_tupper_green);
        }
        else
        {
            hasTapper.setImageResource(R.drawable.ic_tupper_red);
        }

        TextView distance = (TextView) view.findViewById(R.id.list_distance);
        if(lastLocation != null)
        {
            distance.setText(getDistanceString(store.getDistance(lastLocation)));
        }
        else
        {
            distance.setText(R.string.distance_not_available);
        }

        ImageView storeIcon = (ImageView) view.findViewById(R.id.store_icon);
        Uri uri = Uri.parse(store.getLogoUrl());
        Picasso.with(context).load(uri).into(storeIcon);

        return view;
    }

    /**
     * Turns metres into a label by truncation, not rounding: 350.7 gives "350 m" and 2500 gives "2
     * km", because the cast to int drops the fraction. Zero or negative distances reach the last
     * branch and show "0 m".
     */
    private String getDistanceString(double distance)
    {
        String distanceStr;
        if (distance > 0 && distance < 1000)
        {
            distanceStr = Integer.toString((int) distance) + " m";
        }
        else if (distance > 1000)
        {
            distanceStr = Integer.toString((int) (distance/1000)) + " km";
        }
        else
        {
            distanceStr = "0 m";
        }
        return distanceStr;
    }

    @Override
    public int getCount()
    {
        return stores.size();
    }

    @Override
    public Object getItem(int i)
    {
        return stores.get(i);
    }

    @Override
    public long getItemId(int i)
    {
        // Every row reports the same id, 0.
        return 0;
    }

    @Override
    public boolean isEmpty()
    {
        return stores.isEmpty();
    }
}
