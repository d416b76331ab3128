/*
 * Supplies adapter-view rows in the shared item_spiner layout, each showing the getDESSTADOM text
 * of one modDomicilio from the caller's list. getView inflates the layout only when no recycled
 * view is given and keeps the TextView in a ViewHolder tag for later reuse.
 */
package mx.draveto.usuario;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;

public class AdpDomicilio extends BaseAdapter {
    private ArrayList<modDomicilio> ArrayList_original;
    public ArrayList<modDomicilio> arrayList_domicilio;
    public Context context;
    private LayoutInflater layoutInflater;

    public AdpDomicilio(Context context, ArrayList<modDomicilio> arrayList_domicilio) {
        this.context = context;
        this.arrayList_domicilio = arrayList_domicilio;
        layoutInflater = LayoutInflater.from(this.context);
    }

    private class ViewHolder {
        TextView TextView_descricpion;
    }

    public int getCount() {
        return arrayList_domicilio.size();
    }

    public modDomicilio getItem(int position) {
        return arrayList_domicilio.get(position);
    }

    /**
     * The id is the position, so it changes whenever items before it are added or removed.
     */
    public long getItemId(int position) {

        return position;
    }

    public View getView(int position, View convertView, ViewGroup parent) {

        ViewHolder holder = null;

        if (convertView == null) {

            // Inflated without a parent; the adapter view attaches the row after getView returns.
            convertView = layoutInflater.inflate(R.layout.item_spiner, null);

            holder = new ViewHolder();

            holder.TextView_descricpion = (TextView) convertView.findViewById(R.id.TextView_item_spinner);

            convertView.setTag(holder);
        } else {
            // A recycled row was built by this adapter, so its tag is always the ViewHolder set
            // above.
            holder = (ViewHolder) convertView.getTag();
        }

        modDomicilio modDomicilio = getItem(position);

        holder.TextView_descricpion.setText(modDomicilio.getDESSTADOM());

        return convertView;
    }
}
