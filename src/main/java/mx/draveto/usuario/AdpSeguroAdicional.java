/*
 * Lists modSeguro items in adapter-view rows using the shared item_spiner layout, each showing the
 * item's getDescripcion text from the caller's list. New rows are inflated once and their TextView
 * is kept in a ViewHolder tag. Recycled rows reuse it and only get new text.
 */
package mx.draveto.usuario;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;

public class AdpSeguroAdicional extends BaseAdapter {
    /**
     * Public reference to the caller's list; row positions match indexes here.
     */
    public ArrayList<modSeguro> arrayList_seguro;
    public Context context;
    private LayoutInflater layoutInflater;

    public AdpSeguroAdicional(Context context, ArrayList<modSeguro> arrayList_seguro) {
        this.context = context;
        this.arrayList_seguro = arrayList_seguro;
        layoutInflater = LayoutInflater.from(this.context);
    }

    private class ViewHolder {
        TextView TextView_descricpion;
    }

    public int getCount() {
        return arrayList_seguro.size();
    }

    public modSeguro getItem(int position) {
        return arrayList_seguro.get(position);
    }

    public long getItemId(int position) {

        // Returns the position itself, so an item's id shifts if earlier items are removed.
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


        modSeguro modSeguro = getItem(position);

        holder.TextView_descricpion.setText(modSeguro.getDescripcion());

        return convertView;
    }
}
