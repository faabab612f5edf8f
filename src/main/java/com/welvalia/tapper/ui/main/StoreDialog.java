/*
 * Dialog that confirms a reservation. It lists its reserved items with quantity and line price,
 * and shows the total. Only item ids cross the argument Bundle; the items are read back from Realm
 * by id when the view is built. Confirming sends the reservation with the first stored User's
 * email, then closes the dialog and finishes the host activity.
 */
package com.welvalia.tapper.ui.main;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.welvalia.tapper.R;
import com.welvalia.tapper.entities.Reservation;
import com.welvalia.tapper.entities.ReservedLeftover;
import com.welvalia.tapper.entities.User;
import com.welvalia.tapper.services.ApiAdapter;

import io.realm.Realm;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

public class StoreDialog extends DialogFragment {

    private static final String ARG_RESERVATION_ID = "reservationId";
    private Button button_confirm;
    private Button button_cancel;
    private Realm realm;
    private int quantity;
    private TextView nombre;
    private TextView cantidad;
    private TextView dinero;
    private TextView precioTot;
    private Double precioTotal;

    /**
     * Stores only the ids of the reservation's items, so those ReservedLeftover records must be
     * persisted in Realm before the dialog is shown.
     */
    public static StoreDialog newInstance(Reservation reservation) {
        StoreDialog f = new StoreDialog();

        ArrayList<Integer> ids = new ArrayList<>();
        for (ReservedLeftover product :reservation.getItems())
            ids.add(product.getId());

        // Supply  input as an argument.
        Bundle args = new Bundle();
        args.putIntegerArrayList(ARG_RESERVATION_ID, ids);
        f.setArguments(args);

        return f;
    }

    @Override public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Reset for each new view.
        precioTotal = (double) 0;
        realm = Realm.getDefaultInstance();

        setStyle(android.support.v4.app.DialogFragment.STYLE_NO_TITLE, android.R.style.Theme_Holo_Light_Dialog_NoActionBar_MinWidth);
        View view = inflater.inflate(R.layout.reserva_dialog, container, false);

        ArrayList<Integer> ids = getArguments().getIntegerArrayList(ARG_RESERVATION_ID);

        RecyclerView productRecyclerView = (RecyclerView) view.findViewById(R.id.productos_recycler);
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(getActivity()) {
            @Override
            public boolean canScrollVertically() {
                return false;
            }
        };

        productRecyclerView.setLayoutManager(mLayoutManager);

        final MyAdapter adapter = new MyAdapter(ids);
        productRecyclerView.setAdapter(adapter);
        // Up to four decimals with trailing zeros dropped, for example 6.0 prints as "6" and
        // 1.23456 as "1.2346".
        DecimalFormat df = new DecimalFormat("#.####");

        precioTot = (TextView) view.findViewById(R.id.precioTotal);
        precioTot.setText(String.valueOf(df.format(adapter.getPrecioTotal())));

        button_confirm = (Button) view.findViewById(R.id.button_confirm);
        button_confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                User user = realm.where(User.class).findFirst();
                // Sends the Realm-managed items and the adapter's total, so this must run while
                // the Realm is still open.
                ApiAdapter.getInstance(getActivity()).reservation(user.getEmail(), adapter.getReservedLeftovers(), adapter.getPrecioTotal());

                // Dismiss the dialog
                dismiss();

                // Confirming also closes the host activity, not just the dialog.
                getActivity().finish();
            }
        });

        button_cancel = (Button) view.findViewById(R.id.button_cancel);
        button_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // After this, the managed items held by the adapter can no longer be read.
        realm.close();
    }

    /**
     * Loads items by id from the dialog's Realm and computes the total once, at construction.
     */
    private class MyAdapter extends RecyclerView.Adapter<MyAdapter.ViewHolder> {

        private List<ReservedLeftover> reservedLeftovers;
        /**
         * Sum of count times price over all items, for example 2 × 1.5 + 1 × 3 = 6.0.
         */
        private double precioTotal = 0;

        public class ViewHolder extends RecyclerView.ViewHolder {
            public TextView nombre;
            public TextView cantidad;
            public TextView dinero;

            public ViewHolder(View view) {
                super(view);
                nombre = (TextView) view.findViewById(R.id.nombre);
                cantidad = (TextView) view.findViewById(R.id.cantidad);
                dinero = (TextView) view.findViewById(R.id.precio);
            }
        }

        public MyAdapter(List<Integer> ids) {
            Log.d("StoreDialog", "onCreateView. ids size: " + ids.size());
            reservedLeftovers = new ArrayList<>();
            for (int id : ids){
                Log.d("Store Dialog", "ReservedProduct id:" + id);
                // Expects every id to exist; the first match is used.
                ReservedLeftover prod = realm.where(ReservedLeftover.class).equalTo("id", id).findFirst();
                Double dineroDouble = prod.getCount() * prod.getPrice();
                precioTotal += dineroDouble;
                reservedLeftovers.add(prod);
            }
        }

        public double getPrecioTotal()  {
            return precioTotal;
        }

        public List<ReservedLeftover> getReservedLeftovers() {
            return reservedLeftovers;
        }
        // Create new views (invoked by the layout manager)
        @Override
        public MyAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // create a new view
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.producto_dialog, parent, false);
            return new ViewHolder(view);
        }

        // Replace the contents of a view (invoked by the layout manager)
        @Override
        public void onBindViewHolder(MyAdapter.ViewHolder holder, int position) {
            ReservedLeftover prod = reservedLeftovers.get(position);

            holder.cantidad.setText(String.valueOf(prod.getCount()));

            holder.nombre.setText(prod.getName());

            DecimalFormat df = new DecimalFormat("#.####");
            // The line price is recomputed here with the same formula used for the total.
            Double dineroDouble = prod.getCount() * prod.getPrice();
            holder.dinero.setText(String.valueOf(df.format(dineroDouble)));
        }

        // Return the size of your data set (invoked by the layout manager)
        @Override
        public int getItemCount() {
            return reservedLeftovers.size();
        }
    }
}
