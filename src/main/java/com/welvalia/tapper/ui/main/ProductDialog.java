/*
 * Shows one stored reservation line's name, type, category, description, unit weight, price and
 * picture, looked up by id in the default Realm. Because only the id is kept, the line must be
 * stored before the dialog's view is made, including after the dialog is recreated.
 */
package com.welvalia.tapper.ui.main;

import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.welvalia.tapper.R;
import com.welvalia.tapper.entities.ReservedLeftover;
import com.squareup.picasso.Picasso;

import io.realm.Realm;

/**
 * Dialog with the details of one product of the store screen. Like StoreDialog, only the line's
 * id goes into the arguments, and onCreateView loads it back from Realm.
 */
public class ProductDialog extends DialogFragment {

    private static final String ARG_PRODUCT_ID = "productId";

    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }

    public static ProductDialog newInstance(ReservedLeftover product) {
        ProductDialog f = new ProductDialog();

        Bundle args = new Bundle();
        // The fragment manager keeps the arguments, so the id survives the dialog being recreated.
        args.putInt(ARG_PRODUCT_ID, product.getId());
        f.setArguments(args);

        return f;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Realm realm = Realm.getDefaultInstance();
        // findFirst gives null when no line has this id, and the getters below would then throw,
        // so the id must match a stored line.
        ReservedLeftover product = realm.where(ReservedLeftover.class).equalTo("id", getArguments().getInt(ARG_PRODUCT_ID)).findFirst();

        // The weight uses getUnitWeight with %.2f in the default locale, so 0.5 shows as 0.50, or
        // 0,50 where the comma is the decimal mark, and an unknown weight shows 0.00; the category
        // must not be null.
        View view = inflater.inflate(R.layout.fragment_product_dialog, container, false);

        ((TextView) view.findViewById(R.id.product_name)).setText(product.getName());
        ((TextView) view.findViewById(R.id.product_type)).setText("Tipo: " + product.getType());
        ((TextView) view.findViewById(R.id.product_category)).setText("Categoría: " + product.getCategory().getName());
        ((TextView) view.findViewById(R.id.product_description)).setText(product.getDescription());
        ((TextView) view.findViewById(R.id.product_weight)).setText("Peso: " + String.format("%.2f", product.getUnitWeight(realm)) + " kg");
        ((TextView) view.findViewById(R.id.product_price)).setText(getString(R.string.food_element_price, product.getPrice()));

        ImageView picture = (ImageView) view.findViewById(R.id.product_picture);
        // Picasso loads the picture in the background and sets it on the view when it arrives.
        Picasso.with(getActivity()).load(product.getPictureURL()).into(picture);

        return view;
    }
}
