/*
 * Binds a list of vehicle categories to card views in a RecyclerView and forwards item taps to an
 * optional listener. onCreateViewHolder inflates a card, and its holder finds the views once and
 * wires up the tap. onBindViewHolder fills those views from the item at that position, formats the
 * daily price and loads the car picture from the server.
 */
package mx.draveto.usuario;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.List;

public class AdpClasificacionAutos extends RecyclerView.Adapter<AdpClasificacionAutos.modInventarioViewHolder> {

    /**
     * Stored as given, not copied, so later changes the caller makes appear once the adapter is
     * notified; getItemCount reads its size.
     */
    private List<modClasificacion> lista_clasificaciones;
    private Context context;

    private OnItemClickListener mListener;

    private int bitono = 0;

    /**
     * Receives the adapter position of the tapped card.
     */
    public interface OnItemClickListener {
        void onItemClick(int position);
    }

    /**
     * May be set or replaced at any time, because holders read mListener when a tap happens, not
     * when they are built.
     */
    public void setOnItemClickListener(OnItemClickListener listener) {
        mListener = listener;
    }

    public AdpClasificacionAutos(Context context, List<modClasificacion> lista_clasificaciones) {
        this.context = context;
        this.lista_clasificaciones = lista_clasificaciones;
    }

    @Override
    public modInventarioViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {

        // attachToRoot is false because RecyclerView adds the view itself.
        View v = LayoutInflater.from(context).inflate(R.layout.card_categoria_auto, viewGroup, false);

        return new modInventarioViewHolder(v);
    }

    @Override
    public int getItemCount() {
        return lista_clasificaciones.size();
    }

    @Override
    public void onBindViewHolder(modInventarioViewHolder modinven, int position) {

        modClasificacion inventario_mod = lista_clasificaciones.get(position);

        // The number format comes from the device locale, so grouping and decimal marks follow it.
        // With comma grouping and dot decimals, 1234.5 becomes "$ 1,234.50" and 0 becomes "$
        // 0.00".
        DecimalFormat f = (DecimalFormat)NumberFormat.getInstance();
        f.applyPattern("$ ###,##0.00");


        modinven.textview_nombrecoche.setText(inventario_mod.getNOMCATVEH());
        modinven.textview_prediodia.setText(f.format(inventario_mod.getIMPORTEPRECIODIA()) + " "+context.getString(R.string.preciopordia)+" "+ context.getString(R.string.iva_incluido));
        modinven.textview_trasmicion.setText(inventario_mod.getTRACATVEH());
        modinven.textview_clasificacion.setText(inventario_mod.getDESCLAVEH());

        modinven.textview_clasificacion.setText(inventario_mod.getDESCLAVEH());
        modinven.textview_placa.setText(inventario_mod.getPLACATVEH());
        modinven.textview_modelo.setText(inventario_mod.getNOMCATVEH());
        modinven.textview_ano.setText(inventario_mod.getMODCATVEH());

        // The picture URL is the server base, then the images path, then the item's image name.
        String url = context.getString(R.string.svr) + context.getString(R.string.url_imagenes_coches) + inventario_mod.getIMGCATVEH();

        // Picasso shows the logo while loading and when the load fails, and scales the picture to
        // fit inside the view.
        Picasso.with(context)
                .load(url)
                .placeholder(R.drawable.logo_renta_v2)
                .error(R.drawable.logo_renta_v2)
                .fit().centerInside()
                .into(modinven.imageViewAuto);

    }


    class modInventarioViewHolder extends RecyclerView.ViewHolder {
        ImageView imageViewAuto;
        TextView textview_ano;
        TextView textview_nombrecoche;
        TextView textview_modelo;
        TextView textview_trasmicion;
        TextView textview_clasificacion;
        TextView textview_placa;
        TextView textview_prediodia;


        public modInventarioViewHolder(final View itemView) {
            super(itemView);

            textview_nombrecoche = (TextView) itemView.findViewById(R.id.TextView_descripcion_carro);
            textview_trasmicion = (TextView) itemView.findViewById(R.id.TextView_Carros_card);
            textview_clasificacion = (TextView) itemView.findViewById(R.id.TextView_CategoriaCarro_card);
            textview_placa = (TextView) itemView.findViewById(R.id.TextView_Placa_card);
            textview_modelo = (TextView) itemView.findViewById(R.id.TextView_Modelo_card);
            textview_prediodia = (TextView) itemView.findViewById(R.id.TextView_diaPrecioCarro_card);

            imageViewAuto = (ImageView) itemView.findViewById(R.id.ImageView_carro_card);
            textview_ano = (TextView) itemView.findViewById(R.id.TextView_Anos_card);

            // The listener is set once per holder. The position is read at tap time because a
            // recycled holder can show a different item. NO_POSITION, which occurs while the item
            // is being removed or the data is changing, is skipped.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    if (mListener != null) {
                        int position = getAdapterPosition();
                        if (position != RecyclerView.NO_POSITION) {
                            mListener.onItemClick(position);
                        }
                    }

                }
            });


        }

    }
}
