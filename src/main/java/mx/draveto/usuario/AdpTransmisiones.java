/*
 * Feeds a list of modTransmision objects to an AdapterView such as a Spinner or ListView, one row
 * per element, showing the text from getDESTPOTRA in TextView_item_spinner of layout item_spiner.
 * Count and items come straight from the stored list, and row views are reused through a
 * ViewHolder kept as each view's tag, so findViewById runs only when a new row is inflated.
 */
package mx.draveto.usuario;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;

public class AdpTransmisiones extends BaseAdapter{

    public Context context;
    /**
     * The caller's list is stored, not copied; after the caller changes it, notifyDataSetChanged
     * must run so getCount and getView see the new contents.
     */
    public ArrayList<modTransmision> arrayList_transmicion;
    private LayoutInflater layoutInflater;



    public AdpTransmisiones(Context context, ArrayList<modTransmision> arrayList_transmicion) {
        this.context = context;
        this.arrayList_transmicion = arrayList_transmicion;
        layoutInflater = LayoutInflater.from(this.context);
    }

    @Override
    public int getCount() {
        return arrayList_transmicion.size();
    }

    @Override
    public modTransmision getItem(int position) {
        return arrayList_transmicion.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is the position itself, so an item's id changes when elements are inserted or
        // removed before it.
        return position;
    }

    private class ViewHolder{
        TextView TextView_descricpion;
    }

    /**
     * Este método obtiene la vista que se utilizará actualmente para mostrar por cada item
     * manda a llamar métodos para actualizar en la vista los textViews
     *
     * */
    @Override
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

        modTransmision mTransmision = getItem(position);

        holder.TextView_descricpion.setText(mTransmision.getDESTPOTRA());

        return convertView;

    }




}
