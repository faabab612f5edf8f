package com.welvalia.tapper.ui.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.welvalia.tapper.R;
import com.welvalia.tapper.entities.Reservation;
import com.welvalia.tapper.entities.ReservedLeftover;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

/**
 * RecyclerView adapter for past reservations. It reuses the my_tapper_list_item row layout with
 * the delete icon hidden.
 */
public class ProfileHistoryAdapter extends RecyclerView.Adapter<ProfileHistoryAdapter.ViewHolder> {

    private final Context context;
    private List<Reservation> reservations;

    /**
     * Initialize the dataset of the Adapter.
     *
     * @param dataSet List<Reservation> containing the data to populate views to be used by RecyclerView.
     */
    public ProfileHistoryAdapter(Context context, List<Reservation> dataSet) {
        this.context = context;
        // The caller's list is kept by reference. Changes to it show only after a notify call on
        // this adapter.
        reservations = dataSet;
    }

    // Create new views (invoked by the layout manager)
    @Override
    public ProfileHistoryAdapter.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        // Create a new view.
        View v = LayoutInflater.from(viewGroup.getContext())
                .inflate(R.layout.my_tapper_list_item, viewGroup, false);

        return new ViewHolder(v);
    }

    // Replace the contents of a view (invoked by the layout manager)
    @Override
    public void onBindViewHolder(ProfileHistoryAdapter.ViewHolder viewHolder, final int position) {

        // Get reservation from the dataset at this position and replace the contents of the view
        final Reservation res = reservations.get(position);

        // A reservation without a store does not fail the bind. The title is then left empty.
        try {
            viewHolder.nombreStore.setText(res.getStore().getName());
        } catch (NullPointerException e) {
            e.printStackTrace();
            viewHolder.nombreStore.setText("");
        }


        // Same "dd/MM/yyyy - HH:mm" layout as the upcoming-reservations list, in the default time
        // zone.
        Date fecha = res.getDate();
        SimpleDateFormat formatter = new SimpleDateFormat("dd/MM/yyyy - HH:mm");
        String fechaStr = formatter.format(fecha);
        viewHolder.fechaHora.setText(fechaStr);

        // The id follows the layout's own reserve_code text, also when a recycled row is bound.
        viewHolder.id.setText(context.getString(R.string.reserve_code) + Integer.valueOf(res.getId()).toString());

        List<ReservedLeftover> lista = res.getItems();

        String totalString = "";
        for (ReservedLeftover lp : lista) {
            totalString += lp.getName();
            totalString += "\n";
            totalString += "\n";
        }

        viewHolder.leftoverList.setText(totalString);
        // Past reservations cannot be cancelled. INVISIBLE hides the icon but keeps its space, so
        // rows line up with the other list.
        viewHolder.delete.setVisibility(View.INVISIBLE);
        // Up to four decimals with trailing zeros dropped, e.g. 12.0 becomes "12 €".
        DecimalFormat df = new DecimalFormat("#.####");
        viewHolder.precioTotal.setText(df.format(res.getTotalPrice()) + " €");

    }

    // Return the size of your dataset (invoked by the layout manager)
    @Override
    public int getItemCount() {
        return reservations.size();
    }

    /**
     * Provide a reference to the views for each data item.
     * Complex data items may need more than one view per item, and
     * you provide access to all the views for a data item in a view holder.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {

        public View view;
        public TextView fechaHora;
        public TextView nombreStore;
        public TextView precioTotal;
        public TextView id;
        public TextView leftoverList;
        public ImageView delete;

        /**
         * Instantiates a ViewHolder
         * @param view The View to hold reservations item representation
         */
        public ViewHolder(View view) {
            super(view);
            this.view = view;
            fechaHora = (TextView) view.findViewById(R.id.fecha_hora);
            nombreStore = (TextView) view.findViewById(R.id.list_title);
            precioTotal = (TextView) view.findViewById(R.id.list_element);
            id = (TextView) view.findViewById(R.id.reserve_code);
            leftoverList = (TextView) view.findViewById(R.id.lista_leftover);
            delete = (ImageView) view.findViewById(R.id.reserva_delete);
        }
    }
}
