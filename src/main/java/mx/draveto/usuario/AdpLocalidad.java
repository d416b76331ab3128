/*
 * Fills adapter-view rows in the shared item_spiner layout, each showing the getDESCATLOC text of
 * one modLocalidad from the caller's list. New rows are inflated and their TextView is cached in a
 * ViewHolder tag. Recycled rows reuse that holder and only get new text.
 */
package mx.draveto.usuario;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;

public class AdpLocalidad extends BaseAdapter {

    /**
     * Public and kept by reference, so callers may edit it directly and then call
     * notifyDataSetChanged.
     */
    public ArrayList<modLocalidad> arrayList_localidad;
    public Context context;
    private LayoutInflater layoutInflater;

    public AdpLocalidad(Context context, ArrayList<modLocalidad> arrayList_localidad) {
        this.context = context;
        this.arrayList_localidad = arrayList_localidad;
        layoutInflater = LayoutInflater.from(this.context);
    }

    private class ViewHolder {
        TextView TextView_descricpion;
    }

    public int getCount() {
        return arrayList_localidad.size();
    }

    public modLocalidad getItem(int position) {
        return arrayList_localidad.get(position);
    }

    /**
     * Position doubles as the id, so ids are not stable across list changes.
     */
    public long getItemId(int position) {

        return position;
    }

    public View getView(int position, View convertView, ViewGroup parent) {

        ViewHolder holder = null;

        if (convertView == null) {

            convertView = layoutInflater.inflate(R.layout.item_spiner, null);

            holder = new ViewHolder();

            holder.TextView_descricpion = (TextView) convertView.findViewById(R.id.TextView_item_spinner);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        modLocalidad modLocalidad = getItem(position);

        holder.TextView_descricpion.setText(modLocalidad.getDESCATLOC());

        return convertView;
    }
}
