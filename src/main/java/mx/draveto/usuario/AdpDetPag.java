/*
 * Binds a list of ClsDetPag items to adapter-view rows, each showing the item's description text
 * and its amount formatted as Mexican pesos. The adapter reads the caller's list directly. getView
 * reuses row views through a ViewHolder stored in each row's tag, so the two TextViews are looked
 * up only once per inflated row.
 */
package mx.draveto.usuario;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Locale;

public class AdpDetPag extends BaseAdapter {
    /**
     * Holds the same list object the caller passes in, so edits to it appear after
     * notifyDataSetChanged.
     */
    private ArrayList<ClsDetPag> aDetPag = new ArrayList<ClsDetPag>();
    LayoutInflater inflater;
    private Context oCon;

    public AdpDetPag(Context oCon, ArrayList<ClsDetPag> aDetPag) {
        this.oCon = oCon;
        this.aDetPag = aDetPag;
        inflater = LayoutInflater.from(this.oCon);
    }

    private class ViewHolder {
        TextView txvDesForma, txvImpForma;
    }

    public int getCount() {
        return aDetPag.size();
    }

    public ClsDetPag getItem(int position) {
        return aDetPag.get(position);
    }

    public long getItemId(int position) {
        return position;
    }

    public View getView(int position, View convertView, ViewGroup parent) {

        ViewHolder holder = null;

        if (convertView == null) {

            convertView = inflater.inflate(R.layout.itemformapago, null);

            holder = new ViewHolder();

            holder.txvDesForma = (TextView)convertView.findViewById(R.id.txvDesForma);
            holder.txvImpForma = (TextView)convertView.findViewById(R.id.txvImpForma);

            convertView.setTag(holder);
        } else {
            // A recycled row was inflated by this adapter, so its tag is always the ViewHolder set
            // above.
            holder = (ViewHolder) convertView.getTag();
        }

        ClsDetPag iItem = getItem(position);

        holder.txvDesForma.setText(iItem.getsDesForPag());
        // Uses the es-MX currency format, so an amount of 1234.5 shows as "$1,234.50".
        NumberFormat nfc = NumberFormat.getCurrencyInstance(new Locale("es", "MX"));
        holder.txvImpForma.setText(nfc.format(Double.valueOf(iItem.getdImpForPag())));

        return convertView;
    }
}
