/*
 * Renders each row of a menu list of players from DTOjug: the avatar at the left, the name, the
 * points right-aligned under the name, and an icon pinned at the right below the name. A
 * lista_menu row is inflated only when no recycled view is given. Every size, margin, image and
 * text is then reset from the width passed in, so a reused row shows only the current player.
 */
package lista;

import android.content.Context;
import android.graphics.Typeface;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import dto.DTOjug;

import java.util.ArrayList;

import txl.Chinchon.R;

import util.Avatares;

public class MenuItemAdapter extends ArrayAdapter<DTOjug> {
    private Context context;
    private ArrayList<DTOjug> users;
    private int limite;
    private int myWidth,myHeight;

    public MenuItemAdapter(Context context, int layoutViewResourceId, ArrayList<DTOjug> users, int lim, int miheight, int miwidth) {
        super(context, layoutViewResourceId, users);
        this.users = users;
        this.context = context;
        this.limite = lim;
        this.myWidth = miwidth;
        this.myHeight = miwidth;
    }

    @Override
    public View getView(int pos, View contentView, ViewGroup parent) {
        View view = contentView;
        ImageView img,esc;
        TextView txt1;
        TextView txt2;

        if (view == null) {
            LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            view = inflater.inflate(R.layout.lista_menu, null);
        }

        Typeface tf = Typeface.createFromAsset(context.getAssets(), "fonts/BRLNSDB.TTF");

        DTOjug jug = users.get(pos);
        if (jug != null) {
            img = (ImageView)view.findViewById(R.id.ijug);
            esc = (ImageView)view.findViewById(R.id.iesc);
            txt1 = (TextView)view.findViewById(R.id.tjug);
            txt1.setSelected(true);
            txt2 = (TextView)view.findViewById(R.id.tpuntos);
            txt2.setSelected(true);

            // CARGO LA IMAGEN
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(myWidth/10,myWidth/10);
            // The avatar has no placement rule, so it sits at the row's left edge; it is a tenth
            // of the width, 108 px at 1080.
            layoutParams.bottomMargin = myHeight/140;
            layoutParams.topMargin = myHeight/140;
            img.setLayoutParams(layoutParams);

            // An ima of -1 shows the sombra drawable instead of an Avatares lookup.
            if(jug.ima != -1)
                img.setImageResource(Avatares.getAvatar(jug.ima));
            else
                img.setImageResource(R.drawable.sombra);

            // CARGO NOMBRE
            RelativeLayout.LayoutParams layoutParams1 = new RelativeLayout.LayoutParams((myWidth*55)/100, txt1.getLayoutParams().height);
            // The name takes 55% of the width, 594 px at 1080, and sits right of the avatar; its
            // height stays as the layout gave it.
            layoutParams1.addRule(RelativeLayout.RIGHT_OF, img.getId());
            txt1.setLayoutParams(layoutParams1);

            // Name and points both use 6480 / 120 = 54 px text at width 1080.
            txt1.setTextSize(TypedValue.COMPLEX_UNIT_PX, (myWidth*6)/120);
            txt1.setTypeface(tf);
            txt1.setText(jug.nombre);

            // CARGO PUNTOS
            RelativeLayout.LayoutParams layoutParams2 = new RelativeLayout.LayoutParams((myWidth*60)/100, txt2.getLayoutParams().height);
            // The points field is 60% of the width, 648 px at 1080, placed below the name and
            // right of the avatar.
            layoutParams2.addRule(RelativeLayout.BELOW, txt1.getId());
            layoutParams2.addRule(RelativeLayout.RIGHT_OF, img.getId());
            // Right margin of 36 + 13 = 49 px at width 1080 keeps the points clear of the icon
            // pinned at the right.
            layoutParams2.rightMargin = (myWidth/30)+(myWidth/80);


            txt2.setLayoutParams(layoutParams2);

            txt2.setTextSize(TypedValue.COMPLEX_UNIT_PX, (myWidth*6)/120);
            txt2.setTypeface(tf);
            txt2.setGravity(Gravity.RIGHT);
            // "%,d" uses the default locale's grouping separator, e.g. 1234567 becomes "1,234,567
            // " in an English locale, with a trailing space.
            txt2.setText(String.format("%,d", jug.puntos)+" ");

            // CARGO LA IMAGEN
            RelativeLayout.LayoutParams layoutParams0 = new RelativeLayout.LayoutParams(myHeight/28,myHeight/28);
            // The icon is a square of myHeight / 28, placed below the name against the parent's
            // right edge with a top margin of myHeight / 80.
            layoutParams0.addRule(RelativeLayout.BELOW, txt1.getId());
            layoutParams0.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            layoutParams0.topMargin = myHeight/80;
            layoutParams0.rightMargin = myWidth/80;
            esc.setLayoutParams(layoutParams0);
        }

        return view;
    }

}
