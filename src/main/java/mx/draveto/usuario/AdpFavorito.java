/*
 * Shows ClsFavorito items in list rows, each giving the item's getsDes and getsDir text. getView
 * inflates item_favorito for new rows and caches both TextViews in a ViewHolder tag. On every call
 * it refills them from the item at that position, so a recycled row never keeps the previous
 * item's text.
 */
package mx.draveto.usuario;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;

public class AdpFavorito extends BaseAdapter {
    private Context oCon;
    private LayoutInflater inflater;
    /**
     * Caller's list, kept by reference; getCount and getItem read it live on each call.
     */
    private ArrayList<ClsFavorito> lstFavorito;

    public AdpFavorito(Context oCon, ArrayList<ClsFavorito> lstFavorito) {
        this.oCon = oCon;
        this.lstFavorito = lstFavorito;
        inflater = LayoutInflater.from(this.oCon);
    }

    private class ViewHolder {
        TextView txtDescripcion,txtDireccion;
    }

    public int getCount() {
        return lstFavorito.size();
    }

    public ClsFavorito getItem(int position) {
        return lstFavorito.get(position);
    }

    public long getItemId(int position) {
        return position;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        AdpFavorito.ViewHolder holder = null;

        if (convertView == null) {

            // Inflated without a parent; the list view attaches the row after getView returns.
            convertView = inflater.inflate(R.layout.item_favorito, null);
            holder = new AdpFavorito.ViewHolder();
            holder.txtDescripcion = (TextView)convertView.findViewById(R.id.txt_descripcion_favorito);
            holder.txtDireccion = (TextView)convertView.findViewById(R.id.txt_direccion_favorito);
            convertView.setTag(holder);
        } else {
            // The tag of a recycled row is the holder stored when this adapter inflated it.
            holder = (AdpFavorito.ViewHolder) convertView.getTag();
        }

        ClsFavorito iItem = getItem(position);

        holder.txtDescripcion.setText(iItem.getsDes());
        holder.txtDireccion.setText(iItem.getsDir());
        return convertView;

    }
}
