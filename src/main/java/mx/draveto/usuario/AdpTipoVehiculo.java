/*
 * Supplies adapter-view rows in the shared item_spiner layout, each showing the getDescripcion
 * text of one modTipoVehiculo. getView inflates a row only for a null convertView and keeps its
 * TextView in a ViewHolder tag. On every call it sets the text from the item at that position.
 */
package mx.draveto.usuario;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;

public class AdpTipoVehiculo extends BaseAdapter{

    /**
     * Public reference to the caller's list, read on every getCount and getItem call.
     */
    public ArrayList<modTipoVehiculo> arrayList_tipovehiculo;
    public Context context;
    private LayoutInflater layoutInflater;

    public AdpTipoVehiculo(Context context, ArrayList<modTipoVehiculo> arrayList_tipovehiculo) {
        this.context = context;
        this.arrayList_tipovehiculo = arrayList_tipovehiculo;
        layoutInflater = LayoutInflater.from(this.context);
    }

    private class ViewHolder {
        TextView TextView_descricpion;
    }

    public int getCount() {
        return arrayList_tipovehiculo.size();
    }

    public modTipoVehiculo getItem(int position) {
        return arrayList_tipovehiculo.get(position);
    }

    /**
     * The id is the position, so it is not stable if the list changes order.
     */
    public long getItemId(int position) {

        return position;
    }

    public View getView(int position, View convertView, ViewGroup parent) {

        AdpTipoVehiculo.ViewHolder holder = null;

        if (convertView == null) {

            convertView = layoutInflater.inflate(R.layout.item_spiner, null);

            holder = new AdpTipoVehiculo.ViewHolder();

            holder.TextView_descricpion = (TextView) convertView.findViewById(R.id.TextView_item_spinner);

            convertView.setTag(holder);
        } else {
            holder = (AdpTipoVehiculo.ViewHolder) convertView.getTag();
        }


        modTipoVehiculo modTipoVehiculo = getItem(position);

        // Text is replaced on every call, so recycled rows show the current item.
        holder.TextView_descricpion.setText(modTipoVehiculo.getDescripcion());

        return convertView;
    }
}
