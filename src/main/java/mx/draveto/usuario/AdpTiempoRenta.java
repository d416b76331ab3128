/*
 * Fills adapter-view rows in the shared item_spiner layout, each showing the getDESTPOREN text of
 * one modTiempo. Rows are inflated only when no recycled view is given, with the TextView cached
 * in a ViewHolder tag. The text is reset from the item at each position.
 */
package mx.draveto.usuario;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;

public class AdpTiempoRenta extends BaseAdapter {


    /**
     * Caller's list by reference; changes show once notifyDataSetChanged is called.
     */
    public ArrayList<modTiempo> arrayList_tiempo;
    public Context context;
    private LayoutInflater layoutInflater;

    public AdpTiempoRenta(Context context, ArrayList<modTiempo> arrayList_tiempo) {
        this.context = context;
        this.arrayList_tiempo = arrayList_tiempo;
        layoutInflater = LayoutInflater.from(this.context);
    }


    public class ViewHolder {

        TextView TextView_descricpion;

    }


    public int getCount() {
        return arrayList_tiempo.size();
    }

    public modTiempo getItem(int position) {
        return arrayList_tiempo.get(position);
    }

    /**
     * Position serves as the id, so ids move when the list changes.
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
            // Tag holds the ViewHolder stored when this adapter inflated the row.
            holder = (ViewHolder) convertView.getTag();
        }


        modTiempo modTiempo = getItem(position);

        holder.TextView_descricpion.setText(modTiempo.getDESTPOREN());

        return convertView;
    }

}
