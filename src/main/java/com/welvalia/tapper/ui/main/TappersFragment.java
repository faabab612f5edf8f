/*
 * Inflates my_tappers_list_layout and binds its list_view to a new MyTappersAdapter built from the
 * host activity; getAdapter lets other code reach that adapter.
 */
package com.welvalia.tapper.ui.main;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.welvalia.tapper.R;
import com.welvalia.tapper.ui.adapters.MyTappersAdapter;

public class TappersFragment extends Fragment {

    /**
     * Replaced on every onCreateView.
     */
    private MyTappersAdapter adapter;
    private ListView myTappersListView;

    /**
     * Returns this fragment's latest adapter, or null before its view has been created.
     */
    public MyTappersAdapter getAdapter(){ return adapter;}

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View fragmentView = inflater.inflate(R.layout.my_tappers_list_layout, container, false);

        // Built before setAdapter so the list and the field share one instance; a recreated view
        // replaces the previous adapter.
        adapter = new MyTappersAdapter(getActivity());

        myTappersListView =  fragmentView.findViewById(R.id.list_view);
        myTappersListView.setAdapter(adapter);
        return fragmentView;
    }
}
