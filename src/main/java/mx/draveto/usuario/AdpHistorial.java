/*
 * Renders ClsVistas items as rows with a static map image, two photos and five text fields. The
 * map URL is built from the item's origin and destination coordinates. Picasso loads the images
 * asynchronously, filling the ImageViews later and showing placeholders in the meantime, while the
 * text fields are set directly. Rows are reused through a ViewHolder tag, and every field is
 * rewritten on each call.
 */
package mx.draveto.usuario;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class AdpHistorial extends BaseAdapter {
    private ArrayList<ClsVistas> aServicios = new ArrayList<ClsVistas>();
    LayoutInflater inflater;
    /**
     * Used both to inflate rows and to read the URL string resources in getView.
     */
    private Context oCon;

    public AdpHistorial(Context oCon, ArrayList<ClsVistas> aServicios) {
        this.oCon = oCon;
        this.aServicios = aServicios;
        inflater = LayoutInflater.from(this.oCon);
    }

    private class ViewHolder {
        ImageView imgMapRec,imgFotCho,imgFotVeh;
        TextView txvFecHis,txvHraHis,txvNomHis,txvCosHis,txvCodHis;
    }

    public int getCount() {
        return aServicios.size();
    }

    public ClsVistas getItem(int position) {
        return aServicios.get(position);
    }

    public long getItemId(int position) {
        return position;
    }

    public View getView(int position, View convertView, ViewGroup parent) {

        ViewHolder holder = null;

        if (convertView == null) {

            convertView = inflater.inflate(R.layout.item_servicio, null);

            holder = new ViewHolder();

            holder.imgMapRec = (ImageView)convertView.findViewById(R.id.imgMapRec);
            holder.imgFotCho = (ImageView)convertView.findViewById(R.id.imgFotCho);
            holder.imgFotVeh = (ImageView)convertView.findViewById(R.id.imgFotVeh);

            holder.txvCodHis = (TextView)convertView.findViewById(R.id.txvCodHis);
            holder.txvFecHis = (TextView)convertView.findViewById(R.id.txvFecHis);
            holder.txvHraHis = (TextView)convertView.findViewById(R.id.txvHraHis);
            holder.txvNomHis = (TextView)convertView.findViewById(R.id.txvNomHis);
            holder.txvCosHis = (TextView)convertView.findViewById(R.id.txvCosHis);
            holder.txvCodHis = (TextView)convertView.findViewById(R.id.txvCodHis);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        ClsVistas iItem = getItem(position);

        // Appends size, scale and marker parameters to the url_mapa_estatico base, then the origin
        // and destination as lat,lon pairs separated by "|". With origin 19.4,-99.1 and
        // destination 19.5,-99.2 the tail reads "|19.4,-99.1|19.5,-99.2". Calling toString on a
        // null coordinate throws.
        String sMap = oCon.getString(R.string.url_mapa_estatico) + "size=600x350&scale=2&markers=color:blue|label:S|"
                + iItem.getdLatOri().toString() + "," + iItem.getdLonOri().toString() + "|"
                + iItem.getdLatDes().toString() + "," + iItem.getdLonDes().toString();

        Picasso.with(oCon).load(sMap).placeholder(null).into(holder.imgMapRec);
        // Each photo URL is the svr resource plus a folder name plus the file name held by the
        // item.
        Picasso.with(oCon).load(oCon.getString(R.string.svr) + "ryders/" + iItem.getsImgCho())
                .placeholder(R.mipmap.ic_default_image_user).into(holder.imgFotCho);
        Picasso.with(oCon).load(oCon.getString(R.string.svr) + "autos/" + iItem.getsImgVeh())
                .placeholder(R.mipmap.ic_default_image_user).into(holder.imgFotVeh);

        holder.txvFecHis.setText(iItem.getdFecSer());
        holder.txvHraHis.setText(iItem.getsHraSer());
        holder.txvNomHis.setText(iItem.getsNomVeh() + " " + iItem.getsModVeh());
        // Shows "$" followed by the raw value, with no currency formatting.
        holder.txvCosHis.setText("$" + iItem.getdImpSer());
        holder.txvCodHis.setText(String.valueOf(iItem.getnSer()));

        return convertView;
    }
}
