/*
 * Shows ClsTarifa items as rows with an amount in Mexican pesos and two icons chosen by the item's
 * class code. getView inflates itemtarifa for new rows and caches its text and image views in a
 * ViewHolder tag. Each call then formats the amount and switches on the code to set a colored
 * triangle and a car picture as backgrounds.
 */
package mx.draveto.usuario;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Locale;

public class AdpTarifas extends BaseAdapter {
    /**
     * Replaced by the caller's list in the constructor and read live afterwards.
     */
    private ArrayList<ClsTarifa> aTarifas = new ArrayList<ClsTarifa>();
    LayoutInflater inflater;
    private Context oCon;

    public AdpTarifas(Context oCon, ArrayList<ClsTarifa> aTarifas) {
        this.oCon = oCon;
        this.aTarifas = aTarifas;
        inflater = LayoutInflater.from(this.oCon);
    }

    private class ViewHolder {
        TextView txvTarifa;
        ImageView imgTarCla, imgTarCar;
    }

    public int getCount() {
        return aTarifas.size();
    }

    public ClsTarifa getItem(int position) {
        return aTarifas.get(position);
    }

    public long getItemId(int position) {
        return position;
    }

    public View getView(int position, View convertView, ViewGroup parent) {

        ViewHolder holder = null;

        if (convertView == null) {

            convertView = inflater.inflate(R.layout.itemtarifa, null);

            holder = new ViewHolder();

            holder.txvTarifa = (TextView)convertView.findViewById(R.id.txvTarSer);
            holder.imgTarCla = (ImageView)convertView.findViewById(R.id.imgTarCla);
            holder.imgTarCar = (ImageView)convertView.findViewById(R.id.imgTarCar);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        ClsTarifa iItem = getItem(position);

        // es-MX currency format, so an amount of 85 shows as "$85.00".
        NumberFormat nfc = NumberFormat.getCurrencyInstance(new Locale("es", "MX"));
        holder.txvTarifa.setText(nfc.format(Double.valueOf(iItem.getdImp())));

        // Switching on a String throws NullPointerException if the code is null. Any code other
        // than E, P or J sets no background, so a recycled row keeps the icons of the item it
        // showed before.
        switch (iItem.getsCveCla()){
            // "E" picks the green triangle with the eco car, "P" the orange one with premier, "J"
            // the purple one with ejecutivo.
            case "E":
                holder.imgTarCla.setBackgroundResource(R.mipmap.ic_triangulo_verde_precio);
                holder.imgTarCar.setBackgroundResource(R.mipmap.ic_coche_eco);
                break;
            case "P":
                holder.imgTarCla.setBackgroundResource(R.mipmap.ic_triangulo_anaranjado_precio);
                holder.imgTarCar.setBackgroundResource(R.mipmap.ic_coche_premier);
                break;
            case "J":
                holder.imgTarCla.setBackgroundResource(R.mipmap.ic_triangulo_morado_precio);
                holder.imgTarCar.setBackgroundResource(R.mipmap.ic_coche_ejecutivo);
                break;
        }

        return convertView;
    }
}
