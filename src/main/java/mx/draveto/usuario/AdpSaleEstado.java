/*
 * Populates adapter-view rows in the shared item_spiner layout, each showing the getDESSTABOL text
 * of one modStatus. getView inflates a row only when no recycled view is passed and caches its
 * TextView in a ViewHolder tag. It always resets the text from the item at that position.
 */
package mx.draveto.usuario;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;

public class AdpSaleEstado extends BaseAdapter {

    /**
     * Caller's list by reference; getCount reflects its size at each call.
     */
    public ArrayList<modStatus> arrayList_sale_estado;
    public Context context;
    private LayoutInflater layoutInflater;

    public AdpSaleEstado(Context context, ArrayList<modStatus> arrayList_sale_estado) {
        this.context = context;
        this.arrayList_sale_estado = arrayList_sale_estado;
        layoutInflater = LayoutInflater.from(this.context);
    }

    private class ViewHolder {
        TextView TextView_descricpion;
    }

    public int getCount() {
        return arrayList_sale_estado.size();
    }

    public modStatus getItem(int position) {
        return arrayList_sale_estado.get(position);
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
            // Recycled rows come from this adapter's own inflation, so the tag holds a ViewHolder.
            holder = (ViewHolder) convertView.getTag();
        }


        modStatus modStatus = getItem(position);

        holder.TextView_descricpion.setText(modStatus.getDESSTABOL());

        return convertView;
    }
}
