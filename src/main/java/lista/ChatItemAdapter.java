/*
 * Builds each row of a chat list from a DTOmensajes entry. It inflates a lista_chat row or reuses
 * a recycled one, then sizes the avatar, sender name and message text in pixels as fractions of
 * the width passed to the constructor, so rows scale with the screen. The stored preference
 * "tam_fuente" picks a smaller or larger text size, and the constructor's tipo picks how wide the
 * message is. Every layout parameter is rebuilt on each getView call, so a recycled row keeps no
 * size from the item it showed before.
 */
package lista;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import dto.DTOmensajes;

import java.util.ArrayList;

import txl.Chinchon.R;

import util.Avatares;

public class ChatItemAdapter extends ArrayAdapter<DTOmensajes> {
    /**
     * A TIPO of 0 gives the message 90% of the width; any other value gives 60%.
     */
    private int TIPO;
    private Context context;
    private ArrayList<DTOmensajes> users;
    private SharedPreferences pref;
    private int myWidth,myHeight;

    public ChatItemAdapter(Context context, int layoutViewResourceId, ArrayList<DTOmensajes> users, int miheight, int miwidth, int tipo) {
        super(context, layoutViewResourceId, users);
        this.users = users;
        this.context = context;
        this.myWidth = miwidth;
        this.myHeight = miwidth;
        this.TIPO = tipo;

        // The preferences object is fetched once here, but "tam_fuente" is read again on every
        // getView call, so a changed setting applies to rows drawn after the change.
        pref = context.getSharedPreferences(context.getString(R.string.pref_name), Context.MODE_PRIVATE);
    }

    @Override
    public View getView(int pos, View contentView, ViewGroup parent) {
        View view = contentView;
        ImageView img;
        TextView txt1;
        TextView txt2;

        // A null contentView means there is no row to recycle, so lista_chat is inflated;
        // otherwise the old row's child views are found again and overwritten below.
        if (view == null) {
            LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            view = inflater.inflate(R.layout.lista_chat, null);
        }

        Typeface tf = Typeface.createFromAsset(context.getAssets(), "fonts/BRLNSDB.TTF");
        Typeface tf2 = Typeface.createFromAsset(context.getAssets(), "fonts/BRLNSD.ttf");

        DTOmensajes mensaje = users.get(pos);
        // A null entry returns the row view as it is, with no text or image set.
        if (mensaje != null) {
            img = (ImageView)view.findViewById(R.id.ijug);
            txt1 = (TextView)view.findViewById(R.id.tjug);
            txt1.setSelected(true);
            txt2 = (TextView)view.findViewById(R.id.tmensaje);
            txt2.setSelected(true);

            // CARGO LA IMAGEN
            int h = myWidth / 10;
            int w = myWidth / 10;
            // Square avatar a tenth of the width: a width of 1080 gives 108 by 108 px.
            RelativeLayout.LayoutParams layoutParams0 = new RelativeLayout.LayoutParams(w, h);
            layoutParams0.bottomMargin = myHeight / 140;
            layoutParams0.leftMargin = myWidth / 90;
            layoutParams0.topMargin = myHeight / 140;
            img.setLayoutParams(layoutParams0);

            // An avatar of -1 shows the robot drawable instead of an Avatares lookup.
            if(mensaje.avatar != -1) {
                img.setImageResource(Avatares.getAvatar(mensaje.avatar));
            }
            else
                img.setImageResource(R.drawable.robot);

            // CARGO NOMBRE
            RelativeLayout.LayoutParams layoutParams1 = new RelativeLayout.LayoutParams((myWidth * 55) / 100, myHeight / 18);
            // img was found by R.id.ijug, so img.getId() is that id and the rule places the name
            // to the right of the avatar; the name is 55% of the width, 594 px at 1080.
            layoutParams1.addRule(RelativeLayout.RIGHT_OF, img.getId());
            txt1.setLayoutParams(layoutParams1);

            // A setting of 0, which is also the result when the key is unset, gives 8640 / 200 =
            // 43 px at width 1080; any other value gives 8640 / 160 = 54 px.
            if(pref.getInt("tam_fuente",0) == 0)
                txt1.setTextSize(TypedValue.COMPLEX_UNIT_PX, (myWidth * 8) / 200);
            else
                txt1.setTextSize(TypedValue.COMPLEX_UNIT_PX, (myWidth * 8) / 160);
            txt1.setText(mensaje.nombre);
            txt1.setTypeface(tf);

            // CARGO MENSAJE
            RelativeLayout.LayoutParams layoutParams2;

            // The height is taken from the current params, so only the width changes: 972 px for
            // TIPO 0 or 648 px otherwise at width 1080.
            if(TIPO == 0)
                layoutParams2 = new RelativeLayout.LayoutParams((myWidth * 90) / 100, txt2.getLayoutParams().height);
            else
                layoutParams2 = new RelativeLayout.LayoutParams((myWidth * 60) / 100, txt2.getLayoutParams().height);

            layoutParams2.addRule(RelativeLayout.BELOW, txt1.getId());
            layoutParams2.addRule(RelativeLayout.RIGHT_OF, img.getId());
            txt2.setLayoutParams(layoutParams2);

            // At width 1080 the message text is 8640 / 180 = 48 px, or 8640 / 140 = 61 px (integer
            // division drops the .7).
            if(pref.getInt("tam_fuente",0) == 0)
                txt2.setTextSize(TypedValue.COMPLEX_UNIT_PX, (myWidth * 8) / 180);
            else
                txt2.setTextSize(TypedValue.COMPLEX_UNIT_PX, (myWidth * 8) / 140);

            txt2.setText(mensaje.mensaje);
            txt2.setTypeface(tf2);
        }

        return view;
    }

}
