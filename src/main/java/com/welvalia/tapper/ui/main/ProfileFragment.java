/*
 * Shows the first stored User's photo and name, the total saved weight across all stored
 * reservations, a star rating derived from that total and a history list of those reservations. A
 * Realm instance opened in onCreateView supplies all data and is closed in onDestroyView.
 */
package com.welvalia.tapper.ui.main;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.welvalia.tapper.R;
import com.welvalia.tapper.entities.Reservation;
import com.welvalia.tapper.entities.ReservedLeftover;
import com.welvalia.tapper.entities.User;
import com.welvalia.tapper.ui.adapters.ProfileHistoryAdapter;
import com.welvalia.tapper.utils.SimpleDividerItemDecoration;
import com.squareup.picasso.Picasso;

import io.realm.Realm;
import io.realm.RealmResults;

/**
 * Displays the profile of an user
 */
public class ProfileFragment extends Fragment {

    /**
     * Static, so it holds the Realm opened by the most recently created instance.
     */
    private static Realm realm;

    private RecyclerView recyclerView;
    private LinearLayoutManager mLayoutManager;
    private RatingBar stars;
    private TextView userName;
    private TextView kilosSaved;
    private ImageView profileImage;
    private User user;

    public ProfileFragment() {
        // Required empty public constructor
    }

    public static ProfileFragment newInstance() {
        Bundle args = new Bundle();
        ProfileFragment fragment = new ProfileFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        realm = Realm.getDefaultInstance();

        View v = inflater.inflate(R.layout.profile_fragment, container, false);

        // Expects at least one User record in Realm.
        user = realm.where(User.class).findFirst();

        profileImage = (ImageView) v.findViewById(R.id.profile_image);
        // The photo is loaded only when a URL is present; otherwise the ImageView keeps its layout
        // default.
        if(user.getPhotoUrl() != null) {
            Picasso.with(getActivity()).load(user.getPhotoUrl()).into(profileImage);
        }

        userName = (TextView) v.findViewById(R.id.username_tv);
        userName.setText(user.getName());

        kilosSaved = (TextView) v.findViewById(R.id.tv_points);

        float count = 0;

        // Sums over every stored reservation, not filtered by user.
        RealmResults<Reservation> reservations = realm.where(Reservation.class).findAll();
        Log.d("ProfileFragment", "reservations: " + reservations);

        for (Reservation elem: reservations) {
            Log.d("ProfileFragment", "items: " + elem.getItems());
            for(ReservedLeftover lp: elem.getItems())
                count += lp.getSavedWeight(realm);
        }


        // Two decimals in the default locale, for example 12.5 becomes "12.50".
        kilosSaved.setText("Llevas salvados " + String.format("%.2f", count) + " kilos. ");

        stars = (RatingBar) v.findViewById(R.id.ratingBar);
        // One star per 10 kilos, for example 35 kilos gives 3.5.
        double fStars = count/10;
        stars.setRating((float) fStars);

        recyclerView = (RecyclerView) v.findViewById(R.id.recycler_view);
        // Vertical scrolling is turned off, so the list does not scroll by itself inside the page.
        mLayoutManager = new LinearLayoutManager(getActivity()) {
            @Override
            public boolean canScrollVertically() {
                return false;
            }
        };
        recyclerView.setLayoutManager(mLayoutManager);
        recyclerView.addItemDecoration(new SimpleDividerItemDecoration(getActivity()));
        recyclerView.setAdapter(new ProfileHistoryAdapter(getActivity(), reservations));


        return v;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        realm.close();
    }

}
