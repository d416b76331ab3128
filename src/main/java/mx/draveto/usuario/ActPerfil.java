/*
 * Shows the signed-in client's profile from a web service and sends edits back to it. On creation,
 * TaskGetPerfil posts the client number from ClsValidacion to wsperfil.php and fills the fields
 * and the photo. Picking a gallery image stores its file path in sPathImg and a downsampled,
 * EXIF-rotated bitmap in btmGaleria. clic_update either starts TaskUpdPerfil at once or, when a
 * path is set, first Base64-encodes btmGaleria into btmCodificado on a background thread and then
 * starts the update. A failed load or save opens a retry dialog that reruns the matching task.
 */
package mx.draveto.usuario;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Base64;
import android.util.Log;
import android.util.TypedValue;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.squareup.picasso.Picasso;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

public class ActPerfil extends AppCompatActivity
{
    private TextView txvMyCodCli;
    private EditText edtNomCli, edtApeUsu, edtEmaCli, edtCelCli, edtPwd;
    private ClsValidacion oVal;
    private Toolbar toolbar;
    private CircleImageView imgFotPer;
    // Decodificación de la imagen
    private static int RESULT_LOAD_IMG = 1;
    /**
     * sPathImg is the file path of the picked image, and null or empty means no new photo;
     * btmCodificado is the Base64 PNG sent as sImg, reset to "" at the start of each update.
     */
    private String TAG = ActPerfil.class.getName(), sPathImg, btmCodificado;
    /**
     * The on-screen size of imgFotPer when the image is picked, used as the target size for
     * downsampling.
     */
    int xDim, yDim;
    private ProgressDialog prgDialog;
    /**
     * The decoded and rotated picked image: it is shown in the view, encoded for upload and copied
     * into the menu header after a successful save.
     */
    private Bitmap btmGaleria;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.lyt_perfil);
        edtNomCli = (EditText) findViewById(R.id.edtNomCli);
        edtApeUsu = (EditText) findViewById(R.id.edtApeCli);
        edtEmaCli = (EditText) findViewById(R.id.edtEmaCli);
        edtCelCli = (EditText) findViewById(R.id.edtCelCli);
        edtPwd = (EditText) findViewById(R.id.edtPwd);
        txvMyCodCli = (TextView) findViewById(R.id.txvMyCodCli);
        imgFotPer = (CircleImageView) findViewById(R.id.imgFotPer);
        // Supplies getCatCli, the client number that both tasks send as nCli.
        oVal = new ClsValidacion(this, getApplicationContext());
        toolbar = (Toolbar) findViewById(R.id.tool_bar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // cambia color de la barra de estado
        TypedValue typedValue = new TypedValue();
        // Passing true resolves attribute references, so data holds the final color value rather
        // than a resource id.
        getTheme().resolveAttribute(R.attr.colorPrimaryDark, typedValue, true);
        final int color = typedValue.data;
        // setStatusBarColor exists only from API 21 on, so older devices keep the theme's bar
        // color.
        if (Build.VERSION.SDK_INT >= 21)
            getWindow().setStatusBarColor(color);
        // Instantiate Progress Dialog object
        prgDialog = new ProgressDialog(this);
        // Set Cancelable as False
        prgDialog.setCancelable(false);
        // The load starts as soon as the views exist, and its result fills the form.
        new TaskGetPerfil().execute();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        // Returns true without inflating a menu, so the toolbar shows only its up arrow.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem)
    {
        switch (menuItem.getItemId())
        {
            // The up arrow closes this screen instead of navigating to a parent activity.
            case android.R.id.home:
                finish();
                return true;
            default:
                return super.onOptionsItemSelected(menuItem);
        }
    }

    public void clic_update(View v)
    {
        // Limpiar el código de la imagen
        btmCodificado = "";
        // With no picked path the form is sent at once with an empty sImg; otherwise the dialog
        // covers the encoding, and encodeImagetoString starts the update when it finishes.
        if(sPathImg == null || sPathImg.isEmpty())
            new TaskUpdPerfil().execute();
        else
        {
            prgDialog.setMessage(getString(R.string.validandoimagen));
            prgDialog.show();
            encodeImagetoString();
        }

    }

    /**
     * The picker result comes back to onActivityResult under request code RESULT_LOAD_IMG.
     */
    public void clic_cambiar_imagen(View v)
    {
        // Create intent to Open Image applications like Gallery, Google Photos
        Intent galleryIntent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        // Start the Intent
        startActivityForResult(galleryIntent, RESULT_LOAD_IMG);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        try
        {
            // Cuando una imagen es seleccionada de la Galería
            if (requestCode == RESULT_LOAD_IMG && resultCode == RESULT_OK && null != data)
            {
                // Obtener la ruta de la imagen a partir de los datos
                Uri selectedImage = data.getData();
                // The DATA column gives a filesystem path, which is what BitmapFactory.decodeFile
                // and ExifInterface take.
                String[] filePathColumn = {MediaStore.Images.Media.DATA};
                // Obtén el cursor
                Cursor cursor = getContentResolver().query(selectedImage, filePathColumn, null, null, null);
                try {
                    // Mueve al primer fila
                    cursor.moveToFirst();
                    int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
                    // The path is read from the first row only.
                    sPathImg = cursor.getString(columnIndex);
                } finally {
                    // The cursor is closed in finally even when reading the column throws; that
                    // exception then reaches the outer catch.
                    cursor.close();
                }
                // The view's current pixel size is the decode target, so a 200x200 view
                // downsamples a large photo to about that size.
                xDim = imgFotPer.getWidth();
                yDim = imgFotPer.getHeight();
                btmGaleria = rotateBitmapOrientation(sPathImg, xDim, yDim);
                imgFotPer.setImageBitmap(btmGaleria);
            } else
                Toast.makeText(this, "You haven't picked Image", Toast.LENGTH_LONG).show();
        } catch (Exception e)
        {
            // Sin imagen cargada no queda ruta que subir
            if (btmGaleria == null) sPathImg = null;
            // The path only decides whether encoding runs; the uploaded bytes come from
            // btmGaleria, so an image loaded earlier stays the one sent.
            Toast.makeText(this, "Something went wrong", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Decodes in two passes, bounds first and then pixels with a sample size, and then rotates the
     * result according to the EXIF orientation tag.
     */
    public Bitmap rotateBitmapOrientation(String photoFilePath, int plWidth, int plHeight)
    {
        // Create and configure BitmapFactory
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        // With inJustDecodeBounds set, only outWidth and outHeight are filled and no pixel memory
        // is allocated.
        BitmapFactory.decodeFile(photoFilePath, bounds);
        // Calcular el factor de reducción respecto al tamaño destino
        int heightRatio = (int) Math.ceil((float) bounds.outHeight / plHeight);
        int widthRatio = (int) Math.ceil((float) bounds.outWidth / plWidth);
        // When both ratios are 1 or less, inSampleSize keeps its default and the file decodes at
        // full size.
        if (heightRatio > 1 || widthRatio > 1)
        {
            // The larger ratio is taken so that both sides fit the target; in the example,
            // inSampleSize becomes 20.
            if (heightRatio > widthRatio)
                bounds.inSampleSize = heightRatio;
            else
                bounds.inSampleSize = widthRatio;
        }
        // The second pass decodes the pixels using the sample size chosen above.
        bounds.inJustDecodeBounds = false;
        Bitmap bm = BitmapFactory.decodeFile(photoFilePath, bounds);
        // Read EXIF Data
        ExifInterface exif = null;
        try
        {
            // If the file's EXIF can't be read, exif stays null and the orientation falls back to
            // normal, which means no rotation.
            exif = new ExifInterface(photoFilePath);

        } catch (IOException e)
        {
            e.printStackTrace();
        }
        String orientString = exif == null ? null : exif.getAttribute(ExifInterface.TAG_ORIENTATION);
        // A non-numeric tag makes parseInt throw; that exception propagates to the catch in
        // onActivityResult.
        int orientation = orientString != null ? Integer.parseInt(orientString) : ExifInterface.ORIENTATION_NORMAL;
        // Rotate Bitmap
        int rotationAngle = 0;
        // Only the three rotation tags map to an angle; flip and transpose tags leave the angle at
        // 0.
        if (orientation == ExifInterface.ORIENTATION_ROTATE_90) rotationAngle = 90;
        else if (orientation == ExifInterface.ORIENTATION_ROTATE_180) rotationAngle = 180;
        else if (orientation == ExifInterface.ORIENTATION_ROTATE_270) rotationAngle = 270;
        // Rotate Bitmap
        Matrix matrix = new Matrix();
        // Rotates about the bitmap's center; createBitmap then builds a rotated copy, so for 90
        // and 270 degrees width and height swap.
        matrix.setRotate(rotationAngle, (float) bm.getWidth() / 2, (float) bm.getHeight() / 2);
        // Set Size for Bitamp
        bm=  Bitmap.createBitmap(bm, 0, 0, bounds.outWidth, bounds.outHeight, matrix, true);
        return bm;
    }

    /**
     * PNG compression and Base64 encoding run off the UI thread, and the result goes into the
     * btmCodificado field instead of being returned. onPostExecute runs on the UI thread, so the
     * field is set before TaskUpdPerfil reads it.
     */
    public void encodeImagetoString()
    {
        new AsyncTask<Void, Void, String>()
        {
            protected void onPreExecute() {}

            @Override
            protected String doInBackground(Void... params)
            {
                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                // PNG is lossless, so the quality value of 100 has no effect; Base64.DEFAULT
                // inserts line breaks into the output.
                btmGaleria.compress(Bitmap.CompressFormat.PNG, 100, baos);
                byte[] imageBytes = baos.toByteArray();
                btmCodificado = Base64.encodeToString(imageBytes, Base64.DEFAULT);
                // The returned string is not used; the encoded data travels through the field.
                return "";
            }

            @Override
            protected void onPostExecute(String msg)
            {
                prgDialog.dismiss();
                triggerImageUpload();
            }

        }.execute(null, null, null);
    }
    /**
     * Runs after encoding; it starts the same update that clic_update runs directly when there is
     * no image.
     */
    public void triggerImageUpload()
    {
        new TaskUpdPerfil().execute();
    }

    /**
     * The dialog can't be dismissed by tapping outside it. Retry reruns the load for "G" and the
     * save for "U", and any other code does nothing; Cancel closes the screen.
     */
    private void dlgerrorconexion(final String sAcc)
    {
        AlertDialog.Builder alb = new AlertDialog.Builder(this);
        alb.setMessage(R.string.errordeconexion).setTitle(R.string.app_name).setCancelable(false)
                .setPositiveButton(R.string.reintentar,
                        new DialogInterface.OnClickListener()
                        {
                            public void onClick(DialogInterface dialog, int id)
                            {
                                if(sAcc.equals("G"))
                                    new TaskGetPerfil().execute();
                                else if(sAcc.equals("U"))
                                    new TaskUpdPerfil().execute();
                            }
                        }
                )
                .setNegativeButton(R.string.cancelar,
                        new DialogInterface.OnClickListener()
                        {
                            public void onClick(DialogInterface dialog, int id)
                            {
                                finish();
                            }
                        }
                );
        AlertDialog alt = alb.create();
        alt.show();
    }

    private class TaskGetPerfil extends AsyncTask<Void, Void, JSONObject>
    {
        private ProgressDialog pDialog;
        @Override
        protected void onPreExecute()
        {
            // Each run creates its own dialog, so a retry shows a new one.
            pDialog = new ProgressDialog(ActPerfil.this);
            pDialog.setTitle(getString(R.string.app_name));
            pDialog.setMessage(getString(R.string.obteniendoinformacion));
            pDialog.setIndeterminate(false);
            pDialog.show();
        }

        @Override
        protected JSONObject doInBackground(Void... params)
        {
            JSONObject jsoPerfil = null;
            try
            {

                JSONParser jParser = new JSONParser();
                List<NameValuePair> parametros = new ArrayList<NameValuePair>();
                // The profile is requested by client number, sent as a string under nCli.
                parametros.add(new BasicNameValuePair("nCli", String.valueOf(oVal.getCatCli())));
                // Any exception is swallowed and leaves null, which onPostExecute turns into the
                // retry dialog.
                jsoPerfil = jParser.getJSONFromURL(getString(R.string.svr) + "wsperfil.php", parametros);
            } catch (Exception e){}
            return jsoPerfil;
        }

        @Override
        protected void onPostExecute(JSONObject jsoPerfil)
        {
            try
            {
                // The dialog is dismissed first, so it closes on every path, including a parse
                // error.
                pDialog.dismiss();
                if (jsoPerfil != null)
                {
                    // A missing aPerfil key throws and opens the retry dialog; each array element
                    // overwrites the same fields, so the last element wins.
                    JSONArray jArray = jsoPerfil.getJSONArray("aPerfil");
                    for (int i = 0; i < jArray.length(); i++)
                    {
                        JSONObject objJson = jArray.getJSONObject(i);
                        edtNomCli.setText(objJson.getString("sNom"));
                        edtApeUsu.setText(objJson.getString("sApe"));
                        edtEmaCli.setText(objJson.getString("sEma"));
                        edtCelCli.setText(objJson.getString("sCel"));
                        txvMyCodCli.setText(getString(R.string.codigo) + ": "+ objJson.getString("sCodCli"));
                        // Picasso loads the photo asynchronously from the server's images folder
                        // and shows the default user image until the load completes.
                        Picasso
                            .with(getApplicationContext())
                            .load(getString(R.string.svr) + "images/" + objJson.getString("sImg"))
                            .placeholder(R.mipmap.ic_default_image_user)
                            .into(imgFotPer);
                    }
                }
                else
                    dlgerrorconexion("G");
            }
            catch (Exception e)
            {
                // Parse errors, such as a missing key in an element, are treated like a connection
                // failure and offer to reload.
                dlgerrorconexion("G");
            }
        }
    }

    private class TaskUpdPerfil extends AsyncTask<Void, Void, JSONObject>
    {
        private ProgressDialog pDialog;
        @Override
        protected void onPreExecute()
        {
            pDialog = new ProgressDialog(ActPerfil.this);
            pDialog.setTitle(getString(R.string.app_name));
            pDialog.setMessage(getString(R.string.guardando));
            pDialog.setIndeterminate(false);
            pDialog.show();
        }

        @Override
        protected JSONObject doInBackground(Void... params)
        {
            JSONObject jsoPerfil = null;
            try
            {
                JSONParser jParser = new JSONParser();
                List<NameValuePair> parametros = new ArrayList<NameValuePair>();
                // The form is sent as typed; sImg is empty when no new photo was picked, and sPwd
                // carries whatever the password field holds.
                parametros.add(new BasicNameValuePair("nCli", String.valueOf(oVal.getCatCli())));
                parametros.add(new BasicNameValuePair("sNom", edtNomCli.getText().toString()));
                parametros.add(new BasicNameValuePair("sApe", edtApeUsu.getText().toString()));
                parametros.add(new BasicNameValuePair("sCel", edtCelCli.getText().toString()));
                parametros.add(new BasicNameValuePair("sEma", edtEmaCli.getText().toString()));
                parametros.add(new BasicNameValuePair("sImg", btmCodificado));
                parametros.add(new BasicNameValuePair("sPwd", edtPwd.getText().toString()));
                // The endpoint name includes the sApiVer string, so the server version is chosen
                // from resources.
                jsoPerfil = jParser.getJSONFromURL(getString(R.string.svr) + "wsupdateperfil"+ getString(R.string.sApiVer) + ".php", parametros);
            } catch (Exception e){}
            return jsoPerfil;
        }

        @Override
        protected void onPostExecute(JSONObject oJson)
        {
            try
            {
                pDialog.dismiss();
                if (oJson != null)
                {
                    Log.i(TAG, oJson.toString());
                    // A missing nAff throws and opens the retry dialog; a value of 0 also counts
                    // as success.
                    int nAff = oJson.getInt("nAff");
                    if(nAff >= 0) // Actualizados
                    {
                        if (btmGaleria != null) // sin foto nueva el encabezado conserva la suya
                            RydeRenta.imgFotPerMnu.setImageBitmap(btmGaleria);
                        // The menu header's name label is set to the email field's text.
                        RydeRenta.txvNomUsuMnu.setText(edtEmaCli.getText().toString());
                        Toast.makeText(ActPerfil.this, "Los datos se han actualizado con éxito", Toast.LENGTH_LONG).show();
                    }
                    else
                        Toast.makeText(ActPerfil.this, "No se ha podido actualizar los datos, intenta mas tarde", Toast.LENGTH_LONG).show();
                }
                else
                    dlgerrorconexion("U");
            }
            catch (Exception e)
            {
                // The retry sends the current field values and the btmCodificado already computed;
                // it does not encode the image again.
                dlgerrorconexion("U");
            }
        }
    }


}
