/*
 * Lets ArrayAdapter build each two-line row, then overwrites the row's two standard text fields
 * with a ClsFavorito's getsDes and getsDir text, both in bold.
 */
package mx.draveto.usuario;

import android.content.Context;
import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.ArrayList;

public class AdpGooglePlace extends ArrayAdapter {

    ArrayList<ClsFavorito> favoritos = new ArrayList<>();
    public AdpGooglePlace(Context context, int resource, int textViewResourceId, ArrayList<ClsFavorito> objects) {
        super(context, resource, textViewResourceId, objects);
        // Same list given to super, so positions match the items ArrayAdapter counts.
        this.favoritos = objects;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        View view = super.getView(position, convertView, parent);
        ClsFavorito item = favoritos.get(position);
        // The layout in resource must contain android.R.id.text1 and text2, or these lookups
        // return null and setText throws.
        TextView text1 = (TextView) view.findViewById(android.R.id.text1);
        TextView text2 = (TextView) view.findViewById(android.R.id.text2);
        text1.setText(item.getsDes());
        text2.setText(item.getsDir());

        text1.setTypeface(null, Typeface.BOLD);
        text2.setTypeface(null, Typeface.BOLD);
        return view;
    }
}
