/*
 * Lists the current user's upcoming reservations and lets them be cancelled. The constructor opens
 * the default Realm instance, takes the first stored User and keeps the reservations with that
 * user's email whose date is later than the moment of construction. Each row shows the store name,
 * the formatted date and time, the reservation id, the reserved leftover names and the total
 * price. Tapping the delete icon asks for confirmation. On yes, the reservation is passed to
 * ApiAdapter for deletion and removed from Realm in a transaction, and the list is told to redraw.
 */
package com.welvalia.tapper.ui.adapters;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.welvalia.tapper.R;
import com.welvalia.tapper.entities.Reservation;
import com.welvalia.tapper.entities.ReservedLeftover;
import com.welvalia.tapper.entities.User;
import com.welvalia.tapper.services.ApiAdapter;

import io.realm.Realm;
import io.realm.RealmResults;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class MyTappersAdapter extends BaseAdapter
{
    private Context context;
    private List<Reservation> reservations;
    private Realm realm;

    public MyTappersAdapter(Context context)
    {
        this.context = context;
        // The Realm instance is kept in a field because the delete handler later writes through
        // it.
        realm = Realm.getDefaultInstance();
        Date date = new Date();

        // A User must already be stored. With none, findFirst gives null and the getEmail call
        // below throws.
        User user = realm.where(User.class).findFirst();

        // The cut-off is the time the adapter is built, so a reservation whose date passes while
        // the adapter exists is not dropped by this query.
        this.reservations = realm
                .where(Reservation.class)
                .equalTo("userEmail", user.getEmail())
                .greaterThan("date", date)
                .findAll();

        Log.d("MyTappersAdapter", "reservations: " + reservations);
    }

    @Override
    public int getCount() {
        return reservations.size();
    }

    @Override
    public Object getItem(int position) {
        return reservations.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // Because a fresh row is inflated on every call, the reserve_code text read below is the
        // layout's own text. The id is therefore appended once and not repeated on each bind.
        convertView = inflater.inflate(R.layout.my_tapper_list_item, parent, false);



        if (reservations.size() > 0)
        {
            // Declared final so the delete dialog's listener can reach it.
            final Reservation res = reservations.get(position);



            TextView nombreStore = (TextView) convertView.findViewById(R.id.list_title);
            nombreStore.setText(res.getStore().getName());

            TextView fechaHora = (TextView) convertView.findViewById(R.id.fecha_hora);
            Date fecha = res.getDate();
            SimpleDateFormat formatter = new SimpleDateFormat("dd/MM/yyyy - HH:mm");
            String fechaStr = formatter.format(fecha);
            Log.d("fecha", "fechaString: " + fechaStr);
            fechaHora.setText(fechaStr);


            TextView id = (TextView) convertView.findViewById(R.id.reserve_code);
            id.setText(id.getText() + Integer.valueOf(res.getId()).toString());

            final TextView precioTotal = (TextView) convertView.findViewById(R.id.list_element);

            TextView leftoverList = (TextView) convertView.findViewById(R.id.lista_leftover);

            List<ReservedLeftover> lista = res.getItems();

            String totalString = "";
            // Each leftover name is followed by two line breaks, so items A and B give A, a blank
            // line, B and a blank line.
            for (ReservedLeftover lp : lista) {
                totalString += lp.getName();
                totalString += "\n";
                totalString += "\n";
            }

            leftoverList.setText(totalString);

            ImageView delete = (ImageView) convertView.findViewById(R.id.reserva_delete);

            delete.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    AlertDialog.Builder alert = new AlertDialog.Builder(context);
                    alert.setTitle("Atención");
                    alert.setMessage("¿Estás seguro de que quieres cancelar tu reserva?");
                    alert.setPositiveButton("SI", new DialogInterface.OnClickListener()
                    {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // The server request is made first. The local rows with the same id
                            // are then deleted inside a transaction, and notifyDataSetChanged asks
                            // the list to redraw from reservations.
                            ApiAdapter.getInstance(context).deleteReservation(res);

                            realm.beginTransaction();
                            RealmResults<Reservation> result = realm.where(Reservation.class).equalTo("id", res.getId()).findAll();
                            result.deleteAllFromRealm();
                            realm.commitTransaction();

                            notifyDataSetChanged();
                            dialog.dismiss();
                        }
                    });
                    alert.setNegativeButton("NO", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which)
                        {
                            dialog.dismiss();
                        }
                    });
                    alert.show();
                }
            });

            // Shows up to four decimals with trailing zeros dropped: 12.5 becomes "12.5 €" and 3.0
            // becomes "3 €".
            DecimalFormat df = new DecimalFormat("#.####");
            precioTotal.setText(df.format(res.getTotalPrice()) + " €");

        }
        return convertView;
    }


}
