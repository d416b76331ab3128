/*
 * Lists ClsTarjeta items, each row showing a masked card number, a month/year pair and a brand
 * logo. New rows inflate itemtarjeta and cache three views in a ViewHolder tag. Every call
 * rewrites the texts and picks the logo by the item's brand code.
 */
package mx.draveto.usuario;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

public class AdpTarjetas extends BaseAdapter {
    private ArrayList<ClsTarjeta> aTarjetas = new ArrayList<ClsTarjeta>();
    LayoutInflater inflater;
    private Context oCon;

    public AdpTarjetas(Context oCon, ArrayList<ClsTarjeta> aTarjetas) {
        this.oCon = oCon;
        this.aTarjetas = aTarjetas;
        inflater = LayoutInflater.from(this.oCon);
    }

    private class ViewHolder {
        TextView txvTjcNum,txvTjcVen;
        ImageView imgTjc;
    }

    public int getCount() {
        return aTarjetas.size();
    }

    public ClsTarjeta getItem(int position) {
        return aTarjetas.get(position);
    }

    public long getItemId(int position) {
        return position;
    }

    public View getView(int position, View convertView, ViewGroup parent) {

        ViewHolder holder = null;

        if (convertView == null) {

            convertView = inflater.inflate(R.layout.itemtarjeta, null);

            holder = new ViewHolder();

            holder.txvTjcNum = (TextView)convertView.findViewById(R.id.txvTjcNum);
            holder.txvTjcVen = (TextView)convertView.findViewById(R.id.txvTjcVen);
            holder.imgTjc = (ImageView)convertView.findViewById(R.id.imgTjc);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        ClsTarjeta iItem = getItem(position);

        // Only the stored digits follow a fixed mask, so a value of "4242" displays as "**** ****
        // **** 4242".
        holder.txvTjcNum.setText("**** **** **** " + iItem.getsNum());
        // Month and year are joined with a slash, so "07" and "25" give "07/25".
        holder.txvTjcVen.setText(iItem.getsMes() + "/" + iItem.getsAni());

        // A null code throws here. A code other than VISA, MC or AMERICAN_EXPRESS sets no image,
        // leaving whatever logo a recycled row showed before.
        switch (iItem.getsTpo()){
            case "VISA": holder.imgTjc.setImageResource(R.mipmap.ic_visa);break;
            case "MC": holder.imgTjc.setImageResource(R.mipmap.ic_master_card);break;
            case "AMERICAN_EXPRESS": holder.imgTjc.setImageResource(R.mipmap.ic_american_express);break;
        }
        return convertView;
    }
}
