/*
 * Renders each row of a player list from DTOjug: a ready mark, the avatar, the name, the points
 * right-aligned under the name, and an icon pinned at the right below the name. Views are found in
 * an inflated or recycled lista_jugadores row. Every size, margin, image and text is then reset
 * from the width passed in. Chained RIGHT_OF rules lay the row out left to right as mark, avatar,
 * then name and points.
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

public class JugsItemAdapter extends ArrayAdapter<DTOjug> {
    private Context context;
    private ArrayList<DTOjug> users;
    private int limite;
    private int myWidth,myHeight;


    public JugsItemAdapter(Context context, int layoutViewResourceId, ArrayList<DTOjug> users, int lim, int miheight, int miwidth) {
        super(context, layoutViewResourceId, users);
        this.users = users;
        this.limite = lim;
        this.context = context;
        this.myWidth = miwidth;
        this.myHeight = miwidth;
    }

    @Override
    public View getView(int pos, View contentView, ViewGroup parent) {
        View view = contentView;
        ImageView img,esc,ok;
        TextView txt1;
        TextView txt2;
        int w,h;

        if (view == null) {
            LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            view = inflater.inflate(R.layout.lista_jugadores, null);
        }

        Typeface tf = Typeface.createFromAsset(context.getAssets(), "fonts/BRLNSDB.TTF");

        DTOjug jug = users.get(pos);
        if (jug != null) {
            img = (ImageView)view.findViewById(R.id.ijug);
            esc = (ImageView)view.findViewById(R.id.iesc);
            ok = (ImageView)view.findViewById(R.id.ilisto);
            txt1 = (TextView)view.findViewById(R.id.tjug);
            txt1.setSelected(true);
            txt2 = (TextView)view.findViewById(R.id.tpuntos);
            txt2.setSelected(true);


            // CARGO LA IMAGEN LISTO (CHECK)
            h = myWidth / 18;
            w = myWidth / 18;
            // The ready mark is an eighteenth of the width, 1080 / 18 = 60 px square.
            RelativeLayout.LayoutParams layoutParams0 = new RelativeLayout.LayoutParams(w, h);
            layoutParams0.bottomMargin = myHeight / 140;
            layoutParams0.leftMargin = myWidth / 90;
            layoutParams0.topMargin = myHeight / 30;
            ok.setLayoutParams(layoutParams0);

            // listo 0 shows a cross; any other value shows a check.
            if(jug.listo == 0)
                ok.setImageResource(R.drawable.cross);
            else
                ok.setImageResource(R.drawable.check);

            // CARGO LA IMAGEN DEL AVATAR
            h = myWidth / 10;
            w = myWidth / 10;
            // The avatar sits right of the ready mark and is a tenth of the width, 108 px at 1080.
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(w, h);
            layoutParams.addRule(RelativeLayout.RIGHT_OF, ok.getId());
            layoutParams.bottomMargin = myHeight / 140;
            layoutParams.topMargin = myHeight / 140;
            img.setLayoutParams(layoutParams);

            // An ima of -1 shows the sombra drawable instead of an Avatares lookup.
            if(jug.ima != -1)
                img.setImageResource(Avatares.getAvatar(jug.ima));
            else
                img.setImageResource(R.drawable.sombra);

            // CARGO NOMBRE

            RelativeLayout.LayoutParams layoutParams1 = new RelativeLayout.LayoutParams((myWidth*55)/100, txt1.getLayoutParams().height);
            // The name takes 55% of the width, 594 px at 1080, and keeps its height from the
            // current params.
            layoutParams1.addRule(RelativeLayout.RIGHT_OF, img.getId());
            txt1.setLayoutParams(layoutParams1);
            // Name and points both use 6480 / 120 = 54 px text at width 1080.
            txt1.setTextSize(TypedValue.COMPLEX_UNIT_PX, (myWidth*6)/120);
            txt1.setText(jug.nombre);
            txt1.setTypeface(tf);

            // CARGO PUNTOS

            RelativeLayout.LayoutParams layoutParams2 = new RelativeLayout.LayoutParams((myWidth*60)/100, txt2.getLayoutParams().height);
            layoutParams2.addRule(RelativeLayout.BELOW, txt1.getId());
            layoutParams2.addRule(RelativeLayout.RIGHT_OF, img.getId());
            // Right margin of a thirtieth plus an eightieth of the width: 36 + 13 = 49 px at 1080,
            // leaving room for the icon pinned at the right.
            layoutParams2.rightMargin = (myWidth/30)+(myWidth/80);
            txt2.setLayoutParams(layoutParams2);
            txt2.setTextSize(TypedValue.COMPLEX_UNIT_PX, (myWidth*6)/120);
            // "%,d" groups digits with the default locale's separator, so 1234567 becomes
            // "1,234,567 " in an English locale, and RIGHT gravity aligns it to the right end of
            // the field.
            txt2.setText(String.format("%,d", jug.puntos)+" ");
            txt2.setGravity(Gravity.RIGHT);
            txt2.setTypeface(tf);

            // The right-hand icon is sized from myHeight / 28 and placed below the name against
            // the parent's right edge.
            h = myHeight / 28;
            w = myHeight / 28;
            RelativeLayout.LayoutParams layoutParams3 = new RelativeLayout.LayoutParams(w, h);
            layoutParams3.addRule(RelativeLayout.BELOW, txt1.getId());
            layoutParams3.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            layoutParams3.topMargin = myHeight / 70;
            layoutParams3.rightMargin = myWidth / 80;
            esc.setLayoutParams(layoutParams3);
        }

        return view;
    }

}
